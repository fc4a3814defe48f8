/*
 * The phone's video decoder giving a frame scaled to fit a size, which ThumbnailUtils asks for on
 * SDK 30 and later: Robolectric's MediaMetadataRetriever shadow has frames (see MediaCodecs) but
 * lacks that call, so this one scales the frame it has. Registered in robolectric.properties.
 */
package dev.garriren.airdroid.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowFrameRetriever extends ShadowMediaMetadataRetriever {

    @Implementation(minSdk = 30)
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }
}
