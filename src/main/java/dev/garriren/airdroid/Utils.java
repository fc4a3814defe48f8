/*
 * Holds static helpers. Two launch Play Store intents built from a package name. SyncDelete walks
 * the trash table and logs how many whole days have passed since each row's deletion time.
 */
package dev.garriren.airdroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.managers.Converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    private static final String TAG = "devlog";
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_LINK = "market://details?id=";
    /**
     * 24 h × 60 min × 60 s × 1000 ms.
     */
    private static final long MILLIS_PER_DAY = 86400000L;


    /**
     * Shares the web store link for packageName as plain text through ACTION_SEND.
     */
    public static void shareLinkApp(String packageName, Context context) {

        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + packageName);
        myIntent.setType("text/plain");
        context.startActivity(myIntent);
    }

    public static void rateApp(String packageName, Context context) {

        // The market URI is tried first; if no activity can handle it, the same package opens
        // through the web store link.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(STORE_LINK + packageName)));
        }
    }

    public static void SyncDelete() {
        // Reads every TRASH row from the database held by the static MainActivity.mainActivity,
        // which must already be set.
        Cursor cursor = MainActivity.mainActivity.sqLiteTrash.rawQuery("SELECT * from TRASH",null,null);
        if (cursor != null){

            if (cursor.moveToFirst()){
                do {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    // Column 8 holds the deletion time as text in the MM/dd/yyyy HH:mm:ss pattern
                    // above.
                    String deletedDate = cursor.getString(8);

                    long milliseconds = 0;
                    long actualDays = 0;
                    try {
                        Date d1 = sdf1.parse(deletedDate);
                        milliseconds = d1.getTime();

                        Calendar calendar = Calendar.getInstance();
                        long timeNow =calendar.getTimeInMillis();
                        long mils =  timeNow - milliseconds;
                        // Integer division truncates: a row deleted 36 hours ago gives 129600000 /
                        // 86400000 = 1 day.
                        actualDays =  mils/(MILLIS_PER_DAY);
                        Log.d(TAG, "SyncDelete: "+milliseconds);

                    }catch (ParseException e){
                        // For an unparsable date, milliseconds and actualDays both stay 0, and the
                        // logs below still run for that row.
                        Log.e(TAG, "SyncDelete: "+ e );
                    }
                    Log.d(TAG, "days milli: "+Converter.format.format(milliseconds));

                    Log.d(TAG, "SyncDelete: "+actualDays);

                }while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


}
