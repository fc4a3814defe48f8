/*
 * Builds AndServer's route table for PhotoController. It registers five GET-only paths under
 * "/photo", each bound to its own MappingHandler subclass, and all of them share one
 * PhotoController. Each registration follows the same steps: a Path rule and a Method rule are set
 * on a Mapping, the Mapping is wrapped read-only, and it is stored with a handler and an empty
 * Addition. MappingAdapter reads the table and the host back through the two overridden getters.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.mapping.Method;
import com.yanzhenjie.andserver.mapping.Path;
import com.yanzhenjie.andserver.mapping.UnmodifiableMapping;
import com.yanzhenjie.andserver.mapping.UnmodifiableMethod;
import com.yanzhenjie.andserver.mapping.UnmodifiablePath;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PhotoControllerAdapter
  extends MappingAdapter
{
  /**
   * PhotoController declares no instance fields, so this single instance can serve every route and
   * request.
   */
  private PhotoController mHost;
  private Map<Mapping, RequestHandler> mMappingMap;
  
  public PhotoControllerAdapter()
  {
    this.mHost = new PhotoController();
    // LinkedHashMap keeps the registration order below when the map is iterated.
    this.mMappingMap = new LinkedHashMap<>();
    
    Mapping mapping = new Mapping();
    Path path = new Path();
    // The index route is registered with a trailing slash, unlike the other four paths.
    path.addRule("/photo/");
    mapping.setPath(new UnmodifiablePath(path));
    Method method = new Method();
    method.addRule("GET");
    // Only GET is listed, so each of these paths accepts that method alone.
    mapping.setMethod(new UnmodifiableMethod(method));
    // The same unmodifiable instance is both the map key and the mapping handed to the handler.
    UnmodifiableMapping unmodifiableMapping = new UnmodifiableMapping(mapping);
    Addition addition = new Addition();
    // The index handler alone gets requestJson false; the other four get true.
    this.mMappingMap.put(unmodifiableMapping, new PhotoControllerIndexHandler(this.mHost, unmodifiableMapping, addition, false));
    
    mapping = new Mapping();
    path = new Path();
    path.addRule("/photo/list_photos");
    mapping.setPath(new UnmodifiablePath(path));
    method = new Method();
    method.addRule("GET");
    mapping.setMethod(new UnmodifiableMethod(method));
    unmodifiableMapping = new UnmodifiableMapping(mapping);
    addition = new Addition();
    this.mMappingMap.put(unmodifiableMapping, new PhotoControllerListPhotosHandler(this.mHost, unmodifiableMapping, addition, true));
    
    mapping = new Mapping();
    path = new Path();
    path.addRule("/photo/get_thumbnail");
    mapping.setPath(new UnmodifiablePath(path));
    method = new Method();
    method.addRule("GET");
    mapping.setMethod(new UnmodifiableMethod(method));
    unmodifiableMapping = new UnmodifiableMapping(mapping);
    addition = new Addition();
    this.mMappingMap.put(unmodifiableMapping, new PhotoControllerGetThumbnailHandler(this.mHost, unmodifiableMapping, addition, true));
    
    mapping = new Mapping();
    path = new Path();
    path.addRule("/photo/delete");
    mapping.setPath(new UnmodifiablePath(path));
    method = new Method();
    method.addRule("GET");
    mapping.setMethod(new UnmodifiableMethod(method));
    unmodifiableMapping = new UnmodifiableMapping(mapping);
    addition = new Addition();
    this.mMappingMap.put(unmodifiableMapping, new PhotoControllerDeletePhotoHandler(this.mHost, unmodifiableMapping, addition, true));
    
    mapping = new Mapping();
    path = new Path();
    path.addRule("/photo/download");
    mapping.setPath(new UnmodifiablePath(path));
    method = new Method();
    method.addRule("GET");
    mapping.setMethod(new UnmodifiableMethod(method));
    unmodifiableMapping = new UnmodifiableMapping(mapping);
    addition = new Addition();
    this.mMappingMap.put(unmodifiableMapping, new PhotoControllerDownloadHandler(this.mHost, unmodifiableMapping, addition, true));
  }
  
  /**
   * The base adapter obtains its route table here, the map filled by the constructor.
   */
  @Override
  protected Map<Mapping, RequestHandler> getMappingMap()
  {
    return this.mMappingMap;
  }
  
  @Override
  protected PhotoController getHost()
  {
    return this.mHost;
  }
}
