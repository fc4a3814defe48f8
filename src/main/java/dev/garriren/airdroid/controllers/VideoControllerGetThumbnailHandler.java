/*
 * Serves GET /video/get_thumbnail: it requires a non-empty uri query parameter, a file path as
 * listed in the uri field of /video/list_videos. It returns the in-memory JPEG ResponseBody built
 * by VideoController.getThumbnail, and missing input stops here before the controller is called.
 */
package dev.garriren.airdroid.controllers;

import com.yanzhenjie.andserver.error.ParamMissingException;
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
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.IOException;

public final class VideoControllerGetThumbnailHandler extends MappingHandler {

  /**
   * Cast to VideoController on use; the adapter always passes its shared controller.
   */
  private Object mHost;

  public VideoControllerGetThumbnailHandler(Object host, Mapping mapping, Addition addition, boolean bRunInMainThread) {
    super(host, mapping, addition, bRunInMainThread);
    mHost = host;
  }

  @Override
  public View handle(HttpRequest request, HttpResponse response) throws IOException {
    {
    }
    // Reads the path, method, converter attribute, multipart view and, for methods that allow one,
    // the body before the uri check.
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
    String uri = request.getParameter("uri");
    // A missing or empty uri raises ParamMissingException("uri"), so getThumbnail is never called
    // with null.
    if(StringUtils.isEmpty(uri)) {
      throw new ParamMissingException("uri");
    }

    try {
      // getThumbnail throws NotFoundException when no thumbnail can be made from the path, and the
      // catch below passes it on unchanged.
      ResponseBody __result = ((VideoController) mHost).getThumbnail(uri);
      // The ResponseBody is returned as the view's object with the flag true.
      return new ObjectView(true, __result);
    } catch (Throwable error) {
      throw error;
    }

  }
}
