/*
 * Robolectric tests that use the phone screens from the home grid, on files put on the phone. Each
 * test writes files under a temporary folder, launches MainActivity through Phone, hands the
 * folder to Phone.putFiles, and taps a home category. It then checks the list rows, the dialogs,
 * the started intents, the music player fragment and the TRASH table. The helpers share the main
 * field, so open, top, playing, dataOf and assertTrash only work after a launch has set it.
 * stored() resolves the same relative path under external storage, which is where the app sees a
 * file.
 */
package dev.garriren.airdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.activities.VideoViewActivity;
import dev.garriren.airdroid.adapters.ItemStorageAdapter;
import dev.garriren.airdroid.asynctasks.DocumentAsyncTask;
import dev.garriren.airdroid.asynctasks.Mp3AsyncTask;
import dev.garriren.airdroid.asynctasks.PhotoAsyncTask;
import dev.garriren.airdroid.fragments.FragmentPlayMp3;
import dev.garriren.airdroid.host.Phone;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The phone screens (apps, photos, videos, music, player, documents), used as a user does from
 * the home grid, on files put on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PhoneScreensTest {

    /**
     * Files are built under this root with file(); stored() names the same relative path on the
     * phone.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    /**
     * Set by Phone.launch in each test and read by the instance helpers.
     */
    private MainActivity main;

    @Test
    public void appsListInstalledAppsAndOpenStartsOne() throws Exception {
        // The package's process name is changed after launch and before the list opens, so the
        // apps screen has to cope with a process named apart from its package.
        main = Phone.launch();
        // An app may run in a process named apart from its package.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("org.example.notes").applicationInfo.processName = "org.example.notes:ui";
        // Category 0 of the home grid is the apps screen.
        RecyclerView list = open(0);
        View notes = row(list, "Notes");
        assertEquals("3 Mb", ((TextView) notes.findViewById(R.id.tvDate)).getText().toString());
        notes.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("\nSize: 3 Mb"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short wait lets the start request go out before the next started activity is read.
        Phone.wait(Duration.ofMillis(50));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("org.example.notes", started.getComponent().getPackageName());
    }

    @Test
    public void photosOpenDeleteAndMoveToTrash() throws Exception {
        // Three PNGs give four adapter items: the three photos plus the ads slot at the head.
        for (String name : new String[]{"a", "b", "c"}) {
            png(file("DCIM/" + name + ".png"));
        }
        RecyclerView list = launchAndOpen(1);
        assertEquals(4, list.getAdapter().getItemCount());
        ImageView thumbnail = row(list, "a").findViewById(R.id.imgIcon);
        // Thumbnails load off the main thread, so this polls up to 50 times, sleeping 100 ms and
        // advancing the phone 100 ms each time (about 5 s at most).
        for (int i = 0; i < 50 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(100);
            Phone.wait(Duration.ofMillis(100));
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        row(list, "a").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries a content Uri, so dataOf resolves it through MediaStore's DATA
        // column to get the file path.
        assertTrue(dataOf(view.getData()).endsWith("/DCIM/a.png"));

        // The path is taken before the action so that its absence can be checked afterward.
        File b = stored("DCIM/b.png");
        press(list, "b", R.id.tvDelete);
        assertFalse(b.exists());
        File c = stored("DCIM/c.png");
        press(list, "c", R.id.tvMoveTrash);
        // For photos, the trash row's checkphoto column is 0; videos use 1, and music and
        // documents leave it null.
        assertTrash(c, 0);
        // Two items remain: photo a and the ads slot.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void videosPlayDeleteAndMoveToTrash() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            // The bytes are only zeros, because the test checks just the player's data source and
            // its preparing state.
            Files.write(file("Movies/" + name + ".mp4").toPath(), new byte[64]);
        }
        RecyclerView list = launchAndOpen(2);
        row(list, "a.mp4").performClick();
        // Tapping a video row starts VideoViewActivity, which Phone.follow brings up.
        VideoViewActivity player = Phone.follow(main, VideoViewActivity.class);
        JzvdStd video = player.findViewById(R.id.videoView);
        // The player is given the plain storage path, not a content Uri.
        assertEquals(stored("Movies/a.mp4").getPath(), video.jzDataSource.getCurrentUrl());
        video.startButton.performClick();
        assertEquals(Jzvd.STATE_PREPARING, video.state);

        File b = stored("Movies/b.mp4");
        press(list, "b.mp4", R.id.tvDelete);
        assertFalse(b.exists());
        File c = stored("Movies/c.mp4");
        press(list, "c.mp4", R.id.tvMoveTrash);
        assertTrash(c, 1);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void musicListsTracksWithDurationsDeletesMovesAndOpensThePlayer() throws Exception {
        // WAV lengths are 2, 75 and 3 seconds; broken.mp3 holds 64 zero bytes.
        wav(file("Music/one.wav"), 2);
        wav(file("Music/two.wav"), 75);
        wav(file("Music/three.wav"), 3);
        Files.write(file("Music/broken.mp3").toPath(), new byte[64]);
        RecyclerView list = launchAndOpen(3);
        assertEquals(4, list.getAdapter().getItemCount());
        // 75 seconds shows as minutes and seconds: 75 = 1 × 60 + 15, giving "01:15".
        assertEquals("01:15", ((TextView) row(list, "two.wav").findViewById(R.id.tvSize)).getText().toString());

        File one = stored("Music/one.wav");
        press(list, "one.wav", R.id.tvDelete);
        assertFalse(one.exists());
        File two = stored("Music/two.wav");
        press(list, "two.wav", R.id.tvMoveTrash);
        assertTrash(two, null);

        row(list, "three.wav").performClick();
        // Tapping a track opens FragmentPlayMp3; one second lets playback start.
        Phone.wait(Duration.ofSeconds(1));
        assertEquals("three.wav", playing());
    }

    @Test
    public void playerPlaysPausesSeeksAndMovesThroughTheList() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the last one in the list is the one that plays
        // the tapped track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String name : new String[]{"a", "b", "c"}) {
            wav(file("Music/" + name + ".wav"), 4);
        }
        RecyclerView list = launchAndOpen(3);
        // The displayed order is read rather than assumed, so the tests do not rely on the order
        // the loader finds the files in.
        String[] order = names(list, 3);
        row(list, order[0]).performClick();
        Phone.wait(Duration.ofSeconds(1));
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(order[0], playing());
        assertTrue(player.isPlaying());

        View screen = top().getView();
        // The play button toggles between pause and play on the same MediaPlayer.
        screen.findViewById(R.id.btnPlayMp3).performClick();
        assertFalse(player.isPlaying());
        screen.findViewById(R.id.btnPlayMp3).performClick();
        assertTrue(player.isPlaying());

        SeekBar seek = screen.findViewById(R.id.progressMp3);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        // A drag is simulated by calling start-tracking, setting the progress and then
        // stop-tracking. Progress 3 should land at 3000 ms, within 100 ms.
        seeking.onStartTrackingTouch(seek);
        seek.setProgress(3);
        seeking.onStopTrackingTouch(seek);
        Phone.wait(Duration.ofMillis(50));
        assertEquals(3000, player.getCurrentPosition(), 100);

        screen.findViewById(R.id.btnNextMp3).performClick();
        assertEquals(order[1], playing());
        // From order[1], one Back goes to order[0] and the next wraps round to order[2].
        screen.findViewById(R.id.btnBackMp3).performClick();
        screen.findViewById(R.id.btnBackMp3).performClick();
        assertEquals(order[2], playing());

        // The last track ends: the list starts over, unless repeat keeps the track.
        Phone.wait(Duration.ofSeconds(5));
        // Each track lasts 4 s, so 5 s is enough for order[2] to end; playback wraps to order[0].
        assertEquals(order[0], playing());
        // With repeat on, the 4 s track ends within the wait and order[0] plays again.
        screen.findViewById(R.id.btnRepeat).performClick();
        Phone.wait(Duration.ofSeconds(5));
        assertEquals(order[0], playing());
        // With shuffle on, the test checks only that something is still playing after the track
        // ends.
        screen.findViewById(R.id.btnShuffle).performClick();
        Phone.wait(Duration.ofSeconds(5));
        assertTrue(player.isPlaying());

        // Leaving the player must release its MediaPlayer, which shows as the END state.
        main.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void documentsOpenThroughTheFileProviderDeleteAndMoveToTrash() throws Exception {
        // The three documents sit in three different places: Documents, Download and the storage
        // root.
        Files.write(file("Documents/a.pdf").toPath(), "%PDF-1.4 a".getBytes());
        Files.write(file("Download/b.txt").toPath(), "b".getBytes());
        Files.write(file("c.docx").toPath(), "c".getBytes());
        RecyclerView list = launchAndOpen(4);
        assertEquals(4, list.getAdapter().getItemCount());
        row(list, "a.pdf").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The viewer is given read permission on the content Uri, and reading that Uri back
        // through the resolver proves the provider serves the file's bytes.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF-1.4 a", IOUtils.toString(in, "UTF-8"));
        }

        File b = stored("Download/b.txt");
        press(list, "b.txt", R.id.tvDelete);
        assertFalse(b.exists());
        File c = stored("c.docx");
        press(list, "c.docx", R.id.tvMoveTrash);
        assertTrash(c, null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void anAdsSlotFollowsEveryFifthItemAfterTheOneAtTheHead() throws Exception {
        // Eleven documents with sizes of 1 to 11 bytes.
        for (int i = 1; i <= 11; i++) {
            Files.write(file("Documents/d" + i + ".txt").toPath(), new byte[i]);
        }
        RecyclerView list = launchAndOpen(4);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == ItemStorageAdapter.AD_TYPE) {
                ads.add(i);
            }
        }
        // 11 files plus 3 ads make 14 items: an ad at 0, files at 1–5, an ad at 6, files at 7–11,
        // an ad at 12 and the last file at 13.
        assertEquals(14, adapter.getItemCount());
        assertEquals(List.of(0, 6, 12), ads);
    }

    @Test
    public void sizeLabelsGoFromBytesToKilobytesToMegabytes() throws Exception {
        // 1023 bytes stays in bytes and 1024 bytes is 1 kB. 1023999 / 1024 ≈ 999.99 shows as "999
        // kB", so the figure is cut rather than rounded. 1500000 / 1048576 ≈ 1.4305 shows as 1.43
        // Mb.
        int[] sizes = {1023, 1024, 1023999, 1500000};
        for (int i = 0; i < sizes.length; i++) {
            Files.write(file("Documents/" + i + ".txt").toPath(), new byte[sizes[i]]);
            Files.write(file("Movies/" + i + ".mp4").toPath(), new byte[sizes[i]]);
        }
        RecyclerView documents = launchAndOpen(4);
        // The documents screen shows "1.43Mb" with no space, while the videos screen shows "1.43
        // Mb" with a space.
        assertArrayEquals(new String[]{"1023 B", "1 kB", "999 kB", "1.43Mb"}, sizes(documents, ".txt"));
        // Back returns to the home grid before the videos category is tapped.
        main.onBackPressed();
        RecyclerView videos = open(2);
        assertArrayEquals(new String[]{"1023 B", "1 kB", "999 kB", "1.43 Mb"}, sizes(videos, ".mp4"));
    }

    @Test
    public void aDeletedTrackLeavesThePlaylist() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            wav(file("Music/" + name + ".wav"), 4);
        }
        RecyclerView list = launchAndOpen(3);
        String[] order = names(list, 3);
        // order[1] is deleted before any track plays, so the player's next step from order[0] must
        // skip it.
        press(list, order[1], R.id.tvDelete);
        row(list, order[0]).performClick();
        Phone.wait(Duration.ofSeconds(1));
        top().getView().findViewById(R.id.btnNextMp3).performClick();
        assertEquals(order[2], playing());
    }

    @Test
    public void loadersReportEachItemOnTheMainThread() throws Exception {
        Files.write(file("Documents/a.pdf").toPath(), "a".getBytes());
        png(file("DCIM/a.png"));
        wav(file("Music/a.wav"), 1);
        main = Phone.launch();
        Phone.putFiles(files.getRoot());
        // Callbacks may come from a loader thread, so the list is one that is safe to add to from
        // several threads.
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        OnLoadSuccess listener = new OnLoadSuccess() {
            @Override
            public void onLoadSuccess(ArrayList<ItemStorage> items) {
            }

            @Override
            public void onUpdateProgress(ItemStorage item) {
                // Records whether this progress callback runs on the main looper.
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        };
        new DocumentAsyncTask(listener).execute();
        new PhotoAsyncTask(listener).execute();
        new Mp3AsyncTask(listener).execute();
        // One file per kind gives one progress call from each of the three loaders.
        Phone.settle();
        assertEquals(List.of(true, true, true), onMain);
    }

    @Test
    public void rowsFoundWhileLoadingAreAnnouncedAsInserted() throws Exception {
        png(file("DCIM/a.png"));
        Files.write(file("Movies/a.mp4").toPath(), new byte[64]);
        wav(file("Music/a.wav"), 2);
        Files.write(file("Documents/a.pdf").toPath(), "a".getBytes());
        main = Phone.launch();
        Phone.putFiles(files.getRoot());
        // The watcher is registered before any screen is opened, so each screen's view gets its
        // own counter.
        List<Integer> inserted = watchInserts(main, R.id.rcvStorage);
        for (int category = 0; category < 5; category++) {
            open(category);
            main.onBackPressed();
        }
        // Screens are opened in home order 0 to 4: the apps screen announces 3 inserted rows, and
        // each file category announces 1 for its single file.
        assertEquals(List.of(3, 1, 1, 1, 1), inserted);
    }

    /**
     * For each screen whose view is made from now on, the count of rows its list's adapter
     * announces as inserted.
     */
    static List<Integer> watchInserts(MainActivity main, int list) {
        // One slot is kept per fragment view created, in creation order.
        List<Integer> inserted = new ArrayList<>();
        // The final false argument limits the callbacks to fragments of this manager and not their
        // child fragments.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle state) {
                // The slot index is captured when the view is made, so later inserts add to this
                // screen's count even after other screens have appeared.
                int screen = inserted.size();
                inserted.add(0);
                ((RecyclerView) view.findViewById(list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        inserted.set(screen, inserted.get(screen) + count);
                    }
                });
            }
        }, false);
        return inserted;
    }

    /**
     * Starts the app with the files put on the phone, taps the home category at that position and
     * waits for its list.
     */
    private RecyclerView launchAndOpen(int category) throws Exception {
        // Files are handed over after launch, so the first screen the test opens lists them.
        main = Phone.launch();
        Phone.putFiles(files.getRoot());
        return open(category);
    }

    private RecyclerView open(int category) throws InterruptedException {
        RecyclerView home = main.findViewById(R.id.rcvHome);
        // The category is the child index in the home grid; a second of phone time plus settle
        // lets the loader finish before the list is read.
        home.getChildAt(category).performClick();
        Phone.wait(Duration.ofSeconds(1));
        Phone.settle();
        return top().getView().findViewById(R.id.rcvStorage);
    }

    /**
     * The most recently added fragment is taken as the screen on top.
     */
    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private String playing() {
        // The song name is read only when the player fragment is on top.
        assertTrue(top() instanceof FragmentPlayMp3);
        return ((TextView) top().getView().findViewById(R.id.tvNameSong)).getText().toString();
    }

    private static View row(RecyclerView list, String name) {
        // Only attached child views are searched, so the row must be laid out; the h1200dp
        // qualifier gives a screen tall enough for that. Rows without a name view, such as the ads
        // slot, are skipped. A name that is not found fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvNameFile);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * The names of the list's first rows after the "ads" slot at its head.
     */
    private static String[] names(RecyclerView list, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Child 0 is the ads slot, so names start at child 1.
            names[i] = ((TextView) list.getChildAt(i + 1).findViewById(R.id.tvNameFile)).getText().toString();
        }
        return names;
    }

    private static String[] sizes(RecyclerView list, String extension) {
        String[] sizes = new String[4];
        for (int i = 0; i < sizes.length; i++) {
            // Files are named 0 to 3 plus the extension, matching the order of the sizes array.
            sizes[i] = ((TextView) row(list, i + extension).findViewById(R.id.tvSize)).getText().toString();
        }
        return sizes;
    }

    /**
     * Long-presses the row and taps that choice of the sheet that comes up.
     */
    private static void press(RecyclerView list, String name, int choice) {
        // A long press raises the action sheet, which is the latest dialog; the wait lets the
        // delete or move finish.
        row(list, name).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Phone.wait(Duration.ofSeconds(1));
    }

    private void assertTrash(File file, Integer checkphoto) {
        // Trashed files go to TrashApp under the app's data directory, keeping their own name.
        File moved = new File("/data/user/0/" + main.getPackageName() + "/TrashApp/" + file.getName());
        assertTrue(moved.exists());
        assertFalse(file.exists());
        // The TRASH row is found by its old path and must point to the moved file. checkphoto is
        // compared as null when the column is NULL and as an Integer otherwise.
        try (Cursor row = main.sqLiteTrash.rawQuery("SELECT uriNew, checkphoto FROM TRASH WHERE uriOld = ?",
                new String[]{file.getPath()})) {
            assertTrue(row.moveToFirst());
            assertEquals(moved.getPath(), row.getString(0));
            assertEquals(checkphoto, row.isNull(1) ? null : row.getInt(1));
        }
    }

    private String dataOf(Uri uri) {
        try (Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private File file(String path) {
        // Parent folders are created so that nested paths such as DCIM/a.png can be written.
        File file = new File(files.getRoot(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * The file as put on the phone's storage.
     */
    private static File stored(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }

    private static void png(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 120×80 bitmap saved as PNG is enough for a thumbnail to decode.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void wav(File file, int seconds) throws IOException {
        // 8000 Hz, 8-bit, mono, signed, little-endian gives 8000 bytes per second, so 8000 ×
        // seconds zero bytes make exactly that many seconds of silence; for example, 75 s is
        // 600000 bytes.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] silence = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, file);
    }
}
