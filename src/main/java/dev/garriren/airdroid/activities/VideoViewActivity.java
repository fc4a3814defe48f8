/*
 * Plays one video whose path and title arrive as the "uri" and "name" intent extras, using a
 * JzvdStd player with a thumbnail made from the same path. The lifecycle methods pause, resume and
 * release the player through Jzvd's static calls.
 */
package dev.garriren.airdroid.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import dev.garriren.airdroid.R;

public class VideoViewActivity extends AppCompatActivity {

    private JzvdStd video;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_video);

        video = findViewById(R.id.videoView);

        Intent intent = getIntent();

        video.setUp(intent.getStringExtra("uri"),intent.getStringExtra("name"));
        // ThumbnailUtils returns null when no frame can be read from the path, which leaves the
        // thumbnail view empty.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(intent.getStringExtra("uri"), MediaStore.Images.Thumbnails.MINI_KIND);
        video.thumbImageView.setImageBitmap(bitmap);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with goOnPlayOnPause in onPause, so playback resumes when the activity returns.
        Jzvd.goOnPlayOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player when the activity is destroyed.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }
}
