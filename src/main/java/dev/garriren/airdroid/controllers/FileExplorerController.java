/*
 * Serves a remote file browser over HTTP. It lists external-storage folders as JSON, returns a PNG
 * icon chosen by file type, and deletes, downloads, uploads, copies and pastes files. Navigation
 * is stateful: listEx resets to the storage root, openList steps into a folder and backList steps
 * up, and each of them updates openFolder, the step depth and, through showFiles, the path that
 * backList later trims. Upload and paste write into whatever openFolder was last listed, and paste
 * needs a prior copy call. Each successful change appends an ItemAction to Converter.actions and
 * broadcasts the whole list with action "action".
 */
package dev.garriren.airdroid.controllers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.snatik.storage.Storage;
import com.snatik.storage.helpers.OrderType;
import com.yanzhenjie.andserver.framework.body.FileBody;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.body.StringBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.util.MediaType;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Every handler registered by the adapter wraps one instance of this class, so all requests share
 * its browsing state.
 */
public class FileExplorerController {
    Storage storage;
    /**
     * Depth below the root as counted by navigation: listEx sets it to 0, openList adds one, and
     * backList subtracts one but never goes below zero. It is never checked against the actual
     * path.
     */
    private int step = 0;
    /**
     * The last folder passed to showFiles, from which getPreviousPath derives the parent. It stays
     * null until openList or backList has listed something.
     */
    private String path;
    /**
     * openFolder is the folder last listed and is the target for upload and paste.
     */
    String rootPath, openFolder;
    /**
     * Formats lastModified milliseconds as month-day-year hour:minute in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
    List<File> fileArrayList;
    /**
     * Set by copy, then read and cleared by paste.
     */
    String pathCopy;
    boolean mCopy;
    public static final String TAG = "jdoe";

    /**
     * One row, which Gson serializes into a JSON object with keys date, name, path, size and type.
     */
    class Explorer {
        String date, name, path, size, type;
    }

    /**
     * Handles requests to the home page.
     */
    public String index() {
        return "/explorer";
    }

    /**
     * Lists the files at the root of external storage.
     */
    public ResponseBody listEx() {
        // Listing the root resets depth, so backList returns null until openList is called again.
        step = 0;
        List<Explorer> explorers = new ArrayList<>();
        storage = new Storage(App.getApp());
        rootPath = storage.getExternalStorageDirectory();
        // The root becomes the open folder, so an upload right after this lands in the storage
        // root.
        openFolder = storage.getExternalStorageDirectory();
        fileArrayList = storage.getFiles(storage.getExternalStorageDirectory());

        for (File file : fileArrayList) {
            Explorer explorer = new Explorer();
            explorer.name = file.getName();
            explorer.path = file.getPath();
            String type, fileSize;
            // A directory reports its recursive size from Converter.folderSize, formatted by
            // Converter.fileLength. A file uses Converter.fileSize. openList and backList build
            // rows the same way.
            if (file.isDirectory()) {
                type = "Folder";
                fileSize = Converter.fileLength(Converter.folderSize(file.getAbsoluteFile()));
            } else {
                // The extension is read from the path text, so "/sdcard/a/photo.jpg" gives "jpg".
                // getThumbnail matches this value and "Folder".
                type = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                fileSize = Converter.fileSize(file.getAbsoluteFile());
            }
            explorer.size = fileSize;
            // Concatenation turns a null type into the text "null", so the field is never null.
            explorer.type = type + "";
            explorer.date = (dateFormat.format(file.lastModified()));
            explorers.add(explorer);
        }

        String body = new Gson().toJson(explorers);
        return new JsonBody(body);
    }


