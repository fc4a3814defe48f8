/*
 * Finds office and e-book files under external storage, serves them as downloads, deletes them and
 * returns a PNG icon chosen by file name. Listing walks the storage tree recursively and gathers
 * matches into the documents list. It then copies each match into listedDocuments and serialises
 * that list to JSON with Gson. Download and delete accept only paths that resolve inside the
 * storage root. Both record an ItemAction in Converter.actions and broadcast the whole list under
 * the action string "action".
 */
package dev.garriren.airdroid.controllers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.Calendar;

public class DocumentController {
    /**
     * Accumulator filled by documentList across its recursive calls. Only listDocument clears it,
     * so calling documentList directly appends to whatever an earlier scan left.
     */
    ArrayList<Document> documents = new ArrayList<>();
    ArrayList<Document> listedDocuments = new ArrayList<>();


    /**
     * Synchronized because both lists are fields of the one controller that all document handlers
     * share, and a concurrent scan would clear them or add to them in the middle of a walk.
     */
    public synchronized ResponseBody listDocument() {
        listedDocuments.clear();
        documents.clear();
        for (Document document : documentList(Environment.getExternalStorageDirectory())) {
            Document copy = new Document();
            copy.name = document.name;
            copy.folder = document.folder;
            copy.uri = document.uri;
            listedDocuments.add(copy);
        }
        return new JsonBody(new Gson().toJson(listedDocuments));
    }

    @SuppressLint("LogNotTimber")
    public ArrayList<Document> documentList(File dir) {
        // listFiles returns null when dir is not a readable directory; nothing is added then, and
        // the list comes back unchanged.
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    // The call returns the same documents field, so dropping the result is
                    // harmless; matches from subfolders still land in the list.
                    documentList(listFile[i]);
                } else {
                    // The suffix match is case-sensitive, so report.PDF is not listed.
                    if (listFile[i].getName().endsWith(".pdf") ||
                            listFile[i].getName().endsWith(".doc") ||
                            listFile[i].getName().endsWith(".docx") ||
                            listFile[i].getName().endsWith(".xlsx") ||
                            listFile[i].getName().endsWith(".epub")) {
                        Document document = new Document();
                        // With a parent of /storage/emulated/0/Download/work, the five-way split
                        // gives "", storage, emulated, 0 and Download/work, so folder becomes
                        // Download/work. The parent /storage/emulated/0 yields only four pieces,
                        // which gives an empty folder.
                        String s[] = listFile[i].getParent().split("/", 5);
                        document.name = listFile[i].getName();
                        // files directly in the storage root have no folder segment
                        document.folder = s.length > 4 ? s[4] : "";
                        document.uri = listFile[i].getPath();
                        documents.add(document);
                    }
                }
            }
        }
        return documents;
    }

    /**
     * The action is recorded and broadcast before the path check, so a rejected uri still appears
     * in the list. The rejection then reaches the caller as an IllegalArgumentException.
     */
    public FileBody download(HttpRequest httpRequest, String uri, String name) {

        ItemAction itemAction = new ItemAction();
        itemAction.setName("Download: " + httpRequest.getParameter("name"));
        // lay gio phut
        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));

        itemAction.setIcon(R.drawable.ic_download);
        // The entry is appended to Converter.actions, and the intent carries that entire list, not
        // just the new entry.
        Converter.actions.add(itemAction);
        Intent i = new Intent();
        i.putParcelableArrayListExtra("array", Converter.actions);
        i.setAction("action");
        App.getApp().sendBroadcast(i);


        if (!isInStorage(uri)) {
            throw new IllegalArgumentException("uri");
        }
        File file = new File(uri);
        return new FileBody(file);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison, so
     * /storage/emulated/0/../1/a.pdf becomes /storage/emulated/1/a.pdf and fails the prefix test.
     * Appending the separator rejects the root itself and siblings such as /storage/emulated/0x. A
     * null path or an IOException also gives false.
     */
    private static boolean isInStorage(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A missing or out-of-storage uri returns silently with nothing recorded. Otherwise the action
     * is recorded whether or not delete actually removed the file.
     */
    public void deleteDocument(HttpRequest httpRequest) {
        String uri = httpRequest.getParameter("uri");
        if (!isInStorage(uri)) {
            return;
        }
        File file = new File(uri);
        file.delete();

        ItemAction itemAction = new ItemAction();
        itemAction.setName("Delete: " + httpRequest.getParameter("name"));
        // lay gio phut
        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));

        itemAction.setIcon(R.drawable.ic_delte);
        Converter.actions.add(itemAction);


        Intent i = new Intent();
        i.putParcelableArrayListExtra("array", Converter.actions);
        i.setAction("action");
        App.getApp().sendBroadcast(i);
    }


    public ResponseBody getThumbnail(HttpRequest httpRequest) {
        Drawable drawable;

        // "" + null gives the text "null", so a request without a name falls through to the
        // generic file icon instead of throwing.
        if (("" + httpRequest.getParameter("name")).toLowerCase().endsWith(".doc")
                || ("" + httpRequest.getParameter("name")).endsWith(".docx")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.docx);
        } else if (("" + httpRequest.getParameter("name")).toLowerCase().endsWith(".xlsx")
                || ("" + httpRequest.getParameter("name")).toLowerCase().endsWith("xls")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.excel);
        } else if (("" + httpRequest.getParameter("name")).toLowerCase().endsWith(".pdf")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.pdf);
        } else if (("" + httpRequest.getParameter("name")).toLowerCase().endsWith(".pptx")
                || ("" + httpRequest.getParameter("name")).toLowerCase().endsWith("ppt")) {
            drawable = App.getApp().getResources().getDrawable(R.drawable.pptx);
        } else {
            drawable = App.getApp().getResources().getDrawable(R.drawable.file);
        }

        // The cast holds only while the chosen drawable resource is a bitmap image; a vector or
        // shape drawable would throw a ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 50 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
        final byte[] byteArray = stream.toByteArray();
        // Encoding up front lets contentLength report the exact byte count before writeTo sends
        // the same array.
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
     * Returns only a path string, which the index handler wraps in its view.
     */
    public String index() {
        return "/document";
    }

    /**
     * Gson serialises these three fields by name, so renaming one changes the JSON keys that the
     * listing returns.
     */
    class Document {
        String folder;
        String name;
        String uri;

    }
}
