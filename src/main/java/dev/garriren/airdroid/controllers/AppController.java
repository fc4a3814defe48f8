/*
 * Handles the app page. index returns the page path. upload saves a posted APK into the public
 * Downloads folder and opens the system installer on it through a FileProvider URI. It then
 * records an "Install" entry in the shared Converter.actions list and broadcasts the whole list
 * with action "action" under the extra "array". Both methods return strings that the handlers wrap
 * as views, so an upload ends in a redirect to "/app".
 */
package dev.garriren.airdroid.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.R;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemAction;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AppController {
    public String upload(MultipartFile apkFile, HttpRequest request) throws IOException {
        // Keep only the bare file name so the upload stays inside Downloads.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(apkFile.getFilename()).getName());
        apkFile.transferTo(file);
        // The authority must match a FileProvider declared for this package with the ".provider"
        // suffix, or the content URI cannot be built for the saved file.
        final Uri uri = FileProvider.getUriForFile(App.getApp(), App.getApp().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // setFlags replaces any earlier flags. NEW_TASK is required because the activity starts
        // from the application context rather than from an activity. The read grant added below
        // lets the installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        App.getApp().startActivity(intent);
        ItemAction itemAction = new ItemAction();
        itemAction.setName("Install: " + apkFile.getFilename());
        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));
        itemAction.setIcon(R.drawable.ic_download);
        Converter.actions.add(itemAction);
        Intent intentBroadCast = new Intent();
        intentBroadCast.putParcelableArrayListExtra("array", Converter.actions);
        intentBroadCast.setAction("action");
        App.getApp().sendBroadcast(intentBroadCast);
        return "redirect:/app";
    }

    public String index() {
        return "/app";
    }
}
