/*
 * Queries MediaStore for every external image on a background thread and builds one ItemStorage
 * per row, with title, id, file path, size text, date taken and a micro thumbnail. Each row is
 * reported as soon as it is built. After the cursor is closed, getPhoto builds
 * photoArrayListNativeAds with "ads" placeholders, and onPostExecute delivers it to the listener
 * on the UI thread. With a null listener nothing is reported.
 */
package dev.garriren.airdroid.asynctasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PhotoAsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    private OnLoadSuccess onLoadSuccess;
    private ArrayList<ItemStorage> photoArrayList = new ArrayList<>();
    private ArrayList<ItemStorage> photoArrayListNativeAds = new ArrayList<>();
    private static final String TAG = "cuong";

    public PhotoAsyncTask(OnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        getPhoto();
        return null;
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(photoArrayListNativeAds);
        }
    }

    private void getPhoto() {
        ContentResolver contentResolver = App.getApp().getContentResolver();
        Cursor cursor;
        // Video.Media and Images.Media share these column names. The reads below go by position: 0
        // id, 3 title, 4 size, 5 date taken, 6 file path.
        String columns[] = new String[]{MediaStore.Video.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // No selection, so every image row comes back, in the provider's default order.
        cursor = contentResolver.query(uri, columns, null, null, null);
        // A null or empty cursor skips the loop, and the result is then a single "ads" entry.
        if (cursor != null && cursor.moveToFirst()) {
            // The do-while handles the first row before any cancel check; afterwards a cancel
            // stops the loop before the next row.
            do {
                ItemStorage item = new ItemStorage();
                item.setName(cursor.getString(3));
                // This id is also the key for the thumbnail lookup below.
                item.setId(cursor.getInt(0));
                item.setUri(cursor.getString(6));
                long size = cursor.getLong(4);
                String sizeText = null;
                // Bytes under 1024, whole kB below 1,024,000, else MiB to two places: 1,500,000
                // gives "1.43 Mb".
                if (size < 1024) {
                    sizeText = size + " B";
                } else if (size >= 1024 && size < 1024000) {
                    sizeText = size / 1024 + " kB";
                } else {
                    sizeText = decimalFormat.format((float) size / 1024 / 1024) + " Mb";
                }
                item.setSize(sizeText);

                // DATE_TAKEN is in milliseconds and is formatted directly.
                item.setDate(simpleDateFormat.format(cursor.getLong(5)));
                // Loads a small thumbnail for the image id; this can block, which is why it runs
                // here on the background thread.
                Bitmap bmThumbnail = MediaStore.Images.Thumbnails.getThumbnail(App.getApp().getContentResolver(), cursor.getInt(0), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                item.setCheck(9);
                item.setThumbnail(bmThumbnail);
                photoArrayList.add(item);
                publishProgress(item);
            }
            while (!isCancelled() && cursor.moveToNext());
        }
        // The cursor is closed whether the loop finished or was cancelled.
        if (cursor != null) cursor.close();

        // An "ads" entry goes in after every fifth image plus one at the head; no
        // images give a single "ads" entry.
        int t = 0;
        for (ItemStorage i : photoArrayList) {
            t++;
            photoArrayListNativeAds.add(i);
            if (t % 5 == 0) photoArrayListNativeAds.add(new ItemStorage("ads"));
        }

        photoArrayListNativeAds.add(0, new ItemStorage("ads"));

    }
}
