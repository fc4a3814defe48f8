/*
 * Builds the routing table for ApplicationController. One shared controller instance serves four
 * GET routes under "/application": the page index, the app list, the icon image and the uninstall
 * request, each wired to its own handler. Each rule is wrapped in unmodifiable path, method and
 * mapping objects before it becomes a map key. The framework reads the table and the host back
 * through the two overrides.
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

public final class ApplicationControllerAdapter extends MappingAdapter {

    private ApplicationController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public ApplicationControllerAdapter() {
        super();
        this.mHost = new ApplicationController();
        // LinkedHashMap keeps the four mappings in the order they are registered.
        this.mMappingMap = new LinkedHashMap<>();
        Mapping indexMapping = new Mapping();
        Path indexPath = new Path();
        indexPath.addRule("/application/");
        indexMapping.setPath(new UnmodifiablePath(indexPath));
        Method indexMethod = new Method();
        indexMethod.addRule("GET");
        indexMapping.setMethod(new UnmodifiableMethod(indexMethod));
        Mapping indexMappingFinal = new UnmodifiableMapping(indexMapping);
        // A fresh, empty Addition is made for each mapping, so no route carries extra attributes.
        Addition addition = new Addition();
        // The index handler is registered with async false, as is the sendRequest handler, since
        // both return quickly with a view name or nothing.
        mMappingMap.put(indexMappingFinal, new ApplicationControllerIndexHandler(mHost, indexMappingFinal, addition, false));

        Mapping listMapping = new Mapping();
        Path listPath = new Path();
        listPath.addRule("/application/list_applications");
        listMapping.setPath(new UnmodifiablePath(listPath));
        Method listMethod = new Method();
        listMethod.addRule("GET");
        listMapping.setMethod(new UnmodifiableMethod(listMethod));
        Mapping listMappingFinal = new UnmodifiableMapping(listMapping);
        Addition addition2 = new Addition();
        // The list handler is registered with async true, as is the icon handler. Both return a
        // ResponseBody rather than a view name.
        mMappingMap.put(listMappingFinal, new ApplicationControllerListApplicationHandler(mHost, listMappingFinal, addition2, true));

        Mapping thumbnailMapping = new Mapping();
        Path thumbnailPath = new Path();
        // The path "get_icon" reaches getThumbnail, which encodes the bundled home_app drawable on
        // each call.
        thumbnailPath.addRule("/application/get_icon");
        thumbnailMapping.setPath(new UnmodifiablePath(thumbnailPath));
        Method thumbnailMethod = new Method();
        thumbnailMethod.addRule("GET");
        thumbnailMapping.setMethod(new UnmodifiableMethod(thumbnailMethod));
        Mapping thumbnailMappingFinal = new UnmodifiableMapping(thumbnailMapping);
        Addition addition3 = new Addition();
        mMappingMap.put(thumbnailMappingFinal, new ApplicationControllerGetThumbnailHandler(mHost, thumbnailMappingFinal, addition3, true));


        Mapping sendRequestMapping = new Mapping();
        Path sendRequestPath = new Path();
        sendRequestPath.addRule("/application/sendRequest");
        sendRequestMapping.setPath(new UnmodifiablePath(sendRequestPath));
        Method sendRequestMethod = new Method();
        // Uninstall is triggered by GET, so the package name comes from the query string, as in
        // "/application/sendRequest?packageName=...".
        sendRequestMethod.addRule("GET");
        sendRequestMapping.setMethod(new UnmodifiableMethod(sendRequestMethod));
        Mapping sendRequestMappingFinal = new UnmodifiableMapping(sendRequestMapping);
        Addition addition4 = new Addition();
        mMappingMap.put(sendRequestMappingFinal, new ApplicationControllerSendRequestHandler(mHost, sendRequestMappingFinal, addition4, false));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected ApplicationController getHost() {
        return mHost;
    }
}
