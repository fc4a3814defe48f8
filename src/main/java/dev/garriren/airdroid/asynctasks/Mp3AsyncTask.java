/*
 * Recursively scans external storage for files with eight audio extensions. For each file it reads
 * the duration and the embedded picture with MediaMetadataRetriever, then reports the readable
 * track through publishProgress and adds it to listMp3. Paths containing "com.google", in lower
 * case, are skipped before any metadata is read. Files whose metadata read throws are logged and
 * dropped. onPostExecute interleaves "ads" placeholders into listMp3NativeAds and hands it to the
 * listener on the UI thread; with a null listener nothing is reported.
 */
package dev.garriren.airdroid.asynctasks;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Mp3AsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    public static final String TAG = "cuong";
    private OnLoadSuccess onLoadSuccess;
    /**
     * Shared by every recursion level; holds only tracks whose metadata was read without an
     * exception.
     */
    private ArrayList<ItemStorage> listMp3 = new ArrayList<>();
    /**
     * Filled only in onPostExecute and never cleared.
     */
    private ArrayList<ItemStorage> listMp3NativeAds = new ArrayList<>();

    public Mp3AsyncTask(OnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // An "ads" entry goes in after every fifth track and one at the head, so no
        // tracks give a single "ads" entry.
        int t = 0;
        for (ItemStorage i : listMp3) {
            t++;
            listMp3NativeAds.add(i);
            if (t % 5 == 0) listMp3NativeAds.add(new ItemStorage("ads"));
        }
        listMp3NativeAds.add(0, new ItemStorage("ads"));
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(listMp3NativeAds);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The walk starts at the external storage root.
        getMp3(Environment.getExternalStorageDirectory());
        return null;
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    /**
     * Recursive with one loop per level; each loop checks for a cancel, so the whole walk stops.
     */
    private void getMp3(File directory) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        byte[] albumArt;
        String duration;
        // listFiles gives null for an unreadable directory, which is then skipped.
        File[] files = directory.listFiles();

        if (files != null) {
            // The cancel check in the condition stops every level's loop, not just the innermost.
            for (int i = 0; i < files.length && !isCancelled(); i++) {

                if (files[i].isDirectory()) {

                    getMp3(files[i]);

                } else {

                    // The extension test is case-sensitive: "song.MP3" is not matched.
                    if (files[i].getName().endsWith(".mp3")
                            || files[i].getName().endsWith(".wma")
                            || files[i].getName().endsWith(".wav")
                            || files[i].getName().endsWith(".flac")
                            || files[i].getName().endsWith(".aac")
                            || files[i].getName().endsWith(".aiff")
                            || files[i].getName().endsWith(".alac")
                            || files[i].getName().endsWith(".3gp")
                    ) {

                        ItemStorage itemStorage = new ItemStorage();
                        itemStorage.setName(files[i].getName());
                        itemStorage.setDate(simpleDateFormat.format(files[i].lastModified()));
                        itemStorage.setUri(files[i].getAbsolutePath());
                        // Default icon; it is replaced below by ic_mp3s when no embedded picture
                        // is found.
                        itemStorage.setIcon(R.drawable.home_music);
                        // A new retriever per file; it is released on the success path and in the
                        // catch.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // Any path with "com.google" in any letter case is skipped without a
                        // report or a log line.
                        if (!files[i].getAbsolutePath().toLowerCase().contains("com.google")) {
                            // A file that cannot be opened, or whose duration is missing so
                            // parseLong gets null, throws a RuntimeException and is dropped
                            // without being reported; its retriever is still released.
                            try {
                                mediaMetadataRetriever.setDataSource(files[i].getAbsolutePath());
                                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                albumArt = mediaMetadataRetriever.getEmbeddedPicture();
                                if (albumArt != null) {
                                    // Decoded with default options, so at full size; check value 9
                                    // is set only when a picture was found.
                                    itemStorage.setThumbnail(BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length, options));
                                    itemStorage.setCheck(9);
                                } else {
                                    itemStorage.setIcon(R.drawable.ic_mp3s);
                                }
                                // The cast applies to the parsed long before dividing, so a
                                // duration of "215000" ms becomes 215 seconds for
                                // Converter.convertTimes.
                                itemStorage.setSize(Converter.convertTimes((int) Long.parseLong(duration) / 1000));
                                // Released before reporting, so a later exception from
                                // publishProgress would not leave it open.
                                mediaMetadataRetriever.release();
                                // Reported before it joins listMp3.
                                publishProgress(itemStorage);
                                if (!files[i].getAbsolutePath().toLowerCase().contains("com.google")) {
                                    listMp3.add(itemStorage);
                                }
                                // Breaks only this directory's loop; the outer loops stop through
                                // their own condition.
                                if (isCancelled()) break;
                            } catch (RuntimeException | IOException e) {
                                // Only the file's length is logged, followed by the stack trace.
                                Log.d(TAG, "getMp3: " + files[i].length());
                                e.printStackTrace();
                                try {
                                    // release is declared to throw IOException, which is caught
                                    // and ignored so the scan goes on.
                                    mediaMetadataRetriever.release();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
