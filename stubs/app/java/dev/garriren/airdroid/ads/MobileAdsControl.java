package dev.garriren.airdroid.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is loaded or shown and every call
 * returns at once.
 * <p>
 * addFullScreenAdsClick runs its callback at once with NO_AD, as the real control does when no
 * full-screen ad is ready, so navigation goes on. The native-ad calls answer NO_AD (action 3) at
 * once too: MainActivity re-broadcasts action 1 (an ad event) as "1" and takes action 3 on the big
 * ad to mean that no ad fills the player, which then shows the song's art instead. Action 1 is
 * never sent, since no ad is ever shown.
 */
public class MobileAdsControl {

    public static final int NO_AD = 3;

    public interface OnAdsListener {
        void onAds(int adType, int action);
    }

    public static void addBannerAds(Activity activity) {
    }

    public static void addInterAds(Activity activity) {
    }

    public static void removeOnLoad() {
    }

    public static void addFullScreenAdsClick(OnAdsListener listener) {
        listener.onAds(0, NO_AD);
    }

    public static void addNativeAdsSmall(View view, OnAdsListener listener) {
        listener.onAds(1, NO_AD);
    }

    public static void showNativeAdsStorage(View view, OnAdsListener listener) {
        listener.onAds(2, NO_AD);
    }

    public static void showNativeAdsBig(View view, OnAdsListener listener) {
        listener.onAds(3, NO_AD);
    }
}
