/*
 * Registers HomeController with AndServer. The constructor builds a single mapping that allows
 * only GET on one path rule, wraps it in read-only forms, and pairs it with a
 * HomeControllerIndexHandler that shares this adapter's controller instance. The framework reads
 * these pairs through getMappingMap and getHost.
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

public final class HomeControllerAdapter extends MappingAdapter {

    /**
     * A LinkedHashMap keeps the mappings in the order they are put in. It holds only the index
     * entry.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();
    /**
     * A single HomeController is created per adapter, and the handler below receives this same
     * instance, so getHost and the handler always point to one object.
     */
    private HomeController mHost = new HomeController();

    public HomeControllerAdapter() {
        Mapping mapping;
        UnmodifiableMapping unmodifiableMapping;
        Addition addition;
        // index
        mapping = new Mapping();
        Path path = new Path();
        // The path rule is used as written. Changing it changes which request path reaches index.
        path.addRule("//");
        mapping.setPath(new UnmodifiablePath(path));
        Method method = new Method();
        // Only GET is registered, so other methods on this path do not match this mapping.
        method.addRule("GET");
        mapping.setMethod(new UnmodifiableMethod(method));
        unmodifiableMapping = new UnmodifiableMapping(mapping);
        addition = new Addition();
        // The handler is built with false for its last argument and keyed by the read-only
        // mapping.
        final RequestHandler indexHandler = new HomeControllerIndexHandler(mHost, unmodifiableMapping, addition, false);
        mMappingMap.put(unmodifiableMapping, indexHandler);
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected HomeController getHost() {
        return mHost;
    }
}
