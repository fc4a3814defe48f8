/*
 * The host's part of a phone under Robolectric, for the start and the tests (never the app's
 * code): the permissions a user grants at the prompt, what the installed APK gives the app, and
 * the launcher starting SplashScreenActivity and the activities that it starts in turn.
 */
package dev.garriren.airdroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.apache.commons.io.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.activities.SplashScreenActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class Phone {

    /**
     * Grants the permissions and gives the app its APK path, as an installed app has them.
     */
    public static void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The app's data folder by the path a phone gives it, new for each run.
        File data = new File("/data/user/0/" + app.getPackageName());
        FileUtils.deleteDirectory(data);
        data.mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        File apk = new File(app.getCacheDir(), "base.apk");
        apk.createNewFile();
        ApplicationInfo info = app.getApplicationInfo();
        info.sourceDir = apk.getPath();
        info.publicSourceDir = apk.getPath();
        // The public folders (Download, Music, ...) lie in the storage root, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        clearFileProviderRoots();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        MediaCodecs.scan(Environment.getExternalStorageDirectory());
        InstalledApps.install(app);
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which under Robolectric outlives
     * the test whose storage they name; a phone's process starts without it.
     */
    private static void clearFileProviderRoots() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the folder's contents onto the phone's external storage.
     */
    public static void putFiles(File folder) throws IOException {
        FileUtils.copyDirectory(folder, Environment.getExternalStorageDirectory());
        MediaCodecs.scan(Environment.getExternalStorageDirectory());
    }

    /**
     * Runs the main thread until the background tasks (AsyncTask) are done and what they hand on
     * has run, 10 s at most.
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && (i == 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
            wait(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's queue for the given time, as it passes on a phone.
     */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Starts the activity that the given one started last, as the system does.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps the launcher icon and waits out the splash: the home screen that comes up.
     */
    public static MainActivity launch() throws IOException {
        setUp();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        wait(Duration.ofSeconds(4));
        return follow(splash, MainActivity.class);
    }
}
