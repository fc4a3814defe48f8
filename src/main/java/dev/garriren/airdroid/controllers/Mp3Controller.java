/*
 * Serves the device's music library over HTTP through AndServer. listMp3 queries MediaStore for
 * music rows, reads each file's duration, formats its size and returns the rows as a JSON array.
 * deleteMp3 and download each append an ItemAction to the shared Converter.actions list and
 * broadcast that whole list. deleteMp3 only deletes a path that MediaStore lists as music, while
 * download turns a media id into a file path through getPath. getThumbnail returns the same
 * bundled PNG for every request.
 */
package dev.garriren.airdroid.controllers;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.yanzhenjie.andserver.error.NotFoundException;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Mp3Controller {

    /**
     * Pattern "#.##" keeps at most two fraction digits and is used only for the megabyte branch of
     * the size text.
     */
    DecimalFormat decimalFormat;

    public Mp3Controller() {
        decimalFormat = new DecimalFormat("#.##");
    }

    /**
     * The index handler passes this string on with its ObjectView flag set to false, unlike the
     * other routes.
     */
    public String index() {
        return "/mp3";
    }

    /**
     * Returns "[]" when the provider gives no cursor or no rows, because the list stays empty and
     * is still serialized.
     */
    public ResponseBody listMp3() throws IOException {
        Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ArrayList<Mp3> result = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.SIZE

        };
        // Limits rows to those whose IS_MUSIC flag is nonzero; there are no selection arguments
        // and no sort order, so rows come in the provider's default order.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor = App.getApp().getContentResolver().query(queryUri,
                projection,
                selection,
                null,
                null);

        // On a fresh cursor the first moveToNext lands on row 0, so the do-while reads every row
        // once and is skipped entirely when there are none.
        if (cursor != null && cursor.moveToNext()) {
            do {
                Mp3 mp3 = new Mp3();
                // Columns are read by position, so these indexes must match the projection order
                // (0 name, 1 id, 2 path, 3 album, 7 size); reordering the projection breaks them.
                mp3.id = cursor.getInt(1);
                mp3.uri = cursor.getString(2);
                mp3.album = cursor.getString(3);
                mp3.name = cursor.getString(0);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(cursor.getString(2));
                    // The duration is in milliseconds and becomes whole seconds before formatting,
                    // e.g. 215400 ms gives 215. A null duration makes Long.parseLong throw
                    // NumberFormatException, which is a RuntimeException, so the catch handles it
                    // too.
                    mp3.time = Converter.convertTimes((int)(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000));
                } catch (RuntimeException e) {
                    // A file that cannot be opened or has no duration is left out, as on the phone.
                    continue;
                } finally {
                    // In a do-while, continue jumps to the while condition, so a skipped row still
                    // advances the cursor, and this finally releases the retriever on that path as
                    // well.
                    retriever.release();
                }

                // Human-readable file size: bytes, kilobytes or megabytes
                String size;
                long fileSize = cursor.getLong(7);
                // Worked cases: 512 gives "512 B"; 5000 gives 5000/1024 = "4 kB" by integer
                // division; 1,024,000 is the first value in the last branch and gives "0.98 Mb";
                // 5,242,880 gives "5 Mb".
                if (fileSize < 1024) {
                    size = fileSize + " B";
                } else if (fileSize >= 1024 && fileSize < 1024 * 1000) {
                    size = (fileSize / 1024) + " kB";
                } else {
                    size = decimalFormat.format((float) (fileSize / 1024.0 / 1024.0)) + " Mb";
                }
                mp3.size = size;
                result.add(mp3);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
        Gson gson = new Gson();
        // Gson turns each Mp3 field name into a JSON key and, by default, leaves out fields that
        // are null, such as date.
        return new JsonBody(gson.toJson(result));
    }

    /**
     * The "uri" parameter is a file system path like the uri values listMp3 sends out. The action
     * is logged and broadcast only after the MediaStore check passes, whatever File.delete
     * returns.
     */
    public void deleteMp3(HttpRequest request) {
        String uri = request.getParameter("uri");
        if (!isMusicFile(uri)) {
            return;
        }
        File file = new File(uri);
        file.delete();

        ItemAction action = new ItemAction();
        action.setName("Delete: " + request.getParameter("name"));
        Calendar calendar = Calendar.getInstance();
        action.setTime(Converter.format.format(calendar.getTime()));
        action.setIcon(R.drawable.ic_delte);
        Converter.actions.add(action);

        // Every broadcast carries the whole accumulated Converter.actions list under "array", not
        // only the new entry.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);
    }

    /**
     * The action is logged and broadcast before the path lookup, so an id with no matching row is
     * still recorded and then ends in NotFoundException.
     */
    public FileBody download(HttpRequest request, int id, String name) {
        // For example, id 42 gives the audio content URI with "/42" appended, which selects a
        // single row.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));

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

        String path = getPath(uri);
        if (path == null) {
            throw new NotFoundException(uri.toString());
        }
        File file = new File(path);
        return new FileBody(file);
    }

    /**
     * The drawable is decoded and compressed on every call. PNG is lossless, so the quality value
     * 50 has no effect, and the cast fails if the resource is not a bitmap drawable.
     */
    public ResponseBody getThumbnail() {
        Bitmap bitmap = ((BitmapDrawable) App.getApp().getResources().getDrawable(R.drawable.home_music)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
        byte[] byteArray = stream.toByteArray();

        // The byte array is fixed before the body is built, so contentLength always matches what
        // writeTo sends.
        return new ResponseBody() {
            @Override
            public long contentLength() {
                return byteArray.length;
            }

            @Nullable
            @Override
            public MediaType contentType() {
                return MediaType.IMAGE_PNG;
            }

            @Override
            public void writeTo(@NonNull OutputStream outputStream) throws IOException {
                outputStream.write(byteArray);
            }
        };
    }

    /**
     * Returns true only when at least one MediaStore row has IS_MUSIC set and a DATA column equal
     * to the path. The path is bound as an argument, not joined into the SQL, and a null path or
     * null cursor gives false.
     */
    private boolean isMusicFile(String path) {
        if (path == null) {
            return false;
        }
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DATA + " = ?";
        Cursor cursor = App.getApp().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, selection, new String[]{path}, null);
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    private String getPath(Uri contentUri) {
        // Images.Media.DATA and Audio.Media.DATA name the same MediaColumns DATA column, so this
        // reads the audio row's file path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = App.getApp().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Returns null when the URI matches no row, and the caller turns that into
        // NotFoundException.
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    /**
     * Sets the shape of each JSON list entry, because Gson uses these field names as keys.
     */
    class Mp3 {
        int id;
        String name;
        String size;
        String time;
        String date;
        String uri;
        String album;
    }
}
