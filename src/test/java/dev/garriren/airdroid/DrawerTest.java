/*
 * Robolectric tests of the navigation drawer, each starting the app through Phone.launch. select
 * opens the drawer with its button and runs a menu item by id, with Phone.wait after each of the
 * two steps. The first test checks that Home and Recycle Bin close the drawer and that Rate and
 * Share start view and send intents. The other two cover file transfer: without location
 * permission it requests permission and shows no screen, and without storage permission no server
 * address is ever set.
 */
package dev.garriren.airdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.fragments.FragmentFileTransferAction;
import dev.garriren.airdroid.fragments.FragmentRecycleBin;
import dev.garriren.airdroid.host.Phone;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Opens the drawer with its button and taps the item. */
    private static void select(MainActivity main, int item) {
        // The drawer is opened through its button, as a user would, not through DrawerLayout
        // directly.
        main.findViewById(R.id.imgNav).performClick();
        Phone.wait(Duration.ofSeconds(1));
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        Phone.wait(Duration.ofSeconds(1));
    }

    @Test
    public void drawerGoesHomeOpensTheBinRatesAndShares() throws Exception {
        MainActivity main = Phone.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer);

        // Home closes the drawer and keeps the activity open.
        select(main, R.id.nav_home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        select(main, R.id.nav_recycle);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Finds the bin by its class name tag, so the screen must be added under that tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentRecycleBin.class.getName()));

        select(main, R.id.nav_rate);
        // getNextStartedActivity takes the oldest started intent not yet read, so each check reads
        // the intent its own menu item started.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.airglobal.air.file", rate.getDataString());

        select(main, R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.airglobal.air.file",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fileTransferAsksForLocationFirst() throws Exception {
        MainActivity main = Phone.launch();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String tag = FragmentFileTransferAction.class.getName();

        select(main, R.id.nav_file);
        // The denied permission turns into a permission request, which the shadow records as a
        // started activity, and no transfer screen is added.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, the same item now adds the transfer screen.
        select(main, R.id.nav_file);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tag));
        // The screen starts the server: wait for its answer, then stop it with the screen's Stop.
        for (int i = 0; i < 100 && main.IP_CONNECTION == null; i++) {
            // Real sleeps alternate with Phone.wait so the server start report can arrive. The
            // loop stops after 100 rounds even if IP_CONNECTION is still null.
            Thread.sleep(50);
            Phone.wait(Duration.ofMillis(100));
        }
        // The screen's Stop button is expected to remove the transfer screen.
        main.findViewById(R.id.btn_stop).performClick();
        Phone.wait(Duration.ofSeconds(1));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void fileTransferWaitsForStorageAccess() throws Exception {
        MainActivity main = Phone.launch();
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        select(main, R.id.nav_file);
        // Twenty rounds give a start report time to arrive if one were sent.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Phone.wait(Duration.ofMillis(100));
        }
        // Stops whatever was started before the assertions are checked.
        main.onServerStop();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // A null address shows the server never reported a start.
        assertNull(main.IP_CONNECTION);
    }
}
