/*
 * Stand-in for the phone's media store (the "media" authority's provider) under Robolectric: it
 * indexes the real files under external storage in SQLite, as the media scanner does, answers
 * queries on the images, video, audio and files URIs, deletes rows with their files, inserts rows,
 * and opens an image's file for its thumbnail.
 */
package dev.garriren.airdroid.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps an in-memory SQLite table of the files on external storage and answers the media store's
 * URIs from it: each query and delete first rescans the disk, adding rows for new files and
 * dropping rows whose files are gone, and where() turns a URI's type segment and trailing ID into
 * a selection shared by query, delete and update.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final List<String> TYPES = Arrays.asList("file", "images", "audio", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The index lives only in memory, so each provider starts with an empty table and rebuilds
        // it from disk, unlike Android's media store, which keeps its database across processes.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, _size INTEGER, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, media_type INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, is_music INTEGER, album TEXT, album_id INTEGER,"
                + " artist TEXT, artist_id INTEGER)");
        return true;
    }

    /**
     * Brings the index in line with the disk: new files get rows, rows of vanished files go.
     */
    private synchronized void scan() {
        Set<String> known = new HashSet<>();
        try (Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) {
                    db.delete("files", "_data = ?", new String[]{cursor.getString(0)});
                }
                known.add(cursor.getString(0));
            }
        }
        scan(Environment.getExternalStorageDirectory(), known);
    }

    private void scan(File folder, Set<String> known) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, known);
            } else if (!known.contains(file.getAbsolutePath())) {
                db.insert("files", null, describe(file));
            }
        }
    }

    /**
     * The columns a media scanner reads from a file.
     */
    private static ContentValues describe(File file) {
        String name = file.getName();
        String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        int type = mime == null ? 0 : Arrays.asList("image", "audio", "video").indexOf(mime.split("/")[0]) + 1;
        File folder = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", title);
        values.put("_size", file.length());
        values.put("datetaken", file.lastModified());
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mime);
        values.put("media_type", type);
        values.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
        values.put("bucket_display_name", folder.getName());
        values.put("is_music", type == 2 ? 1 : 0);
        values.put("album", folder.getName());
        values.put("album_id", folder.getAbsolutePath().hashCode());
        values.put("artist", "<unknown>");
        values.put("artist_id", 1);
        return values;
    }

    /**
     * The rows a URI names: content://media/VOLUME/images|video|audio/media[/ID] or
     * content://media/VOLUME/file[/ID], and the caller's selection on top.
     */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> segments = uri.getPathSegments();
        // The volume segment is never read, so every volume shows the same rows in this stub,
        // unlike Android, which keeps internal and external volumes apart.
        int type = TYPES.indexOf(segments.get(1));
        StringBuilder where = new StringBuilder("1");
        if (type > 0) {
            where.append(" AND media_type = ?");
            args.add(String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    /**
     * Deletes the rows and their files, as the phone's media store does.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, args.toArray(new String[0]), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = describe(new File(values.getAsString("_data")));
        row.putAll(values);
        int type = TYPES.indexOf(uri.getPathSegments().get(1));
        if (type > 0) {
            row.put("media_type", type);
        }
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * A row's file, read-only: what ContentResolver.loadThumbnail decodes for
     * MediaStore.Images.Thumbnails.getThumbnail.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode is ignored and the file always opens read-only in this stub, whereas
            // Android's media store opens it for writing when a write mode is asked.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
