/*
 * Builds the /video routing table: one VideoController is shared by five handlers, each tied to a
 * GET mapping on its own path. The routes map to controller methods as follows: /video/ to index,
 * list_videos to listVideo, get_thumbnail to getThumbnail, delete to deleteVideo, download to
 * download. The base MappingAdapter reads the table from getMappingMap and the controller from
 * getHost. The table is written only in the constructor.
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

public final class VideoControllerAdapter extends MappingAdapter {

  /**
   * Every handler receives this one instance as its host, so all five routes share its state.
   */
  private VideoController mHost;
  /**
   * A LinkedHashMap keeps the five mappings in registration order.
   */
  private Map<Mapping, RequestHandler> mMappingMap;

  public VideoControllerAdapter() {
    mHost = new VideoController();
    mMappingMap = new LinkedHashMap<>();

    {
      // Each block builds a path rule and a GET rule and wraps them in an UnmodifiableMapping,
      // which serves both as the map key and as the handler's mapping.
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        p.addRule("/video/");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      // Only the index handler gets bRunInMainThread false; the four handlers below pass true.
      mMappingMap.put(m1, new VideoControllerIndexHandler(mHost, m1, a, false));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        p.addRule("/video/list_videos");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      // The path says list_videos while the controller method is listVideo; the handler class is
      // what links the two.
      mMappingMap.put(m1, new VideoControllerListVideoHandler(mHost, m1, a, true));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        p.addRule("/video/get_thumbnail");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      // The uri query parameter expected here is the file path that list_videos returns in each
      // entry's uri field.
      mMappingMap.put(m1, new VideoControllerGetThumbnailHandler(mHost, m1, a, true));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        // Delete is a GET like the rest. Its handler passes request and response through, so
        // deleteVideo reads uri and name itself.
        p.addRule("/video/delete");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      mMappingMap.put(m1, new VideoControllerDeleteVideoHandler(mHost, m1, a, true));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        // Download needs id and name query parameters, which its handler checks before the
        // controller runs.
        p.addRule("/video/download");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      mMappingMap.put(m1, new VideoControllerDownloadHandler(mHost, m1, a, true));
    }

  }

  @Override
  protected Map<Mapping, RequestHandler> getMappingMap() {
    // Returns the live map, not a copy.
    return mMappingMap;
  }

  @Override
  protected VideoController getHost() {
    return mHost;
  }
}
