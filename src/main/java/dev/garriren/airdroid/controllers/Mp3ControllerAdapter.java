/*
 * Registers five GET routes for a single Mp3Controller in AndServer: "/mp3/", "/mp3/list_mp3",
 * "/mp3/delete", "/mp3/download" and "/mp3/get_thumbnail". Each route gets its own handler, and
 * all of them share that one controller instance. The framework matches requests through
 * getMappingMap and reaches the controller through getHost.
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

public final class Mp3ControllerAdapter extends MappingAdapter {

    /**
     * All five handlers get this instance, so its state, such as the DecimalFormat, is shared
     * across requests.
     */
    private Mp3Controller mHost = new Mp3Controller();
    /**
     * A LinkedHashMap keeps the routes in the order they are registered below.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    /**
     * Each block builds a path rule and a method rule and wraps them in unmodifiable views. The
     * same UnmodifiableMapping object is used as both the map key and the handler's mapping.
     */
    public Mp3ControllerAdapter() {
        Mapping mapping0 = new Mapping();
        Path mappingPath0 = new Path();
        // The index route has a trailing slash, which the other four paths do not.
        mappingPath0.addRule("/mp3/");
        mapping0.setPath(new UnmodifiablePath(mappingPath0));
        Method mappingMethod0 = new Method();
        mappingMethod0.addRule("GET");
        mapping0.setMethod(new UnmodifiableMethod(mappingMethod0));
        UnmodifiableMapping unmodifiableMapping0 = new UnmodifiableMapping(mapping0);

        Addition addition0 = new Addition();
        // Index is the only route registered with the final constructor flag set to false; the
        // other four pass true.
        mMappingMap.put(unmodifiableMapping0, new Mp3ControllerIndexHandler(mHost, unmodifiableMapping0, addition0, false));

        Mapping mapping1 = new Mapping();
        Path mappingPath1 = new Path();
        mappingPath1.addRule("/mp3/list_mp3");
        mapping1.setPath(new UnmodifiablePath(mappingPath1));
        Method mappingMethod1 = new Method();
        mappingMethod1.addRule("GET");
        mapping1.setMethod(new UnmodifiableMethod(mappingMethod1));
        UnmodifiableMapping unmodifiableMapping1 = new UnmodifiableMapping(mapping1);

        Addition addition1 = new Addition();
        mMappingMap.put(unmodifiableMapping1, new Mp3ControllerListMp3Handler(mHost, unmodifiableMapping1, addition1, true));

        Mapping mapping2 = new Mapping();
        Path mappingPath2 = new Path();
        mappingPath2.addRule("/mp3/delete");
        mapping2.setPath(new UnmodifiablePath(mappingPath2));
        Method mappingMethod2 = new Method();
        // Deletion is also a GET route, so its parameters come from the query string like the
        // other routes.
        mappingMethod2.addRule("GET");
        mapping2.setMethod(new UnmodifiableMethod(mappingMethod2));
        UnmodifiableMapping unmodifiableMapping2 = new UnmodifiableMapping(mapping2);

        Addition addition2 = new Addition();
        mMappingMap.put(unmodifiableMapping2, new Mp3ControllerDeleteMp3Handler(mHost, unmodifiableMapping2, addition2, true));

        Mapping mapping3 = new Mapping();
        Path mappingPath3 = new Path();
        mappingPath3.addRule("/mp3/download");
        mapping3.setPath(new UnmodifiablePath(mappingPath3));
        Method mappingMethod3 = new Method();
        mappingMethod3.addRule("GET");
        mapping3.setMethod(new UnmodifiableMethod(mappingMethod3));
        UnmodifiableMapping unmodifiableMapping3 = new UnmodifiableMapping(mapping3);

        Addition addition3 = new Addition();
        mMappingMap.put(unmodifiableMapping3, new Mp3ControllerDownloadHandler(mHost, unmodifiableMapping3, addition3, true));

        Mapping mapping4 = new Mapping();
        Path mappingPath4 = new Path();
        mappingPath4.addRule("/mp3/get_thumbnail");
        mapping4.setPath(new UnmodifiablePath(mappingPath4));
        Method mappingMethod4 = new Method();
        mappingMethod4.addRule("GET");
        mapping4.setMethod(new UnmodifiableMethod(mappingMethod4));
        UnmodifiableMapping unmodifiableMapping4 = new UnmodifiableMapping(mapping4);

        Addition addition4 = new Addition();
        mMappingMap.put(unmodifiableMapping4, new Mp3ControllerGetThumbnailHandler(mHost, unmodifiableMapping4, addition4, true));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        // Returns the live map built in the constructor, not a copy.
        return mMappingMap;
    }

    @Override
    protected Mp3Controller getHost() {
        return mHost;
    }

}
