/*
 * Routes "/photo/delete" to PhotoController.deletePhoto, passing the raw request and response
 * through. The controller reads its own "uri" and "name" parameters and writes the response body
 * itself. The handler therefore returns an ObjectView with a null value.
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

public final class PhotoControllerDeletePhotoHandler
  extends MappingHandler
{
  private Object mHost;
  
  public PhotoControllerDeletePhotoHandler(Object host, Mapping mapping, Addition addition, boolean requestJson)
  {
    super(host, mapping, addition, requestJson);
    this.mHost = host;
  }
  
  @Override
  public View handle(HttpRequest request, HttpResponse response)
    throws IOException
  {
    String path = request.getPath();
    HttpMethod method = request.getMethod();
    Object attribute = request.getAttribute("http.message.converter");
    if ((attribute != null) && ((attribute instanceof MessageConverter))) {
      MessageConverter converter = (MessageConverter)attribute;
    }
    MultipartRequest multiRequest = null;
    if ((request instanceof MultipartRequest)) {
      multiRequest = (MultipartRequest)request;
    }
    // Reads the body only for methods that permit one. This route is registered for GET, so it is
    // normally skipped.
    if (method.allowBody()) {
      request.getBody();
    }
    getPathVariable(path);
    try
    {
      ((PhotoController)this.mHost).deletePhoto(request, response);
    }
    catch (Throwable e)
    {
      throw e;
    }
    // The value is null because deletePhoto has already set the reply text on the response.
    return new ObjectView(true, null);
  }
}
