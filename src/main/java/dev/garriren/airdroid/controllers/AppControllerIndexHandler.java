/*
 * Serves GET "/app/" by calling AppController.index on the host the adapter passes in and
 * returning its string as a view. The request preparation steps match those of the other handlers,
 * although index takes no arguments.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;

import java.io.IOException;

public final class AppControllerIndexHandler extends MappingHandler {
    private Object mHost;

    public AppControllerIndexHandler(Object host, Mapping mapping, Addition addition, boolean async) {
        super(host, mapping, addition, async);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        String pathInfo = request.getPath();
        HttpMethod httpMethod = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter) attribute;
        }

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // Body.
        if (httpMethod.allowBody()) {
            // The body is read only for methods that allow one, and nothing from it is passed to
            // index.
            request.getBody();
        }

        // Path Variable.
        getPathVariable(pathInfo);
        // The rule "/app/" declares no path variables, and index needs no request data, so it is
        // called with no arguments.
        final String indexObj = ((AppController) this.mHost).index();
        // With false, the framework treats "/app" as a view name to resolve instead of writing the
        // string out as a response body.
        return new ObjectView(false, indexObj);
    }


}
