/*
 * Adapts a matched HTTP request into a call to VideoController.index() for the AndServer
 * framework. The MappingHandler superclass holds the mapping rules, and handle() reads the path
 * and method, reads the body when the method allows one, and resolves path variables. It then
 * invokes index() on the host and wraps the returned object in an ObjectView.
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

public final class VideoControllerIndexHandler extends MappingHandler {

    /**
     * Host controller given to the constructor; handle() casts it to VideoController on every
     * request, so any other host type fails there with ClassCastException.
     */
    private Object mHost;

    public VideoControllerIndexHandler(Object host, Mapping mapping, Addition addition, boolean hasRegex) {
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
        // Path variables are resolved, but the result is not kept because index() takes no
        // arguments.
        getPathVariable(path);
        Object obj1;
        try {
            Object object1 = ((VideoController)mHost).index();

            obj1 = object1;
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The false flag marks the output as not a REST body, in contrast to the true passed by
        // the list-video handler.
        ObjectView result = new ObjectView(false, obj1);
        return result;
    }

}
