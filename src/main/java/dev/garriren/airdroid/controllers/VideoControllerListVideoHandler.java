/*
 * Adapts a matched HTTP request into a call to VideoController.listVideo() for AndServer. It
 * follows the same steps as the index handler: read path and method, read the body when allowed,
 * and resolve path variables. It then returns the controller's ResponseBody wrapped in an
 * ObjectView.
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

public final class VideoControllerListVideoHandler extends MappingHandler {

    /**
     * Host controller given to the constructor; it is cast to VideoController on each request.
     */
    private Object mHost;

    public VideoControllerListVideoHandler(Object host, Mapping mapping, Addition addition, boolean hasRegex) {
        super(host, mapping, addition, hasRegex);
        this.mHost = host;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws IOException {
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        MessageConverter converter = null;
        Object object = request.getAttribute("http.message.converter");
        if (object != null && object instanceof MessageConverter)
            converter = (MessageConverter)object;
        if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest)request;
        }
        if (method.allowBody())
            request.getBody();
        getPathVariable(path);
        Object obj1;
        try {
            // listVideo() already produces a ResponseBody, so it is passed on without conversion.
            ResponseBody responseBody = ((VideoController)mHost).listVideo();

            obj1 = responseBody;
        } catch (Throwable throwable) {
            throw throwable;
        }

        // true marks the output as a REST body, so the framework writes this ResponseBody to the
        // response instead of treating it as a view.
        ObjectView result = new ObjectView(true, obj1);
        return result;
    }

}
