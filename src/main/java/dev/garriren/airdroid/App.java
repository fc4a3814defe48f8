package dev.garriren.airdroid;

import android.app.Application;

/**
 * The application object. Code without a Context at hand (controllers, async tasks) reaches it
 * through getApp().
 */
public class App extends Application {

    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static App getApp() {
        return app;
    }
}
