/*
 * Request handler that AndServer calls for the route bound to DocumentController.deleteDocument.
 * It casts the host object it was built with to DocumentController, passes it the whole
 * HttpRequest, and answers with an ObjectView that carries no output object. Any Throwable from
 * the controller is thrown on to the framework.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;

import java.io.IOException;
import java.util.Map;

public final class DocumentControllerDeleteDocumentHandler extends MappingHandler {

    /**
     * Stored untyped. handle casts it to DocumentController, so any other host makes the call fail
     * with a ClassCastException.
     */
    private Object mHost;

    public DocumentControllerDeleteDocumentHandler(Object host, Mapping mapping, Addition chain, boolean supportedAsync) {
        super(host, mapping, chain, supportedAsync);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        String remainPath = request.getPath();
        HttpMethod method = request.getMethod();
        Object messageConverter = request.getAttribute("http.message.converter");
        MessageConverter htmlConverter = null;
        if (messageConverter != null && messageConverter instanceof MessageConverter)
            htmlConverter = (MessageConverter) messageConverter;
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest)
            multipartRequest = (MultipartRequest) request;
        RequestBody requestBody = null;
        // The body is read only for methods that allow one.
        if (method.allowBody())
            requestBody = request.getBody();
        Map<String, String> pathVariable = getPathVariable(remainPath);
        DocumentController controller = (DocumentController) mHost;
        try {
            // The controller reads what it needs from the raw request itself. This handler
            // extracts no parameters for it.
            controller.deleteDocument(request);
        } catch (Throwable throwable) {
            throw throwable;
        }
        // Built with a null output, so the response carries no body object.
        return new ObjectView(true, null);
    }
}
