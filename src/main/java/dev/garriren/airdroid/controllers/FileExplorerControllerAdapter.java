/*
 * Registers the explorer routes with the HTTP server, pairing a read-only path and method rule
 * with a handler that calls one controller method. Every handler wraps the same controller
 * instance, so browsing depth, the open folder and the pending copy are shared by all requests.
 * The routes are kept in a LinkedHashMap in registration order. All routes accept GET except
 * /explorer/uploadFile, which accepts POST.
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

public final class FileExplorerControllerAdapter extends MappingAdapter {
  /**
   * The single controller, built in the constructor and handed to every handler.
   */
  private FileExplorerController mHost;

  /**
   * The route table that getMappingMap returns.
   */
  private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

  public FileExplorerControllerAdapter() {
    this.mHost = new FileExplorerController();
    Mapping mapping0;

    // Each block follows one pattern: it builds path and method rules, wraps them in unmodifiable
    // copies, and registers a handler given the controller, that mapping and an empty Addition.
    // This block maps GET /explorer/ to index. Its last flag, named runOnMainThread, is false.
    mapping0=new Mapping();
    Path path0 = new Path();
    path0.addRule("/explorer/");
    mapping0.setPath(new UnmodifiablePath(path0));
    Method method0 = new Method();
    method0.addRule("GET");
    mapping0.setMethod(new UnmodifiableMethod(method0));
    UnmodifiableMapping unmodifiableMapping0 = new UnmodifiableMapping(mapping0);
    Addition addition0 = new Addition();
    mMappingMap.put(unmodifiableMapping0,
              new FileExplorerControllerIndexHandler(mHost, unmodifiableMapping0, addition0, false));

    Mapping mapping1;

    // GET /explorer/list_ex lists the storage root and resets depth.
    mapping1=new Mapping();
    Path path1 = new Path();
    path1.addRule("/explorer/list_ex");
    mapping1.setPath(new UnmodifiablePath(path1));
    Method method1 = new Method();
    method1.addRule("GET");
    mapping1.setMethod(new UnmodifiableMethod(method1));
    UnmodifiableMapping unmodifiableMapping1 = new UnmodifiableMapping(mapping1);
    Addition addition1 = new Addition();
    mMappingMap.put(unmodifiableMapping1,
              new FileExplorerControllerListExHandler(mHost, unmodifiableMapping1, addition1, true));

    Mapping mapping2;

    // GET /explorer/get_thumbnail returns a PNG icon for the type query parameter.
    mapping2=new Mapping();
    Path path2 = new Path();
    path2.addRule("/explorer/get_thumbnail");
    mapping2.setPath(new UnmodifiablePath(path2));
    Method method2 = new Method();
    method2.addRule("GET");
    mapping2.setMethod(new UnmodifiableMethod(method2));
    UnmodifiableMapping unmodifiableMapping2 = new UnmodifiableMapping(mapping2);
    Addition addition2 = new Addition();
    mMappingMap.put(unmodifiableMapping2,
              new FileExplorerControllerGetThumbnailHandler(mHost, unmodifiableMapping2, addition2, true));

    Mapping mapping3;

    // GET /explorer/open lists the folder in the path parameter and goes one level deeper.
    mapping3=new Mapping();
    Path path3 = new Path();
    path3.addRule("/explorer/open");
    mapping3.setPath(new UnmodifiablePath(path3));
    Method method3 = new Method();
    method3.addRule("GET");
    mapping3.setMethod(new UnmodifiableMethod(method3));
    UnmodifiableMapping unmodifiableMapping3 = new UnmodifiableMapping(mapping3);
    Addition addition3 = new Addition();
    mMappingMap.put(unmodifiableMapping3,
              new FileExplorerControllerOpenListHandler(mHost, unmodifiableMapping3, addition3, true));

    Mapping mapping4;

    // GET /explorer/back lists the parent of the last listed folder.
    mapping4=new Mapping();
    Path path4 = new Path();
    path4.addRule("/explorer/back");
    mapping4.setPath(new UnmodifiablePath(path4));
    Method method4 = new Method();
    method4.addRule("GET");
    mapping4.setMethod(new UnmodifiableMethod(method4));
    UnmodifiableMapping unmodifiableMapping4 = new UnmodifiableMapping(mapping4);
    Addition addition4 = new Addition();
    mMappingMap.put(unmodifiableMapping4,
              new FileExplorerControllerBackListHandler(mHost, unmodifiableMapping4, addition4, true));

    Mapping mapping5;

    // GET /explorer/delete removes the file or folder at the path parameter.
    mapping5=new Mapping();
    Path path5 = new Path();
    path5.addRule("/explorer/delete");
    mapping5.setPath(new UnmodifiablePath(path5));
    Method method5 = new Method();
    method5.addRule("GET");
    mapping5.setMethod(new UnmodifiableMethod(method5));
    UnmodifiableMapping unmodifiableMapping5 = new UnmodifiableMapping(mapping5);
    Addition addition5 = new Addition();
    mMappingMap.put(unmodifiableMapping5,
              new FileExplorerControllerDeleteFileHandler(mHost, unmodifiableMapping5, addition5, true));

    Mapping mapping6;

    // GET /explorer/download serves a file or a zipped folder.
    mapping6=new Mapping();
    Path path6 = new Path();
    path6.addRule("/explorer/download");
    mapping6.setPath(new UnmodifiablePath(path6));
    Method method6 = new Method();
    method6.addRule("GET");
    mapping6.setMethod(new UnmodifiableMethod(method6));
    UnmodifiableMapping unmodifiableMapping6 = new UnmodifiableMapping(mapping6);
    Addition addition6 = new Addition();
    mMappingMap.put(unmodifiableMapping6,
              new FileExplorerControllerDownloadHandler(mHost, unmodifiableMapping6, addition6, true));

    Mapping mapping7;

    // GET /explorer/copy only remembers a path. /explorer/paste performs the actual copy.
    mapping7=new Mapping();
    Path path7 = new Path();
    path7.addRule("/explorer/copy");
    mapping7.setPath(new UnmodifiablePath(path7));
    Method method7 = new Method();
    method7.addRule("GET");
    mapping7.setMethod(new UnmodifiableMethod(method7));
    UnmodifiableMapping unmodifiableMapping7 = new UnmodifiableMapping(mapping7);
    Addition addition7 = new Addition();
    mMappingMap.put(unmodifiableMapping7,
              new FileExplorerControllerCopyHandler(mHost, unmodifiableMapping7, addition7, true));

    Mapping mapping8;

    // GET /explorer/paste copies into the open folder and clears the remembered path.
    mapping8=new Mapping();
    Path path8 = new Path();
    path8.addRule("/explorer/paste");
    mapping8.setPath(new UnmodifiablePath(path8));
    Method method8 = new Method();
    method8.addRule("GET");
    mapping8.setMethod(new UnmodifiableMethod(method8));
    UnmodifiableMapping unmodifiableMapping8 = new UnmodifiableMapping(mapping8);
    Addition addition8 = new Addition();
    mMappingMap.put(unmodifiableMapping8,
              new FileExplorerControllerPasteHandler(mHost, unmodifiableMapping8, addition8, true));

    Mapping mapping9;

    // POST /explorer/uploadFile takes a multipart upload. Like index, it is registered with the
    // last flag false, and these two are the only routes that are.
    mapping9=new Mapping();
    Path path9 = new Path();
    path9.addRule("/explorer/uploadFile");
    mapping9.setPath(new UnmodifiablePath(path9));
    Method method9 = new Method();
    method9.addRule("POST");
    mapping9.setMethod(new UnmodifiableMethod(method9));
    UnmodifiableMapping unmodifiableMapping9 = new UnmodifiableMapping(mapping9);
    Addition addition9 = new Addition();
    mMappingMap.put(unmodifiableMapping9,
              new FileExplorerControllerUploadHandler(mHost, unmodifiableMapping9, addition9, false));

  }

  /**
   * Hands the route table to the MappingAdapter base class.
   */
  @Override
  protected Map<Mapping, RequestHandler> getMappingMap() {
    return mMappingMap;
  }

  /**
   * Hands the shared controller instance to the base class.
   */
  @Override
  protected FileExplorerController getHost() {
    return mHost;
  }
}
