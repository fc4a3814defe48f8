/*
 * Serves the device's image library over HTTP. It can list every image row from MediaStore as
 * JSON, render a micro thumbnail as in-memory JPEG bytes, return an image file by its media id,
 * and remove an image from the media store. The delete and download paths both append an
 * ItemAction to the shared static list Converter.actions. They then broadcast that whole list
 * under the action "action", so a receiver sees the accumulated history rather than one event. All
 * media access goes through the ContentResolver of App.getApp().
 */
package dev.garriren.airdroid.controllers;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class PhotoController {
    /**
     * The index handler passes this string on with ObjectView(false, ...), while the other routes
     * use true.
     */
    public String index() {
        return "/photo";
    }

    public ResponseBody listPhotos() {
        ContentResolver cr = App.getApp().getContentResolver();
        // The cursor reads below use fixed indexes 0 to 4, which follow this array's order.
        // Reordering or inserting a column here shifts every getInt/getString call.
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA};
        // Null selection, arguments and sort order mean all external images are returned, in
        // whatever order the provider chooses.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);

        ArrayList<ImageData> images = new ArrayList<>();
        // A null cursor and an empty cursor both leave the list empty, which Gson serializes as
        // "[]".
        if (cur != null && cur.moveToFirst()) {
            do {
                ImageData data = new ImageData();
                data.id = cur.getInt(0);
                data.albumId = cur.getInt(1);
                data.albumName = cur.getString(2);
                data.title = cur.getString(3);
                data.uri = cur.getString(4);
                images.add(data);
            } while (cur.moveToNext());
        }
        // The cursor is closed on the empty path too, not only after iterating rows.
        if (cur != null) {
            cur.close();
        }

        Gson gson = new Gson();
        // Gson takes the JSON keys from ImageData's field names, for example
        // {"id":12,"albumId":3,"albumName":"Camera",...}. Renaming a field changes what clients
        // receive.
        String json = gson.toJson(images);
        return new JsonBody(json);
    }

    class ImageData {
        int id;
        int albumId;
        String albumName;
        String title;
        String uri;
    }

    /**
     * Asks MediaStore for the MICRO_KIND thumbnail of the given image id. A null bitmap turns into
     * NotFoundException carrying the id as text.
     */
    public ResponseBody getThumbnail(int imageId) {
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                App.getApp().getContentResolver(), imageId,
                MediaStore.Images.Thumbnails.MICRO_KIND, null);
        if (bitmap == null) {
            throw new NotFoundException(String.valueOf(imageId));
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole JPEG is buffered first so that contentLength below can report an exact size
        // before writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] byteArray = stream.toByteArray();

        // A fixed-length body; writeTo sends the captured array in a single write, so it can be
        // written more than once.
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

    /**
     * The "uri" parameter is used as a filesystem path for the media store removal. The "name"
     * parameter only labels the logged action.
     */
    public void deletePhoto(HttpRequest request, HttpResponse response) {
        response.setBody(new StringBody("Delete Success!"));

        File file = new File(request.getParameter("uri"));
        MoveToTrash.deleteFileFromMediaStore(App.getApp().getContentResolver(), file);
        ItemAction itemAction = new ItemAction();
        itemAction.setName("Delete: " + request.getParameter("name"));

        Calendar calendar = Calendar.getInstance();
        // The timestamp is the current time, formatted with the shared Converter.format.
        itemAction.setTime(Converter.format.format(calendar.getTime()));
        itemAction.setIcon(R.drawable.ic_delte);
        // Converter.actions is static and shared with the other controllers, so it grows with
        // every delete and download.
        Converter.actions.add(itemAction);

        Intent intent = new Intent();
        // The whole accumulated list travels in the broadcast, not only the entry just added.
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);

    }


    /**
     * The action is logged and broadcast before the path lookup. A download whose id is not found
     * still adds a history entry, and only then throws NotFoundException.
     */
    public FileBody download(HttpRequest request, int id,
                             String name) {

        ItemAction itemAction = new ItemAction();
        itemAction.setName("Download: " + request.getParameter("name"));

        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));
        itemAction.setIcon(R.drawable.ic_download);
        Converter.actions.add(itemAction);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);

        // Builds the item Uri by appending the id, e.g. id 42 becomes EXTERNAL_CONTENT_URI plus
        // "/42".
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        String path = getPath(uri);
        // Null means the query gave no cursor or no row for this id.
        if (path == null) {
            throw new NotFoundException(uri.toString());
        }
        File file = new File(path);
        return new FileBody(file);
    }

    /**
     * Returns the DATA column of the first row, or null when the cursor is null or empty.
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is not in the result.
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
