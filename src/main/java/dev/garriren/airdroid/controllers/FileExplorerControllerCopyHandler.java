/*
 * Handles the copy route by passing the request to the shared controller's copy method, which only
 * remembers the path parameter for a later paste. Before the call it reads the body for methods
 * that allow one and resolves path variables. The returned ObjectView carries no output, so the
 * client gets the same empty result whether or not a path was given.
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

public final class FileExplorerControllerCopyHandler extends MappingHandler {
  private Object mHost;

  public FileExplorerControllerCopyHandler(Object host, Mapping mapping, Addition addition,
      boolean runOnMainThread) {
    super(host, mapping, addition, runOnMainThread);
    this.mHost = host;
  }

  @Override
  public View handle(HttpRequest request, HttpResponse response) throws IOException {
    String remainingPath = request.getPath();
    HttpMethod method = request.getMethod();
    Object holder = request.getAttribute("http.message.converter");
    MessageConverter messageConverter = (holder != null && holder instanceof MessageConverter) ? (MessageConverter)holder : null;
    MultipartRequest multipartRequest = request instanceof MultipartRequest ? (MultipartRequest)request : null;
    if (method.allowBody()) {
      request.getBody();
    }
    getPathVariable(remainingPath);

    try {
      ((FileExplorerController) mHost).copy(request);
    } catch(Throwable throwable) {
      throw throwable;
    }

    // Nothing is sent back, so the copy shows up only when paste runs.
    return new ObjectView(true,null);

  }
}
