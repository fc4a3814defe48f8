/*
 * The phone's image decoder reading a file descriptor, which is how ContentResolver.loadThumbnail
 * (MediaStore.Images.Thumbnails.getThumbnail) reads an image on SDK 31 and later: Robolectric's
 * legacy ImageDecoder shadow decodes bytes but lacks that call and the sampled size, so this one
 * reads the descriptor's bytes and samples by the image's size. Registered in
 * robolectric.properties.
 */
package dev.garriren.airdroid.host;

import android.graphics.ImageDecoder;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    private static final Map<Long, Size> SIZES = new ConcurrentHashMap<>();

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source)
            throws IOException {
        byte[] image = new FileInputStream(fd).readAllBytes();
        ImageDecoder decoder = nCreate(image, 0, image.length, preferAnimation, source);
        SIZES.put(ReflectionHelpers.getField(decoder, "mNativePtr"),
                new Size(ReflectionHelpers.getField(decoder, "mWidth"), ReflectionHelpers.getField(decoder, "mHeight")));
        return decoder;
    }

    @Implementation
    protected static Size nGetSampledSize(long nativePtr, int sampleSize) {
        Size size = SIZES.get(nativePtr);
        return new Size((size.getWidth() + sampleSize - 1) / sampleSize, (size.getHeight() + sampleSize - 1) / sampleSize);
    }
}
