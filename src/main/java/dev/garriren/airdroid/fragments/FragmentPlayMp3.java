/*
 * Plays a list of audio items with one MediaPlayer. The caller passes the list, the start index
 * and a display mode through the setters before the view is created. onViewCreated then starts
 * that track and wires the buttons, the seek bar and completion handling. playMusic is the single
 * path that resets, loads and starts a track. Next, previous and completion move position with
 * wrap-around, or replay the same index or pick a random one when repeat or shuffle is on. A
 * Handler reposts mUpdateTimeTask every 100 ms to show position and duration in seconds, and
 * onDestroy stops that loop and releases the player.
 */
package dev.garriren.airdroid.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class FragmentPlayMp3 extends BaseFragment {
    private MediaPlayer mediaPlayer;
    private ImageView btnPrevious;
    private ImageView btnNext;
    private ImageView btnPlay;
    private ImageView btnRepeat;
    private ImageView btnShuffle;
    private ImageView btnBack;
    private TextView tvNameMusic, tvTimeDuration, tvTimeRunning;
    private SeekBar progressBar;
    private ImageView imgIcon;
    private ArrayList<ItemStorage> songArrayList;
    /**
     * Index into songArrayList of the current track. nextSong, previousSong and the completion
     * listener keep it in 0..size-1.
     */
    private int position;
    /**
     * Display mode from the caller; in init only the value 3 shows imgIcon.
     */
    private int isCheck;
    /**
     * Repeat and shuffle exclude each other: switching one on clears the other.
     */
    private boolean isRepeat = false;
    private boolean isShuffle = false;
    private FrameLayout frameLayout;
    /**
     * Bound to the looper of the thread that creates the fragment, and it schedules every run of
     * mUpdateTimeTask.
     */
    private Handler mHandler = new Handler();

    public static FragmentPlayMp3 newInstance() {
        Bundle args = new Bundle();
        FragmentPlayMp3 fragmentPlayMp3 = new FragmentPlayMp3();
        fragmentPlayMp3.setArguments(args);
        return fragmentPlayMp3;
    }

    /**
     * Must be set before the view is created. init and playMusic index into this list at once, so
     * a null or empty list throws there.
     */
    public void setItemStorageArrayList(ArrayList<ItemStorage> itemStorageArrayList) {
        songArrayList = itemStorageArrayList;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because playMusic uses the player and the views it creates.
        init();
        playMusic(position);
        setAction();
        setProgressBar();
        setCompletion();
        setNativeAds(mainActivity.getNativeAdsBig());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_playing_mp3;
    }

    private void init() {
        frameLayout = view.findViewById(R.id.frameNull);
        mediaPlayer = new MediaPlayer();
        tvNameMusic = view.findViewById(R.id.tvNameSong);
        tvTimeDuration = view.findViewById(R.id.tvTimeDuration);
        tvTimeRunning = view.findViewById(R.id.tvTimeRunning);
        progressBar = view.findViewById(R.id.progressMp3);
        btnNext = view.findViewById(R.id.btnNextMp3);
        btnPlay = view.findViewById(R.id.btnPlayMp3);
        btnPrevious = view.findViewById(R.id.btnBackMp3);
        btnRepeat = view.findViewById(R.id.btnRepeat);
        btnShuffle = view.findViewById(R.id.btnShuffle);
        btnBack = view.findViewById(R.id.imgBack);
        imgIcon = view.findViewById(R.id.imgIcon);
        tvNameMusic.setHorizontallyScrolling(true);
        tvNameMusic.setSelected(true);
        tvNameMusic.requestLayout();
        // In mode 3, items whose check is 9 load their thumbnail through Glide, and all others
        // show the generic mp3 icon.
        if (isCheck == 3) {
            imgIcon.setVisibility(View.VISIBLE);
            if (songArrayList.get(position).getCheck() == 9) {
                Glide.with(mainActivity).load(songArrayList.get(position).getThumbnail()).into(imgIcon);
            } else {
                Glide.with(mainActivity).load(R.drawable.ic_mp3s_icon).into(imgIcon);
            }
        }
    }

    /**
     * Replaces whatever is in the ad slot with the given view. Any exception while doing so is
     * ignored.
     */
    public void setNativeAds(View view) {
        if (frameLayout != null) {
            try {
                frameLayout.removeAllViews();
                frameLayout.addView(view);
                frameLayout.requestLayout();
            } catch (Exception e) {
            }
        }
    }

    private void setAction() {
        btnPlay.setOnClickListener(view -> {
            if (mediaPlayer.isPlaying()) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    btnPlay.setImageResource(R.drawable.ic_play_mp3);
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    btnPlay.setImageResource(R.drawable.ic_pause_mp3);
                }
            }
        });
        btnNext.setOnClickListener(view -> {
            nextSong();
        });
        btnPrevious.setOnClickListener(view -> {
            previousSong();
        });
        btnRepeat.setOnClickListener(view -> {
            repeatSong();
        });
        btnShuffle.setOnClickListener(view -> {
            shuffleSong();
        });
        btnBack.setOnClickListener(view -> {
            mainActivity.onBackPressed();
        });
    }

    private void playMusic(int index) {
        try {
            // reset returns the player to idle so a new data source can be set, even while a track
            // is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songArrayList.get(index).getUri());
            // prepare is synchronous, so the track is fully loaded on the calling thread before
            // start.
            mediaPlayer.prepare();
            mediaPlayer.start();
            String songName = songArrayList.get(index).getName();
            tvNameMusic.setText(songName);
            tvTimeDuration.setText(songArrayList.get(index).getSize());
            btnPlay.setImageResource(R.drawable.ic_pause_mp3);
            // The max of 100 is only a starting value. The first run of mUpdateTimeTask, 100 ms
            // later, sets max and progress to the track length and position in seconds.
            progressBar.setProgress(0);
            progressBar.setMax(100);
            updateProgressBar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file: the title names it, and the player stays stopped.
            tvNameMusic.setText(songArrayList.get(index).getName());
            btnPlay.setImageResource(R.drawable.ic_play_mp3);
            Toast.makeText(mainActivity, "Cannot play this file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps around: with 5 songs, position 4 goes to 0. position is updated after playMusic
     * returns, so it advances even when the load failed and was caught.
     */
    private void nextSong() {
        if (position < (songArrayList.size() - 1)) {
            playMusic(position + 1);
            position = position + 1;
        } else {
            playMusic(0);
            position = 0;
        }
    }

    /**
     * Mirrors nextSong: with 5 songs, index 0 wraps to 4.
     */
    private void previousSong() {
        if (position > 0) {
            playMusic(position - 1);
            position = position - 1;
        } else {
            playMusic(songArrayList.size() - 1);
            position = songArrayList.size() - 1;
        }
    }

    /**
     * Switching repeat on also switches shuffle off and sets the shuffle button back to its icon
     * in white, while the repeat button turns red. Switching it off only resets the repeat tint.
     */
    private void repeatSong() {
        if (isRepeat) {
            isRepeat = false;
            Toast.makeText(mainActivity, "Repeat is OFF", Toast.LENGTH_SHORT).show();
            btnRepeat.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            isRepeat = true;
            Toast.makeText(mainActivity, "Repeat is ON", Toast.LENGTH_SHORT).show();
            isShuffle = false;
            btnRepeat.setColorFilter(Color.parseColor("#E53935"), PorterDuff.Mode.SRC_IN);
            btnShuffle.setImageResource(R.drawable.ic_random);
            btnShuffle.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same toggle as repeatSong with the roles swapped: switching shuffle on clears repeat and
     * whitens the repeat button.
     */
    private void shuffleSong() {
        if (isShuffle) {
            isShuffle = false;
            Toast.makeText(mainActivity, "Shuffle is OFF", Toast.LENGTH_SHORT).show();
            btnShuffle.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            isShuffle = true;
            Toast.makeText(mainActivity, "Shuffle is ON", Toast.LENGTH_SHORT).show();
            isRepeat = false;
            btnShuffle.setColorFilter(Color.parseColor("#E53935"), PorterDuff.Mode.SRC_IN);
            btnRepeat.setImageResource(R.drawable.ic_replay);
            btnRepeat.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateProgressBar() {
        // Starts the loop. Each run reposts itself, so removeCallbacks is the only way to stop it.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        return ((int) ((double) progress / 100.0 * totalDuration)) * 1000;
    }

    private void setProgressBar() {
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the loop while the user drags keeps it from moving the thumb under the
                // finger.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                // progress is kept in seconds
                mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                // Restarts the loop after the seek so the labels catch up with the new position.
                updateProgressBar();
            }
        });
    }

    private void setCompletion() {
        // When a track ends, repeat replays the same index. Shuffle picks any index in 0..size-1,
        // which can be the current one. Otherwise playback moves to the next track and wraps as in
        // nextSong.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            if (isRepeat) {
                playMusic(position);
            } else if (isShuffle) {
                Random random = new Random();
                position = random.nextInt(songArrayList.size());
                playMusic(position);
            } else {
                if (position < (songArrayList.size() - 1)) {
                    playMusic(position + 1);
                    position = position + 1;
                } else {
                    playMusic(0);
                    position = 0;
                }
            }
        });
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Whole seconds: a 215000 ms duration gives 215. This matches the seek bar max, so
            // onStopTrackingTouch's times-1000 conversion lands on the right millisecond offset.
            long totalDuration = mediaPlayer.getDuration()/1000;
            long currentDuration = mediaPlayer.getCurrentPosition()/1000;
            tvTimeDuration.setText(Converter.convertTimes((int) totalDuration));
            tvTimeRunning.setText(Converter.convertTimes((int) currentDuration));
            Log.d("Progress",""+currentDuration);
            progressBar.setMax((int) totalDuration);
            progressBar.setProgress((int) currentDuration);
            // Reposts every 100 ms. Only the removeCallbacks calls in seeking or in onDestroy end
            // the loop.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroy() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The callback is removed before release, so a queued run cannot query a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The ad view is attached each time the fragment starts and detached in onStop.
        setNativeAds(mainActivity.getNativeAdsBig());
        super.onStart();
    }

    @Override
    public void onStop() {
        clearNativeAds();
        super.onStop();
    }

    /**
     * Empties the ad slot and ignores any exception, leaving the ad view without a parent so it
     * can be added elsewhere.
     */
    public void clearNativeAds() {
        if (frameLayout != null) {
            try {
                frameLayout.removeAllViews();
                frameLayout.requestLayout();
            } catch (Exception e) {
            }
        }
    }
}
