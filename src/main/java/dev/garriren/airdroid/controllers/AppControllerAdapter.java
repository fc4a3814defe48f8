/*
 * Builds the routing table for AppController. One shared controller instance gets a GET rule for
 * "/app/", wired to the index handler, and a POST rule for "/app/uploadApk", wired to the upload
 * handler. Each rule is wrapped in unmodifiable path, method and mapping objects before it becomes
 * a map key. The framework reads the table and the host back through the two overrides.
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

public final class AppControllerAdapter extends MappingAdapter {

    private AppController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public AppControllerAdapter() {
        super();
        this.mHost = new AppController();
        // LinkedHashMap keeps the mappings in the order they are registered whenever the table is
        // iterated.
        this.mMappingMap = new LinkedHashMap<>();
        Mapping indexMapping = new Mapping();
        Path indexPath = new Path();
        indexPath.addRule("/app/");
        indexMapping.setPath(new UnmodifiablePath(indexPath));
        Method indexMethod = new Method();
        indexMethod.addRule("GET");
        indexMapping.setMethod(new UnmodifiableMethod(indexMethod));
        Mapping indexMappingFinal = new UnmodifiableMapping(indexMapping);
        Addition addition = new Addition();
        // The false flag registers this handler as synchronous. The fresh, empty Addition attaches
        // no extra attributes to the route.
        mMappingMap.put(indexMappingFinal, new AppControllerIndexHandler(mHost, indexMappingFinal, addition, false));


        Mapping uploadApkMapping = new Mapping();
        Path uploadApkPath = new Path();
        uploadApkPath.addRule("/app/uploadApk");
        uploadApkMapping.setPath(new UnmodifiablePath(uploadApkPath));
        Method uploadApkMethod = new Method();
        // Only POST is accepted, which matches the multipart form upload the upload handler reads
        // its file from.
        uploadApkMethod.addRule("POST");
        uploadApkMapping.setMethod(new UnmodifiableMethod(uploadApkMethod));
        Mapping uploadApkMappingFinal = new UnmodifiableMapping(uploadApkMapping);
        Addition addition2 = new Addition();
        mMappingMap.put(uploadApkMappingFinal, new AppControllerUploadHandler(mHost, uploadApkMappingFinal, addition2, false));

    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected AppController getHost() {
        return mHost;
    }
}
