/*
 * Reads every row of the TRASH table through the activity's sqLiteTrash on a background thread and
 * maps fixed column positions into ItemStorage. Image and video rows get a thumbnail. Each row is
 * reported as it is read, then getBin builds binArrayListNativeAds with "ads" placeholders, which
 * onPostExecute delivers to the listener on the UI thread. sqLiteTrash must be ready before the
 * task runs.
 */
package dev.garriren.airdroid.asynctasks;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import dev.garriren.airdroid.App;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.util.ArrayList;

public class RecycleBinAsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    /**
     * Held for the task's whole run only to reach its sqLiteTrash.
     */
    private MainActivity mainActivity;
    private OnLoadSuccess onLoadSuccess;
    private ArrayList<ItemStorage> binArrayList = new ArrayList<>();
    private ArrayList<ItemStorage> binArrayListNativeAds = new ArrayList<>();
    private static final String TAG = "cuong";

    public RecycleBinAsyncTask(MainActivity mainActivity, OnLoadSuccess onLoadSuccess) {
        this.mainActivity = mainActivity;
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(binArrayListNativeAds);
        }
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        getBin();
        return null;
    }

    private void getBin() {
        // Select * returns columns in table-definition order, and every getX below reads by
        // position, so changing the table layout changes what each field receives.
        Cursor cursor = mainActivity.sqLiteTrash.rawQuery("Select * from TRASH", null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ItemStorage itemStorage = new ItemStorage();
                // Column 0 goes to idCur and column 1 to id; column 1 is also the key for the
                // image thumbnail.
                itemStorage.setIdCur(cursor.getInt(0));
                itemStorage.setId(cursor.getInt(1));
                itemStorage.setName(cursor.getString(2));
                itemStorage.setUri(cursor.getString(3));
                itemStorage.setUriNew(cursor.getString(4));
                itemStorage.setIcon(cursor.getInt(5));
                // Column 11 is stored as a string here and read as an int for the type test below.
                itemStorage.setIsCheckType(cursor.getString(11));

                // Column 11 holds the item type: 0 for an image, 1 for a video
                if (cursor.getInt(11) == 0) {
                    // Image thumbnails come from MediaStore by the id in column 1.
                    Bitmap bmThumbnail_image = MediaStore.Images.Thumbnails.getThumbnail(App.getApp().getContentResolver(), cursor.getInt(1), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    itemStorage.setThumbnail(bmThumbnail_image);
                } else if (cursor.getInt(11) == 1) {
                    // Video thumbnails are decoded from the path in column 4, not the one in
                    // column 3. Type values other than 0 and 1 get no thumbnail.
                    Bitmap bmThumbnail_video = ThumbnailUtils.createVideoThumbnail(cursor.getString(4), MediaStore.Video.Thumbnails.MICRO_KIND);
                    itemStorage.setThumbnail(bmThumbnail_video);
                }

                // Column 8 is the date and column 7 the deletion date, stored as the strings they
                // were saved as.
                itemStorage.setDate(cursor.getString(8));
                itemStorage.setDateDel(cursor.getString(7));
                itemStorage.setCheck(cursor.getInt(9));
                itemStorage.setSize(cursor.getString(10));
                binArrayList.add(itemStorage);
                publishProgress(itemStorage);
            }
            while (!isCancelled() && cursor.moveToNext()) ;
        }
        // Closed whether the loop finished or was cancelled.
        if (cursor != null) cursor.close();

        // An "ads" entry goes in after every fifth entry plus one at the head; an empty
        // table gives a single "ads" entry.
        int t = 0;
        for (ItemStorage i : binArrayList) {
            t++;
            binArrayListNativeAds.add(i);
            if (t % 5 == 0) binArrayListNativeAds.add(new ItemStorage("ads"));
        }

        binArrayListNativeAds.add(0, new ItemStorage("ads"));
    }
}
