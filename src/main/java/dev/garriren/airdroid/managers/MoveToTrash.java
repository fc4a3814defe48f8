/*
 * Moves files into an app-private trash folder and back, and keeps the MediaStore index in step by
 * deleting or inserting rows for a path. moveFile returns the path of the trashed item.
 * restoreFile needs that path together with the item's original path to put it back. The media
 * helpers resolve or record a path in MediaStore without touching the file itself.
 */
package dev.garriren.airdroid.managers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.App;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MoveToTrash {

    /**
     * Di chuyển file vào thư mục rác
     */
    @SuppressLint("SdCardPath")
    public static String moveFile(Context context, Storage storage, String path) {
        // The trash sits under the app's private data directory for user 0. mkdir creates only
        // this last level. A trashed item keeps only its name, so items with the same name from
        // different folders map to the same trash path.
        File trashFolder = new File("/data/user/0/" + context.getPackageName() + "/TrashApp/");
        boolean isExist = true;

        if (!trashFolder.exists()) {
            isExist = trashFolder.mkdir();
        }
        File target = new File(trashFolder, storage.getFile(path).getName());

        String absPath = target.getAbsolutePath();
        // The absolute trash path is returned only when the folder exists and Storage.move reports
        // success; otherwise the result is null.
        if (isExist) {
            if (storage.move(path, target.getPath()))
                return absPath;
        }
        return null;
    }

    /**
     * Khôi phục file từ thư mục rác về thư mục cũ. Returns false when the restore fails.
     */
    public static boolean restoreFile(Storage storage, String path, String trashedPath) {
        // The parent folder is the text up to and including the last '/'. If it has been removed
        // since, mkdirs recreates it along with any missing ancestors.
        File folder = new File(path.substring(0, path.lastIndexOf("/") + 1));

        boolean isExist = true;

        if (!folder.exists()) {
            isExist = folder.mkdirs();
        }
        // The restored item takes the trashed item's name, which is the name moveFile kept from
        // the original.
        File target = new File(folder, storage.getFile(trashedPath).getName());
        Log.d("cuong", "restoreFile: " + target.getPath());
        if (isExist) {
            // Directories and files need separate FileUtils calls. Either call throws if the
            // target already exists; that is logged and gives false.
            if (new File(trashedPath).isDirectory()) {
                try {
                    FileUtils.moveDirectory(new File(trashedPath), target.getAbsoluteFile());
                    return true;
                } catch (IOException e) {
                    Log.e("cuong", "restoreFile: " + e);
                }
            } else {
                try {
                    FileUtils.moveFile(new File(trashedPath).getAbsoluteFile(), target.getAbsoluteFile());
                    return true;
                } catch (IOException e) {
                    Log.e("cuong", "restoreFile: " + e);
                }
            }
        }
        return false;
    }

    public static void deleteFileFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            // The canonical path resolves symlinks and relative parts. If it cannot be resolved,
            // the absolute path is matched instead.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // A second delete tries the absolute path only when nothing matched the canonical path and
        // the two paths differ. This way a row stored under either form is removed.
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Them file vao danh sach media storage
     */
    public static void addFileToGallery(String newPath, String mimeType) {
        // DATE_TAKEN is set to now and DATA to the path. Any MIME type containing "image/" goes to
        // the images table; every other type, audio included, goes to the video table.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.DATA, newPath);

        if (mimeType.contains("image/")) {
            App.getApp().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            App.getApp().getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

    }

}
