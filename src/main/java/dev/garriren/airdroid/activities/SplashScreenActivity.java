/*
 * Shows a splash image, then opens MainActivity behind a full-screen ad once storage and location
 * permissions are all granted. requestPermission is both the first check and the re-check after
 * each permission result. When all three are held it posts a 4-second delay before leaving;
 * otherwise it asks for them. onDestroy removes the pending runnable, so a closed splash does not
 * open the main screen.
 */
package dev.garriren.airdroid.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.ads.MobileAdsControl;

public class SplashScreenActivity extends AppCompatActivity {

    private ImageView img;
    private Runnable runnable;
    /**
     * Created with the activity, so the delayed runnable is posted to the thread that created it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        img = findViewById(R.id.img);

        Glide.with(this).load(R.drawable.splash).into(img);

        MobileAdsControl.addInterAds(this);
        MobileAdsControl.removeOnLoad();

        requestPermission();
    }


    private void requestPermission(){
        // Only when all three permissions are held does the delayed start happen.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("appdebug", "run: " );
                    openMainActivity();
                }
            };
            // 4000 ms is the minimum splash time; MainActivity opens only after the ad callback
            // that follows.
            handler.postDelayed(runnable, 4000);
        } else {
            // Request code 1; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Log.e("appdebug", "pe: " );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,  @NonNull  String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks again on every result. A denial leads straight to another request, so the splash
        // moves on only when all three are granted; after "don't ask again" it asks no more.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) return;
        }
        requestPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // runnable is null if the delay was never posted.
        handler.removeCallbacks(runnable);
    }

    private void openMainActivity(){
        // MainActivity starts only from inside the ad callback. finish() removes the splash, so
        // Back from the main screen does not return to it.
        MobileAdsControl.addFullScreenAdsClick((adType, action) -> {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        });
    }
}
