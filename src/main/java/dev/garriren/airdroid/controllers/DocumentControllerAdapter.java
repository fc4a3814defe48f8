/*
 * Registers five GET routes under /document, each paired with a handler that calls one method of a
 * single DocumentController. The constructor builds every route the same way. A path rule and a
 * GET method rule are each wrapped in an unmodifiable copy and combined into an
 * UnmodifiableMapping. That mapping becomes the key for a handler that receives the shared
 * controller, the mapping itself and an empty Addition. The framework reads the table through
 * getMappingMap and the controller through getHost.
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

public final class DocumentControllerAdapter extends MappingAdapter {

    /**
     * One controller serves all five handlers, so its document lists are shared by every request
     * this adapter handles; that is why listDocument is synchronized.
     */
    private DocumentController mHost = new DocumentController();
    /**
     * LinkedHashMap keeps the routes in the order they are put, with index first and thumbnail
     * last.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public DocumentControllerAdapter() {
        Mapping indexMapping = new Mapping();
        Path indexPath = new Path();
        // This is the only rule that ends in a slash.
        indexPath.addRule("/document/");
        indexMapping.setPath(new UnmodifiablePath(indexPath));
        Method indexMethod = new Method();
        indexMethod.addRule("GET");
        indexMapping.setMethod(new UnmodifiableMethod(indexMethod));
        UnmodifiableMapping _indexMapping = new UnmodifiableMapping(indexMapping);
        Addition indexAddition = new Addition();
        // supportedAsync is false only for this index route; the other four handlers pass true.
        mMappingMap.put(_indexMapping, new DocumentControllerIndexHandler(mHost, _indexMapping, indexAddition, false));
        Mapping listDocsMapping = new Mapping();
        Path listDocsPath = new Path();
        listDocsPath.addRule("/document/list_docs");
        listDocsMapping.setPath(new UnmodifiablePath(listDocsPath));
        Method listDocsMethod = new Method();
        listDocsMethod.addRule("GET");
        listDocsMapping.setMethod(new UnmodifiableMethod(listDocsMethod));
        UnmodifiableMapping _listDocsMapping = new UnmodifiableMapping(listDocsMapping);
        Addition listDocsAddition = new Addition();
        mMappingMap.put(_listDocsMapping, new DocumentControllerListDocumentHandler(mHost, _listDocsMapping, listDocsAddition, true));
        Mapping downloadMapping = new Mapping();
        Path downloadPath = new Path();
        downloadPath.addRule("/document/download");
        downloadMapping.setPath(new UnmodifiablePath(downloadPath));
        Method downloadMethod = new Method();
        downloadMethod.addRule("GET");
        downloadMapping.setMethod(new UnmodifiableMethod(downloadMethod));
        UnmodifiableMapping _downloadMapping = new UnmodifiableMapping(downloadMapping);
        Addition downloadAddition = new Addition();
        mMappingMap.put(_downloadMapping, new DocumentControllerDownloadHandler(mHost, _downloadMapping, downloadAddition, true));
        Mapping deleteDocumentMapping = new Mapping();
        Path deleteDocumentPath = new Path();
        deleteDocumentPath.addRule("/document/delete");
        deleteDocumentMapping.setPath(new UnmodifiablePath(deleteDocumentPath));
        Method deleteDocumentMethod = new Method();
        deleteDocumentMethod.addRule("GET");
        deleteDocumentMapping.setMethod(new UnmodifiableMethod(deleteDocumentMethod));
        UnmodifiableMapping _deleteDocumentMapping = new UnmodifiableMapping(deleteDocumentMapping);
        Addition deleteDocumentAddition = new Addition();
        // Because this route accepts only GET, delete takes its uri and name from query
        // parameters.
        mMappingMap.put(_deleteDocumentMapping, new DocumentControllerDeleteDocumentHandler(mHost, _deleteDocumentMapping, deleteDocumentAddition, true));
        Mapping getThumbnailMapping = new Mapping();
        Path getThumbnailPath = new Path();
        getThumbnailPath.addRule("/document/get_thumbnail");
        getThumbnailMapping.setPath(new UnmodifiablePath(getThumbnailPath));
        Method getThumbnailMethod = new Method();
        getThumbnailMethod.addRule("GET");
        getThumbnailMapping.setMethod(new UnmodifiableMethod(getThumbnailMethod));
        UnmodifiableMapping _getThumbnailMapping = new UnmodifiableMapping(getThumbnailMapping);
        Addition getThumbnailAddition = new Addition();
        mMappingMap.put(_getThumbnailMapping, new DocumentControllerGetThumbnailHandler(mHost, _getThumbnailMapping, getThumbnailAddition, true));
    }

    /**
     * Returns the live field, not a copy; the mappings inside it are unmodifiable, but the map
     * itself is not wrapped.
     */
    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    /**
     * The covariant return gives the framework the same DocumentController instance the handlers
     * were built with.
     */
    @Override
    protected DocumentController getHost() {
        return mHost;
    }
}
