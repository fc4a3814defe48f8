/*
 * Queries MediaStore for every external video on a background thread and builds one ItemStorage
 * per row, with file path, display name, id, date taken, size text and a thumbnail decoded from
 * the file. Each row is reported as soon as it is built. After the cursor is closed, getVideo
 * builds listVideoNativeAds with "ads" placeholders, and onPostExecute delivers that list to the
 * listener on the UI thread. With a null listener nothing is reported.
 */
package dev.garriren.airdroid.asynctasks;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VideoAsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    private OnLoadSuccess onLoadSuccess;
    private ArrayList<ItemStorage> listVideos = new ArrayList<>();
    private ArrayList<ItemStorage> listVideoNativeAds = new ArrayList<>();

    public VideoAsyncTask(OnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(listVideoNativeAds);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        getVideo();
        return null;
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    private void getVideo() {

        // Positions used below: 0 path, 1 display name, 2 id, 3 date taken, 4 size. The
        // Images.Media DATE_TAKEN constant names the same column in the video table.
        String columns[] = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Video.Media.SIZE};
        Cursor cursor;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // No selection, so all videos come back; a null or empty cursor yields a single "ads"
        // entry.
        cursor = App.getApp().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ItemStorage videoItem = new ItemStorage();
                // Every video gets check value 9, as photos do.
                videoItem.setCheck(9);
                videoItem.setId(cursor.getInt(2));
                videoItem.setName(cursor.getString(1));
                videoItem.setUri(cursor.getString(0));
                long size = cursor.getLong(4);
                String sizeText = null;
                // Same thresholds as for photos: 5,000,000 bytes gives 4.768 MiB, shown as "4.77
                // Mb".
                if (size < 1024) {
                    sizeText = size + " B";
                } else if (size >= 1024 && size < 1024000) {
                    sizeText = size / 1024 + " kB";
                } else {
                    sizeText = decimalFormat.format((float) size / 1024 / 1024) + " Mb";
                }
                videoItem.setSize(sizeText);
                videoItem.setDate(simpleDateFormat.format(cursor.getLong(3)));
                // Decodes a frame from the file for each video, which can be slow and can yield
                // null; MINI_KIND is larger than the MICRO_KIND used for photos.
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(cursor.getString(0), MediaStore.Video.Thumbnails.MINI_KIND);
                videoItem.setThumbnail(bmThumbnail);
                listVideos.add(videoItem);
                publishProgress(videoItem);
            }
            while (!isCancelled() && cursor.moveToNext());
        }
        // Closed whether the loop finished or was cancelled.
        if (cursor != null) cursor.close();

        // An "ads" entry goes in after every fifth video plus one at the head; no
        // videos give a single "ads" entry.
        int t = 0;
        for (ItemStorage i : listVideos) {
            t++;
            listVideoNativeAds.add(i);
            if (t % 5 == 0) listVideoNativeAds.add(new ItemStorage("ads"));
        }

        listVideoNativeAds.add(0, new ItemStorage("ads"));

    }
}
