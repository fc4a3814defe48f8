/*
 * Lists and removes entries of the TRASH table in the SQLite database reached through
 * MainActivity.mainActivity.sqLiteTrash. Listing reads each row by fixed column positions. It also
 * attaches a Base64 JPEG thumbnail, taken either from the media store by image id or decoded from
 * the video file at the row's new path. Deleting looks the row up by id, removes the moved file
 * through Storage and both paths from the media store, then deletes the row. Like PhotoController,
 * it then logs and broadcasts the shared Converter.actions list.
 */
package dev.garriren.airdroid.controllers;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.gson.Gson;
import com.snatik.storage.Storage;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.managers.MoveToTrash;
import dev.garriren.airdroid.models.ItemAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TrashController {
    public String index() {
        return "/trash";
    }

    public ResponseBody listTrash() {
        // "select *" makes the reads below depend on the table's column order; indexes 0 to 11 are
        // used positionally.
        Cursor cursor = MainActivity.mainActivity.sqLiteTrash.rawQuery("select * from TRASH", null, null);

        ArrayList<ItemBin> items = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                ItemBin data = new ItemBin();
                data.idCur = cursor.getInt(0);
                data.id = cursor.getInt(1);
                data.name = cursor.getString(2);
                data.uri = cursor.getString(3);
                data.uriNew = cursor.getString(4);
                data.icon = cursor.getInt(5);

                // Column 11 picks the thumbnail source. 0 uses the image thumbnail for the media
                // id in column 1, and 1 decodes a video frame from the file path in column 4. Any
                // other value leaves thumbnail null.
                if (cursor.getInt(11) == 0) {
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(App.getApp().getContentResolver(), cursor.getInt(1), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    data.thumbnail = jpeg(bitmap);
                } else if(cursor.getInt(11) == 1){
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cursor.getString(4),MediaStore.Video.Thumbnails.MICRO_KIND);
                    data.thumbnail = jpeg(bitmap);
                }
                // Column 8 fills date and column 7 fills dateDel, the reverse of their index
                // order.
                data.date = cursor.getString(8);
                data.dateDel = cursor.getString(7);
                data.check = cursor.getInt(9);
                data.size = cursor.getString(10);
                items.add(data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Gson skips null fields by default, so an entry without a thumbnail has no "thumbnail"
        // key at all in the JSON.
        Gson gson = new Gson();
        String json = gson.toJson(items);
        return new JsonBody(json);
    }

    /**
     * Field names become the JSON keys sent to clients.
     */
    class ItemBin {
        int id;
        String name;
        int idCur;
        String uri;
        String uriNew;
        int check;
        int icon;
        String size;
        String date;
        String dateDel;
        // The thumbnail as Base64 JPEG, or null.
        String thumbnail;
    }

    /**
     * Null in gives null out. Otherwise the bitmap becomes a quality-100 JPEG. NO_WRAP keeps the
     * Base64 text free of line breaks so it sits in a single JSON string.
     */
    private static String jpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    public void delete(HttpRequest request, HttpResponse response) {
        response.setBody(new StringBody("Delete Success!"));

        // A missing or non-numeric "idCur" makes parseInt throw NumberFormatException before
        // anything is deleted.
        int idCur = Integer.parseInt(request.getParameter("idCur"));

        String uri = null;
        String uriNew = null;
        // Only the first matching row is used, taking the original path from column 3 and the
        // moved path from column 4. With no row, both stay null and no files are touched.
        Cursor cursor = MainActivity.mainActivity.sqLiteTrash.rawQuery("select * from TRASH where id == '" + idCur + "'", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = cursor.getString(3);
                uriNew = cursor.getString(4);
            }
            cursor.close();
        }

        Storage storage = new Storage(App.getApp());

        // The moved copy is deleted from disk first. Its media store entry is removed further
        // down, once the delete statement is compiled.
        if (uriNew != null) {
            storage.deleteFile(uriNew);
        }
        // The original path is only dropped from the media store index here; no Storage call is
        // made for it.
        if (uri != null) {
            File file = new File(uri);
            MoveToTrash.deleteFileFromMediaStore(App.getApp().getApplicationContext().getContentResolver(), file);
        }

        // XOA DU LIEU TRONG SQL
        SQLiteStatement statement = MainActivity.mainActivity.sqLiteTrash.compileStatement("DELETE FROM TRASH WHERE id == '" + idCur + "'");
        if (uriNew != null) {
            File file2 = new File(uriNew);
            MoveToTrash.deleteFileFromMediaStore(App.getApp().getApplicationContext().getContentResolver(), file2);
        }
        // Executes the row delete compiled above, then closes the statement to release it.
        statement.executeUpdateDelete();
        statement.close();


        ItemAction itemAction = new ItemAction();
        itemAction.setName("Delete: " + request.getParameter("name"));

        // The timestamp is the current time, formatted with the shared Converter.format, as in
        // PhotoController.
        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));
        itemAction.setIcon(R.drawable.ic_delte);
        // Converter.actions is static and shared with PhotoController, so this history combines
        // trash and photo actions.
        Converter.actions.add(itemAction);

        Intent intent = new Intent();
        // The full accumulated list is broadcast under action "action", not only the new entry.
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);
    }
}
