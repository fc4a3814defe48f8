package dev.garriren.airdroid;

import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.design.widget.NavigationView;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.host.Phone;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The app's start under Robolectric, its host: the launcher opens SplashScreenActivity, the user
 * grants the permissions, the splash time passes, and the screen that shows is printed.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Settings: -Dphone.files=FOLDER copies the folder onto the phone's storage first;
 * -Dopen=Photos,Music taps those home categories in turn and prints what each lists;
 * -Dserve=SECONDS taps the start-server button and keeps the web server running that long.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String files = System.getProperty("phone.files");
        if (files != null) {
            Phone.putFiles(new File(files));
        }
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
        for (String name : System.getProperty("open", "").split(",")) {
            if (!name.isEmpty()) {
                open(main, name);
            }
        }
        String serve = System.getProperty("serve");
        if (serve != null) {
            serve(main, Integer.parseInt(serve));
        }
    }

    /**
     * Taps the start-server button, as a user does, and runs the phone for that many seconds while
     * a browser on this machine uses the server; then prints the transfer screen's action list.
     */
    private void serve(MainActivity main, int seconds) throws InterruptedException {
        main.findViewById(R.id.btn_start_server).performClick();
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            Phone.wait(Duration.ofMillis(100));
            Thread.sleep(100);
            if (i == 20) {
                System.out.println("Screen: file transfer, showing " + ((TextView) main.findViewById(R.id.tvURL)).getText());
                System.out.println("  open http://127.0.0.1:8080/ in a browser on this machine (for " + seconds + " s)");
            }
        }
        System.out.println("  actions:");
        printRows(main.findViewById(R.id.rcvRequest));
        main.onServerStop();
    }

    /**
     * Taps the home grid's category of that name, as a user does, and prints the screen's rows.
     */
    private void open(MainActivity main, String name) throws InterruptedException {
        RecyclerView home = main.findViewById(R.id.rcvHome);
        for (int i = 0; i < home.getChildCount(); i++) {
            View item = home.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                item.performClick();
            }
        }
        Phone.wait(Duration.ofSeconds(2));
        Phone.settle();
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        View screen = fragments.isEmpty() ? main.getWindow().getDecorView() : fragments.get(fragments.size() - 1).getView();
        System.out.println("Screen: " + name);
        printRows(screen);
    }

    private void printRows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + texts(list.getChildAt(i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
