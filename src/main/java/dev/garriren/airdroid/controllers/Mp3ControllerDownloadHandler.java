/*
 * Handles "/mp3/download". It requires "id" and "name" query parameters, parses id as an int and
 * calls Mp3Controller.download with the request. The FileBody it gets back goes into an ObjectView
 * flagged true, so the file is streamed as the response. Missing, empty or unparseable parameters
 * stop the request with AndServer parameter exceptions before the controller runs, so no download
 * action is logged for them.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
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

public final class Mp3ControllerDownloadHandler extends MappingHandler {

    /**
     * Kept as Object and cast to Mp3Controller only at the call.
     */
    private Object mHost;

    public Mp3ControllerDownloadHandler(Object host, Mapping mapping, Addition addition, boolean used) {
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
        // The body is read only when the method allows one, so on this GET route it stays null.
        if (method.allowBody()) {
            body = input.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);

        // Id is checked first. Absent or empty gives ParamMissingException("id"), "12a" or
        // "3000000000" fails Integer.parseInt and gives ParamValidateException, and "42" becomes
        // 42.
        String param$id = input.getParameter("id");
        if (StringUtils.isEmpty(param$id)) {
            throw new ParamMissingException("id");
        }
        int id = 0;
        try {
            id = Integer.parseInt(param$id);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }

        // Name must also be non-empty. It is checked after id, so a request missing both reports
        // id.
        String name = input.getParameter("name");
        if (StringUtils.isEmpty(name)) {
            throw new ParamMissingException("name");
        }


        try {
            // A NotFoundException from download, raised when the id has no MediaStore row, passes
            // through the rethrow below to the framework.
            FileBody fileBody = ((Mp3Controller) mHost).download(input, id, name);
            return new ObjectView(true, fileBody);
        } catch (Throwable th) {
            throw th;
        }
    }
}
