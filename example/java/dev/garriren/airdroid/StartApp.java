package dev.garriren.airdroid;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.design.widget.NavigationView;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.host.Phone;

/**
 * The app's start under Robolectric, its host: the launcher opens SplashScreenActivity, the user
 * grants the permissions, the splash time passes, and the screen that shows is printed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Phone.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        RecyclerView home = main.findViewById(R.id.rcvHome);
        for (int i = 0; i < home.getChildCount(); i++) {
            TextView name = home.getChildAt(i).findViewById(R.id.tvName);
            System.out.println("  home: " + name.getText());
        }
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  drawer: " + drawer.getItem(i).getTitle());
        }
    }
}
