/*
 * Handles GET /document/download by checking that the uri and name query parameters are present,
 * then handing both to DocumentController.download, whose FileBody becomes the response. A missing
 * or empty parameter throws ParamMissingException before the controller runs, so no action is
 * recorded or broadcast for such a request. Any exception from the controller passes through
 * unchanged, including the IllegalArgumentException for a path outside storage.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.FileBody;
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
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;
import java.util.Map;

public final class DocumentControllerDownloadHandler extends MappingHandler {

    private Object mHost;

    public DocumentControllerDownloadHandler(Object host, Mapping mapping, Addition chain, boolean supportedAsync) {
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
        if (method.allowBody())
            requestBody = request.getBody();
        Map<String, String> pathVariable = getPathVariable(remainPath);
        // uri is checked first, so a request missing both parameters reports uri.
        String uri = request.getParameter("uri");
        if (StringUtils.isEmpty(uri)) throw new ParamMissingException("uri");
        String name = request.getParameter("name");
        if (StringUtils.isEmpty(name)) throw new ParamMissingException("name");
        // mHost is the adapter's shared DocumentController, so this cast holds for the instance
        // the adapter passes in.
        DocumentController controller = (DocumentController) mHost;
        FileBody fileBody;
        try {
            fileBody = controller.download(request, uri, name);
        } catch (Throwable throwable) {
            throw throwable;
        }
        // The view's first flag is true here, unlike the index handler, and its body is the file
        // itself.
        return new ObjectView(true, fileBody);
    }
}
