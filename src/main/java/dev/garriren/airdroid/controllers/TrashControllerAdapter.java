/*
 * Registers the trash routes for the AndServer HTTP server: one TrashController instance is
 * created and shared by three handlers, each bound to a GET mapping on a /trash path. The base
 * MappingAdapter gets the routing table through getMappingMap and the controller through getHost.
 * The table is written only in the constructor and is not changed afterwards.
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

public final class TrashControllerAdapter extends MappingAdapter {

  /**
   * The single controller instance; every handler in the table receives this same object as its
   * host, so any state it keeps is shared across all trash requests.
   */
  private TrashController mHost;
  /**
   * Maps each route to its handler. A LinkedHashMap keeps iteration in registration order: index,
   * then list, then delete.
   */
  private Map<Mapping, RequestHandler> mMappingMap;

  public TrashControllerAdapter() {
    mHost = new TrashController();
    mMappingMap = new LinkedHashMap<>();

    {
      // Each block builds a Mapping from one path rule and one method rule, then wraps it in an
      // UnmodifiableMapping. That wrapped object is both the map key and the mapping handed to the
      // handler, so the key and the handler see the same rules.
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        // The index route keeps a trailing slash, unlike the two routes below.
        p.addRule("/trash/");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      // Index is the only trash handler created with bRunInMainThread false; the list and delete
      // handlers pass true.
      mMappingMap.put(m1, new TrashControllerIndexHandler(mHost, m1, a, false));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        p.addRule("/trash/list_trash");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      mMappingMap.put(m1, new TrashControllerListTrashHandler(mHost, m1, a, true));
    }

    {
      Mapping m0 = new Mapping();
      {
        Path p = new Path();
        p.addRule("/trash/delete");
        m0.setPath(new UnmodifiablePath(p));
      }
      {
        Method m = new Method();
        m.addRule("GET");
        m0.setMethod(new UnmodifiableMethod(m));
      }
      UnmodifiableMapping m1 = new UnmodifiableMapping(m0);
      Addition a = new Addition();
      // Delete is registered like the other two routes, with GET as the only listed method.
      mMappingMap.put(m1, new TrashControllerDeleteHandler(mHost, m1, a, true));
    }

  }

  @Override
  protected Map<Mapping, RequestHandler> getMappingMap() {
    return mMappingMap;
  }

  @Override
  protected TrashController getHost() {
    return mHost;
  }
}
