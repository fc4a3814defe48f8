/*
 * Backs the application page. listApplication reports launcher apps as JSON, getThumbnail serves a
 * bundled PNG image, sendRequest opens the system uninstall dialog and logs it, and index names
 * the page view. listApplication works in two passes: it first builds one record per resolved
 * activity, then copies only the records with a known install time that differs from
 * excludedInstallTime. sendRequest fills Converter.CONTENT and Converter.actions before
 * MainActivity.mainActivity launches the dialog. The dialog's result returns to that activity
 * under UNINSTALL_REQUEST_CODE.
 */
package dev.garriren.airdroid.controllers;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.ResponseBody;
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
import java.util.Date;
import java.util.List;

public class ApplicationController {
    public static final int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Install-time string, in epoch milliseconds, whose apps listApplication leaves out of its
     * result.
     */
    String excludedInstallTime = "1230739200000";

    /**
     * Record that Gson serializes into the JSON list. size holds whole megabytes as text, date
     * holds the formatted first-install time, and installTime holds the raw millisecond value.
     */
    class PackageApp {
        String size;
        String name;
        String date;
        // Serialized under the key "a" in the JSON sent to the web client.
        @SerializedName("a")
        String installTime;
        String packageName;
        byte[] icon;
    }

    public ResponseBody listApplication() {
        final PackageManager pm = App.getApp().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // queryIntentActivities returns one entry per launcher activity, so an app with two
        // launcher activities yields two records.
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        List<PackageApp> listPackage = new ArrayList<>();
        // The pattern's leading space appears at the start of every formatted date.
        SimpleDateFormat format = new SimpleDateFormat(" HH:mm:ss MM-dd-yyyy");
        for (ResolveInfo app : infos) {
            PackageApp packageApp = new PackageApp();
            packageApp.name = app.activityInfo.applicationInfo.loadLabel(pm).toString();
            packageApp.packageName = app.activityInfo.applicationInfo.packageName;
            ApplicationInfo applicationInfo = null;
            File file = null;
            try {
                applicationInfo = pm.getApplicationInfo(app.activityInfo.applicationInfo.packageName, 0);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                // publicSourceDir is the APK path whose length gives the size. A failed lookup
                // leaves file null and size unset.
                file = new File(applicationInfo.publicSourceDir);
            }
            if (file!=null){
                // Integer division truncates. A 5,500,000-byte APK gives 5371 KB, then 5, so "5
                // Mb". Any APK under 1 MiB shows "0 Mb".
                packageApp.size = file.length() / 1024 / 1024 + " Mb";
            }
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(app.activityInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                packageApp.date = format.format(new Date(packageInfo.firstInstallTime));
                // When getPackageInfo fails, date and installTime stay null, and the filter below
                // drops that record.
                packageApp.installTime = String.valueOf(packageInfo.firstInstallTime);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            listPackage.add(packageApp);
        }
        List<PackageApp> list = new ArrayList<>();
        int n = listPackage.size();
        for (int i = 0; i < n; i++) {
            // The null check comes first, so equals never runs on a missing time.
            if (listPackage.get(i).installTime != null && !listPackage.get(i).installTime.equals(excludedInstallTime)) {
                PackageApp packageApp = new PackageApp();
                packageApp.date = listPackage.get(i).date;
                packageApp.name = listPackage.get(i).name;
                packageApp.packageName = listPackage.get(i).packageName;
                packageApp.size = listPackage.get(i).size;
                packageApp.installTime = listPackage.get(i).installTime;
                packageApp.icon = listPackage.get(i).icon;
                list.add(packageApp);
            }
        }
        return new JsonBody(new Gson().toJson(list));
    }

    public ResponseBody getThumbnail() {
        Bitmap bitmap = ((BitmapDrawable) App.getApp().getResources().getDrawable(R.drawable.home_app)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, stream);
        final byte[] byteArray = stream.toByteArray();
        // The image is encoded once up front, so contentLength can report the exact byte count
        // before writeTo sends the same array.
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

    public void sendRequest(HttpRequest request) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        // The package name arrives as a request parameter. It forms the "package:" URI that the
        // uninstall intent targets.
        intent.setData(Uri.parse("package:" + request.getParameter("packageName")));
        // EXTRA_RETURN_RESULT asks the uninstaller to report its outcome back to the activity that
        // started it.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // The package name is stored in the shared field before the dialog opens, so it is already
        // set when any result comes back.
        Converter.CONTENT = request.getParameter("packageName");
        ItemAction itemAction = new ItemAction();
        Calendar calendar = Calendar.getInstance();
        itemAction.setTime(Converter.format.format(calendar.getTime()));
        itemAction.setName("Uninstall: " + request.getParameter("packageName"));
        itemAction.setIcon(R.drawable.ic_delte);
        // The action is logged when the dialog is launched, before the user confirms or cancels.
        Converter.actions.add(itemAction);
        // The launch goes through the static MainActivity instance because startActivityForResult
        // needs an activity to receive the result.
        MainActivity.mainActivity.startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
    }

    public String index() {
        return "/application";
    }
}
