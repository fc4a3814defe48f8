package dev.garriren.airdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.activities.SplashScreenActivity;
import dev.garriren.airdroid.helper.DatabaseHelper;
import dev.garriren.airdroid.host.Phone;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithSevenCategoriesAndDrawer() throws Exception {
        MainActivity main = Phone.launch();

        RecyclerView home = main.findViewById(R.id.rcvHome);
        String[] names = {"Apps", "Photos", "Videos", "Music", "Documents", "File Explorer", "Recycle Bin"};
        assertEquals(names.length, home.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) home.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals(5, drawer.size());
        assertEquals("Recycle bin", drawer.findItem(R.id.nav_recycle).getTitle().toString());
    }

    @Test
    public void splashStaysUntilPermissionsAreGranted() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Phone.wait(Duration.ofSeconds(5));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Denied with "don't ask again": the splash asks no more.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int denied = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(1, asked, new int[]{denied, denied, denied});
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aMissingBundledDatabaseOpensAnEmptyOne() {
        SQLiteDatabase db = DatabaseHelper.loadDatabase("missing.db", RuntimeEnvironment.getApplication());
        assertTrue(db.isOpen());
        db.close();
    }
}
