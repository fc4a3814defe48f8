/*
 * Small helpers for showing a short Snackbar message and for taking a lowercase file extension out
 * of a URL or path.
 */
package dev.garriren.airdroid.helper;

import android.support.design.widget.Snackbar;
import android.view.View;

public class Helper {

    public static void notificationBottomBar(String noti, View view) {
        Snackbar.make(view, noti, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The query string is cut first, then the text after the last dot is trimmed at a '%' or '/'.
     * For example, "a/b.MP4%20x?y=1" gives "mp4", and text with no dot gives null.
     */
    public static String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        int ind = url.lastIndexOf(".");
        if (ind == -1) {
            return null;
        } else {
            String ext = url.substring(ind + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }


}
