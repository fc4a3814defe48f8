/*
 * Serves GET /video/download: it requires an integer id and a non-empty name query parameter, then
 * asks VideoController.download for a FileBody of the matching MediaStore video. The checks run in
 * a fixed order (id present, id numeric, name present), so a request missing both parameters
 * reports only id. Each check fails with an AndServer parameter exception before the controller
 * runs.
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
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.mapping.Addition;
import com.yanzhenjie.andserver.mapping.Mapping;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;

public final class VideoControllerDownloadHandler extends MappingHandler {

  private Object mHost;

  public VideoControllerDownloadHandler(Object host, Mapping mapping, Addition addition, boolean bRunInMainThread) {
    super(host, mapping, addition, bRunInMainThread);
    mHost = host;
  }

  @Override
  public View handle(HttpRequest request, HttpResponse response) throws IOException {
    {
    }
    String path = request.getPath();
    HttpMethod method = request.getMethod();
    Object converter = request.getAttribute("http.message.converter");
    if (converter != null && converter instanceof MessageConverter) {
      MessageConverter converterFactory = (MessageConverter) converter;
    }
    if (request instanceof MultipartRequest) {
      MultipartRequest multipartRequest = (MultipartRequest) request;
    }
    if (method.allowBody()) {
      request.getBody();
    }
    getPathVariable(path);
    // A missing or empty id raises ParamMissingException("id").
    String id = request.getParameter("id");
    if(StringUtils.isEmpty(id)) {
      throw new ParamMissingException("id");
    }
    int int_id;

    // Integer.parseInt rejects "abc", "4.5" and values beyond int range such as "3000000000"; any
    // such failure is wrapped in ParamValidateException. A negative value such as "-1" parses and
    // reaches the controller.
    try {
      int_id = Integer.parseInt(id);
    } catch(Throwable error) {
      throw new ParamValidateException(error);
    }
    String name = request.getParameter("name");
    // name must be non-empty even though download also reads it from the request again for its
    // action entry.
    if(StringUtils.isEmpty(name)) {
      throw new ParamMissingException("name");
    }

    try {
      // request is passed along because download records the action label from the raw name
      // parameter.
      FileBody __result = ((VideoController) mHost).download(request, int_id, name);
      // The FileBody is returned as the view's object with the flag true.
      return new ObjectView(true, __result);
    } catch (Throwable error) {
      throw error;
    }

  }
}
