/*
 * Lists the launcher activities that the package manager reports, on a background thread, turning
 * each into an ItemStorage with label, package name, data directory, icon, APK size text and
 * formatted first-install time. Each kept item goes to the OnLoadSuccess listener through
 * publishProgress as soon as it is built. After the scan, getApp builds listAdsNative from listApp
 * with "ads" placeholders, and onPostExecute hands that list to the listener on the UI thread.
 * With a null listener nothing is reported. After a cancel, AsyncTask calls onCancelled instead of
 * onPostExecute, so the built list is not delivered.
 */
package dev.garriren.airdroid.asynctasks;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplicationAsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    public static final String TAG = "cuong";
    // Apps whose first install time equals this value are left out of the list
    private String skippedInstallTime = "1230739200000";
    private OnLoadSuccess onLoadSuccess;
    /**
     * Apps that passed the install-time filter, in the order queryIntentActivities returned them.
     */
    private ArrayList<ItemStorage> listApp = new ArrayList<>();
    /**
     * listApp with placeholders mixed in; cleared and rebuilt at the end of each getApp run, and
     * this same list object is handed to the listener.
     */
    private ArrayList<ItemStorage> listAdsNative = new ArrayList<>();
    private ArrayList<ItemStorage> appListNew = new ArrayList<>();

    public ApplicationAsyncTask(OnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        getApp();
        return null;
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            // publishProgress is only ever called with one item here, so only values[0] is
            // forwarded.
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(listAdsNative);
        }
    }

    private void getApp() {
        final PackageManager pm = App.getApp().getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One ResolveInfo comes back per launcher activity, so an app with two launcher activities
        // yields two items.
        final List<ResolveInfo> pkgAppsList = App.getApp().getPackageManager().queryIntentActivities(mainIntent, 0);

        // The pattern ends in a space, so every formatted install time carries a trailing space.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss ");
        for (ResolveInfo info : pkgAppsList) {
            ItemStorage item = new ItemStorage();
            item.setName(info.activityInfo.applicationInfo.loadLabel(pm).toString());
            item.setCheck(10);
            item.setUri(info.activityInfo.applicationInfo.packageName);
            item.setAlbumID(info.activityInfo.applicationInfo.dataDir);

            ApplicationInfo applicationInfo = null;
            // When the lookup fails the item gets no size text.
            try {
                // Looks the package up again to reach publicSourceDir, the path of the installed
                // APK.
                applicationInfo = pm.getApplicationInfo(info.activityInfo.applicationInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            File apkFile = null;
            if (applicationInfo != null) {
                apkFile = new File(applicationInfo.publicSourceDir);
            }
            if (apkFile != null) {
                // Integer division truncates twice: a 5,500,000-byte APK gives 5371 then 5, so "5
                // Mb", and anything under 1 MiB shows "0 Mb". The size text is stored through
                // setDate.
                long size = apkFile.length() / 1024 / 1024;
                item.setDate(size + " Mb");
            }
            item.setIconApp(info.activityInfo.applicationInfo.loadIcon(pm));
            try {
                PackageInfo packageInfo = pm.getPackageInfo(info.activityInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                // The install time is stored through setSize, the counterpart of the size text
                // stored through setDate above.
                item.setSize(dateFormat.format(new Date(packageInfo.firstInstallTime)));
                // The millisecond value is compared as its decimal string.
                if (!(packageInfo.firstInstallTime + "").equals(skippedInstallTime)) {
                    // The item is reported before it joins listApp, so the listener sees it as
                    // soon as it passes the filter.
                    publishProgress(item);
                    listApp.add(item);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // When getPackageInfo fails, the item is neither reported nor listed.
                e.printStackTrace();
            }
            // Checked once per app, so a cancel stops the scan after the current one.
            if (isCancelled()) break;
        }

        // An "ads" entry goes in after every fifth app and one more at the head: 5 apps
        // give [ads, a1..a5, ads], and no apps give a single "ads" entry.
        listAdsNative.clear();
        int t = 0;
        for (ItemStorage i : listApp) {
            t++;
            listAdsNative.add(i);
            if (t % 5 == 0) listAdsNative.add(new ItemStorage("ads"));
        }
        // The head entry is inserted after the loop, so the every-fifth count starts from the
        // first real app.
        listAdsNative.add(0, new ItemStorage("ads"));
    }
}
