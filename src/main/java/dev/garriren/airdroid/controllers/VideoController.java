/*
 * Backs the /video HTTP routes with MediaStore queries on external video: it lists all videos as
 * JSON, renders a micro thumbnail as JPEG, removes a file through MoveToTrash and sends a stored
 * file for download. Delete and download also append an ItemAction to the static Converter.actions
 * list and broadcast the whole list under the action string "action". The VideoController handlers
 * call these methods after checking any required query parameters; deleteVideo reads its
 * parameters itself.
 */
package dev.garriren.airdroid.controllers;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoController {

    /**
     * Row shape that Gson serializes in listVideo; the field names id, name and uri become the
     * JSON keys.
     */
    class Video {
        int id;
        String name;
        String uri;
    }

    /**
     * Returns the route string "/video", which the index handler wraps with ObjectView flag false.
     */
    public String index() {
        return "/video";
    }

    public ResponseBody listVideo() {
        // The column order fixes the cursor indexes used below: 0 is the file path (DATA), 1 the
        // display name and 2 the row _ID.
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID};
        // No selection and no sort order, so every external video row comes back in the provider's
        // default order.
        Cursor cursor = App.getApp().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        List<Video> videos = new ArrayList<>();
        // A null cursor, or one with no rows, skips the loop, and the response is the JSON array
        // [].
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Video video = new Video();
                video.id = cursor.getInt(2);
                video.name = cursor.getString(1);
                video.uri = cursor.getString(0);
                videos.add(video);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Gson gson = new Gson();
        String json = gson.toJson(videos);
        return new JsonBody(json);
    }

    public ResponseBody getThumbnail(String uri) {
        // createVideoThumbnail takes a file path, and MICRO_KIND asks for the smallest thumbnail
        // size. A null result becomes NotFoundException carrying the path.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (bitmap == null) {
            throw new NotFoundException(uri);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 100 into memory, so contentLength can report
        // the exact byte count before anything is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] byteArray = stream.toByteArray();
        // The body serves the buffered bytes, so the length and the content always match.
        return new ResponseBody() {

            @Override
            public long contentLength() {
                return byteArray.length;
            }

            @Nullable
            @Override
            public MediaType contentType() {
                return MediaType.IMAGE_JPEG;
            }

            @Override
            public void writeTo(@NonNull OutputStream outputStream) throws IOException {
                outputStream.write(byteArray);
            }
        };
    }

    public void deleteVideo(HttpRequest request, HttpResponse response) {
        // The body is set first, before the file is touched.
        response.setBody(new StringBody("Delete Success!"));
        // Appending "" turns a missing uri parameter into the text "null", so the File below is
        // never built from null.
        String uri = request.getParameter("uri") + "";
        File file = new File(uri);
        ContentResolver resolver = App.getApp().getContentResolver();
        MoveToTrash.deleteFileFromMediaStore(resolver, file);
        ItemAction action = new ItemAction();
        // The label comes from the name parameter and reads "Delete: null" when that parameter is
        // absent.
        action.setName("Delete: " + request.getParameter("name"));
        Calendar calendar = Calendar.getInstance();
        action.setTime(Converter.format.format(calendar.getTime()));
        action.setIcon(R.drawable.ic_delte);
        // Converter.actions is static and is only appended to in this class. Each intent carries
        // the entire list, so after three actions the broadcast holds three entries.
        Converter.actions.add(action);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);
    }

    public FileBody download(HttpRequest request, int id, String name) {
        // The download is recorded and broadcast before the lookup, so an entry appears even when
        // the id has no file and NotFoundException follows.
        ItemAction action = new ItemAction();
        action.setName("Download: " + request.getParameter("name"));
        Calendar calendar = Calendar.getInstance();
        action.setTime(Converter.format.format(calendar.getTime()));
        action.setIcon(R.drawable.ic_download);
        Converter.actions.add(action);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        String path = getPath(uri);
        // A null path, from no matching row or a query that returned no cursor, becomes
        // NotFoundException carrying the content URI.
        if (path == null) {
            throw new NotFoundException(uri.toString());
        }
        File file = new File(path);
        return new FileBody(file);
    }

    /**
     * Resolves a content URI to its file path through the DATA column. The Images constant names
     * the same _data column as the video one, since both come from MediaColumns. Returns null when
     * there is no cursor or no row.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = App.getApp().getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String s = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }
}
