/*
 * Handles "/mp3/delete" by passing the whole request to Mp3Controller.deleteMp3, which reads the
 * uri and name parameters itself. It answers with an ObjectView flagged true and no content. Any
 * error from the controller goes back to the framework unchanged.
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

public final class Mp3ControllerDeleteMp3Handler extends MappingHandler {

    /**
     * Stored as Object and cast at the call, so a host that is not an Mp3Controller fails there
     * with ClassCastException.
     */
    private Object mHost;

    public Mp3ControllerDeleteMp3Handler(Object host, Mapping mapping, Addition addition, boolean used) {
        super(host, mapping, addition, used);
        mHost = host;
    }

    @Override
    public View handle(HttpRequest input, HttpResponse output) throws IOException {
        String path = input.getPath();
        HttpMethod method = input.getMethod();
        Object converterObject = input.getAttribute("http.message.converter");
        MessageConverter converter = converterObject instanceof MessageConverter ? (MessageConverter) converterObject : null;
        MultipartRequest multipartRequest = ((input instanceof MultipartRequest) ? (MultipartRequest) input : null);
        RequestBody body = null;
        // The body is read only for methods that allow one, so on this GET route it stays null.
        if (method.allowBody()) {
            body = input.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);

        try {
            ((Mp3Controller) mHost).deleteMp3(input);
            // The response is the same whether or not a file was deleted, because deleteMp3
            // returns nothing.
            return new ObjectView(true, null);
        } catch (Throwable th) {
            // The exception is rethrown as it is, so the framework's own error handling builds the
            // response.
            throw th;
        }
    }
}
