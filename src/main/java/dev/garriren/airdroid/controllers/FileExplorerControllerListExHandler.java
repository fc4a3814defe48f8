/*
 * Bridges a route to FileExplorerController.listEx and returns its ResponseBody in an ObjectView
 * marked true. The request goes through the same preparation as in every sibling handler: path and
 * method read, optional converter and multipart casts, and a body read only when the method allows
 * a body. listEx itself takes no arguments, so nothing from the request reaches it.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;

import java.io.IOException;

public final class FileExplorerControllerListExHandler extends MappingHandler {

    /**
     * The controller instance, kept as Object and cast on each call. A host that is not a
     * FileExplorerController fails only when a request is handled.
     */
    private Object mHost;

    public FileExplorerControllerListExHandler(Object host, Mapping mapping, Addition addition, boolean uniqueRoute) {
        super(host, mapping, addition, uniqueRoute);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        String link = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter converter = null;
        if (attribute instanceof MessageConverter) {
            converter = (MessageConverter) attribute;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        if (method.allowBody()) {
            request.getBody();
        }
        getPathVariable(link);
        ResponseBody returnValue;
        try {
            // The call takes no arguments, so the listing cannot vary with request parameters.
            // Per-request options would require changing both this call and listEx.
            returnValue = ((FileExplorerController) mHost).listEx();
        } catch (Throwable e) {
            throw e;
        }
        // The ResponseBody is wrapped with true, matching the thumbnail and open-list handlers,
        // which also return ResponseBody.
        ObjectView body = new ObjectView(true, returnValue);
        return body;
    }
}