    public ResponseBody getThumbnail(HttpRequest request) {
        Drawable drawable = null;

        // Appending "" turns a missing parameter into the string "null". That value matches no
        // branch and falls through to the generic file icon.
        if ((request.getParameter("type") + "").equals("Folder")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.ic_folder);
        } else if ((request.getParameter("type") + "").endsWith("png") || (request.getParameter("type") + "").equals("jpg")
                || (request.getParameter("type") + "").equals("jpeg") || (request.getParameter("type") + "").equals("gif")) //img
        {
            // Any type ending in png selects the picture icon. jpg, jpeg and gif must match
            // exactly.
            drawable = App.getApp().getResources().getDrawable(R.drawable.ic_picture);
        } else if ((request.getParameter("type") + "").equals("mp4") || (request.getParameter("type") + "").equals("3gp") ||
                (request.getParameter("type") + "").equals("webm") || (request.getParameter("type") + "").equals("mkv")
                || (request.getParameter("type") + "").equals("avi")
                || (request.getParameter("type") + "").equals("flv") || (request.getParameter("type") + "").equals("mov")
                || (request.getParameter("type") + "").equals("ts")) //player
        {
            drawable = App.getApp().getResources().getDrawable(R.drawable.ic_player);
        } else if ((request.getParameter("type") + "").equals("xlsx") || (request.getParameter("type") + "").equals("xls")) // excel
        {
            drawable = App.getApp().getResources().getDrawable(R.drawable.excel);
        } else if ((request.getParameter("type") + "").equals("pdf")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.pdf);
        } else if ((request.getParameter("type") + "").equals("pptx") || (request.getParameter("type") + "").equals("ppt")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.pptx);
        } else if ((request.getParameter("type") + "").equals("doc") || (request.getParameter("type") + "").equals("docx")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.file);
        } else if ((request.getParameter("type") + "").equals("mp3") || (request.getParameter("type") + "").equals("wma")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.home_music);
        } else if ((request.getParameter("type") + "").equals("zip") || (request.getParameter("type") + "").equals("rar")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.rar);
        } else {
            drawable = App.getApp().getResources().getDrawable(R.drawable.ic_file);
        }
        // The cast requires every chosen resource to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 50.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
        // The bytes are encoded once, so contentLength and writeTo report the same data.
        final byte[] byteArray = bos.toByteArray();

        return new ResponseBody() {
            public long contentLength() {
                return byteArray.length;
            }

            @Nullable
            @Override
            public MediaType contentType() {
                return MediaType.IMAGE_PNG;
            }

            public void writeTo(@NonNull OutputStream outputStream) throws IOException {
                outputStream.write(byteArray);
            }
        };
    }


    /**
     * Each call adds one to step, whatever path is given, and makes that path the open folder.
     */
    public ResponseBody openList(HttpRequest request) {
        step++;
        openFolder = request.getParameter("path");
        // showFiles also records this path for getPreviousPath. A folder the storage helper
        // returns no list for yields an empty JSON array.
        List<File> fileArrayList = showFiles(request.getParameter("path"));
        List<Explorer> explorers = new ArrayList<>();

        for (File file : fileArrayList) {
            Explorer explorer = new Explorer();
            explorer.name = file.getName();
            explorer.path = file.getPath();
            String type, fileSize;
            if (file.isDirectory()) {
                type = "Folder";
                fileSize = Converter.fileLength(Converter.folderSize(file.getAbsoluteFile()));
            } else {
                type = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                fileSize = Converter.fileSize(file.getAbsoluteFile());
            }

            explorer.size = fileSize;
            explorer.type = type + "";
            explorer.date = (dateFormat.format(file.lastModified()));
            explorers.add(explorer);
        }

        String body = new Gson().toJson(explorers);
        return new JsonBody(body);
    }

    /**
     * Lists the parent of the last shown directory.
     */
    public ResponseBody backList() {
        // At depth zero nothing is listed and null is returned.
        if (step > 0) {
            step--;
            // Gives the parent of the last listed path, so "/storage/emulated/0/DCIM" becomes
            // "/storage/emulated/0". It is evaluated before showFiles changes path, so both calls
            // get the same value.
            openFolder = getPreviousPath();

            List<File> fileArrayList = showFiles(getPreviousPath());
            List<Explorer> explorers = new ArrayList<>();

            for (File file : fileArrayList) {
                Explorer explorer = new Explorer();
                explorer.name = file.getName();
                explorer.path = file.getPath();
                String type, fileSize;
                if (file.isDirectory()) {
                    type = "Folder";
                    fileSize = Converter.fileLength(Converter.folderSize(file.getAbsoluteFile()));
                } else {
                    type = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                    fileSize = Converter.fileSize(file.getAbsoluteFile());
                }
                explorer.size = fileSize;
                explorer.type = type + "";
                explorer.date = (dateFormat.format(file.lastModified()));
                explorers.add(explorer);
            }
            String body = new Gson().toJson(explorers);
            return new JsonBody(body);
        }
        return null;
    }


    private String getCurrentPath() {
        return path;
    }

    /**
     * Cuts the current path at its last separator. A path with no separator is returned unchanged.
     */
    private String getPreviousPath() {
        String current = getCurrentPath();
        int index = current.lastIndexOf(File.separator);
        if (index < 0) {
            return getCurrentPath();
        }
        return current.substring(0, index);
    }


    /**
     * Records the path as current, then lists it sorted by name. A null listing becomes an empty
     * list, so callers can loop without a check.
     */
    private List<File> showFiles(String path) {
        this.path = path;
        Storage storage = new Storage(App.getApp());
        List<File> files = storage.getFiles(path);
        if (files != null) {
            Collections.sort(files, OrderType.NAME.getComparator());
        }
        return files != null ? files : new ArrayList<>();
    }


    /**
     * Uses deleteDirectory for folders and deleteFile otherwise. Only a successful delete is
     * logged and broadcast, and nothing is returned to the client.
     */
    public void deleteFile(HttpRequest request) {
        Storage storage = new Storage(App.getApp());
        String path = request.getParameter("path");

        if (storage.getFile(path).isDirectory()) {
            if (storage.deleteDirectory(path)) {
                ItemAction actionRecent = new ItemAction();
                actionRecent.setName("Delete: " + request.getParameter("name"));
                Calendar cal = Calendar.getInstance();
                actionRecent.setTime(Converter.format.format(cal.getTime()));
                actionRecent.setIcon(R.drawable.ic_delte);
                Converter.actions.add(actionRecent);

                Intent intent = new Intent();
                // The whole shared action list is sent under "array" each time, not just the new
                // entry.
                intent.putParcelableArrayListExtra("array", Converter.actions);
                intent.setAction("action");
                App.getApp().sendBroadcast(intent);
            }
        } else {
            if (storage.deleteFile(path)) {
                ItemAction actionRecent = new ItemAction();
                actionRecent.setName("Delete: " + request.getParameter("name"));
                Calendar cal = Calendar.getInstance();
                actionRecent.setTime(Converter.format.format(cal.getTime()));
                actionRecent.setIcon(R.drawable.ic_delte);
                Converter.actions.add(actionRecent);

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("array", Converter.actions);
                intent.setAction("action");
                App.getApp().sendBroadcast(intent);
            }
        }
    }

    /**
     * The action is logged and broadcast before the file is prepared, so it is recorded whatever
     * happens afterwards.
     */
    public FileBody download(HttpRequest request) {
        Storage storage = new Storage(App.getApp());
        String path = request.getParameter("path");

        // Folder archives are staged in a TrashApp directory named after the package, which is
        // created on first use.
        File zipDir = new File("/data/user/0/" + MainActivity.mainActivity.getPackageName() + "/TrashApp/");
        ItemAction actionRecent = new ItemAction();
        actionRecent.setName("Download: " + request.getParameter("name"));
        Calendar cal = Calendar.getInstance();
        actionRecent.setTime(Converter.format.format(cal.getTime()));
        actionRecent.setIcon(R.drawable.ic_download);
        Converter.actions.add(actionRecent);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);

        boolean ready = zipDir.exists() || zipDir.mkdir();
        File file = null;
        if (ready) {
            String baseUrl = zipDir.getPath() + File.separator;
            if (storage.getFile(path).isDirectory()) {
                // Spaces are removed from the name, so "My Photos" becomes "MyPhotos". The file
                // served is expected at that path plus ".zip".
                String nameFolder = request.getParameter("name").replaceAll(" ", "");
                Converter.zipFolder(path, baseUrl + nameFolder);
                file = new File(baseUrl + nameFolder + ".zip");
            } else {
                file = new File(path);
            }
        }
        return new FileBody(file);
    }

    public String upload(MultipartFile multipartFile) throws IOException {
        // Only the last segment of the client's filename is kept, so "a/b/c.txt" is written as
        // c.txt inside openFolder.
        File file = new File(openFolder, new File(multipartFile.getFilename()).getName());
        File folder = new File(openFolder);
        Log.d(TAG, "upload: " + openFolder);

        multipartFile.transferTo(file);

        ItemAction actionRecent = new ItemAction();
        actionRecent.setName("Upload: " + multipartFile.getFilename() + " into " + folder.getName());
        Calendar cal = Calendar.getInstance();
        actionRecent.setTime(Converter.format.format(cal.getTime()));
        actionRecent.setIcon(R.drawable.ac_upload);
        Converter.actions.add(actionRecent);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("array", Converter.actions);
        intent.setAction("action");
        App.getApp().sendBroadcast(intent);
        return "redirect:/explorer";
    }


    /**
     * Copies nothing by itself. A second call replaces the remembered path.
     */
    public void copy(HttpRequest request) {
        Log.d(TAG, "copy: " + request.getParameter("path"));
        pathCopy = request.getParameter("path");
        mCopy = true;
    }

    /**
     * Copies the remembered item into openFolder under a "Copy - " prefix, so "/sdcard/a.txt"
     * pasted while "/sdcard/Docs" is open goes to "/sdcard/Docs/Copy - a.txt". Folders are copied
     * recursively by Commons IO and files by the storage helper.
     */
    public void paste(HttpResponse response) {
        storage = new Storage(App.getApp());

        // Without a prior copy nothing is copied and no body is set.
        if (pathCopy != null) {
            File source = new File(pathCopy);
            ItemAction actionRecent = new ItemAction();

            if (source.isDirectory()) {
                try {
                    FileUtils.copyDirectory(source, new File(openFolder + File.separator + "Copy - " + storage.getFile(pathCopy).getName()));
                    response.setBody(new StringBody("Copied"));
                    actionRecent.setName("Copied: " + storage.getFile(pathCopy).getName() + " into " + storage.getFile(openFolder).getName());
                } catch (IOException e) {
                    response.setBody(new StringBody("Failed" + e));
                }
            } else {
                String dest = openFolder + File.separator + "Copy - " + storage.getFile(pathCopy).getName();
                if (storage.copy(pathCopy, dest)) {
                    response.setBody(new StringBody("Copied"));
                    actionRecent.setName("Copied: " + storage.getFile(pathCopy).getName() + " into " + storage.getFile(openFolder).getName());
                } else {
                    response.setBody(new StringBody("Failed"));
                }
            }
            // A name is set only on success, so a failed copy is neither logged nor broadcast.
            if (actionRecent.getName() != null) {
                Calendar cal = Calendar.getInstance();
                actionRecent.setTime(Converter.format.format(cal.getTime()));
                actionRecent.setIcon(R.drawable.ac_copy);
                Converter.actions.add(actionRecent);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("array", Converter.actions);
                intent.setAction("action");
                App.getApp().sendBroadcast(intent);
            }
        }
        // This is cleared even after a failure, so each copy allows at most one paste attempt.
        pathCopy = null;
    }
}
