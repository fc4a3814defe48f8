/*
 * Stand-in for apps the user installed on the phone: two launchable packages in Robolectric's
 * package manager, each with its APK file (of a plain size) and the time of its install.
 */
package dev.garriren.airdroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstalledApps {

    public static void install(Application app) throws IOException {
        String[][] apps = {{"org.example.notes", "Notes", "3"}, {"org.example.weather", "Weather", "12"}};
        for (String[] each : apps) {
            File apk = new File(app.getCacheDir(), "app/" + each[0] + "/base.apk");
            apk.getParentFile().mkdirs();
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                // Only the length is set: "3" gives 3145728 bytes (3 × 1024 × 1024), and unlike a
                // real APK the file holds no app.
                file.setLength(Long.parseLong(each[2]) * 1024 * 1024);
            }
            PackageInfo info = new PackageInfo();
            info.packageName = each[0];
            // Both times take the file's write time, so no app looks updated.
            info.firstInstallTime = apk.lastModified();
            info.lastUpdateTime = apk.lastModified();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = each[0];
            info.applicationInfo.processName = each[0];
            info.applicationInfo.nonLocalizedLabel = each[1];
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName launcher = new ComponentName(each[0], each[0] + ".MainActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
    }
}
