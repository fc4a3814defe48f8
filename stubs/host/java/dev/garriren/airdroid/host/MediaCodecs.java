/*
 * Stand-in for the phone's media codecs under Robolectric: feeds Robolectric's MediaMetadataRetriever
 * and MediaPlayer shadows with what the files on external storage hold. Audio that
 * javax.sound.sampled reads (WAV, AIFF, AU) gives its duration; an MP4/3GP video gives its duration
 * and picture size from its header (mvhd, tkhd), and as its frame a plain solid picture of that size,
 * since nothing here decodes video. Other files get nothing, as a phone without the codec.
 */
package dev.garriren.airdroid.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaCodecs {

    /**
     * Reads every file under the folder, as the phone's decoders would on opening it.
     */
    public static void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else {
                try {
                    read(file);
                } catch (IOException | RuntimeException e) {
                    // Not a file that these codecs read.
                }
            }
        }
    }

    private static void read(File file) throws IOException {
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            long duration = (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            return;
        } catch (UnsupportedAudioFileException e) {
            // Not audio that the JDK reads: perhaps a video.
        }
        ByteBuffer moov = moov(file);
        if (moov == null) {
            return;
        }
        int mvhd = find(moov, "mvhd", 0);
        if (mvhd < 0) {
            return;
        }
        boolean v1 = moov.get(mvhd + 4) == 1;
        long scale = moov.getInt(mvhd + (v1 ? 24 : 16));
        long duration = (v1 ? moov.getLong(mvhd + 28) : moov.getInt(mvhd + 20) & 0xffffffffL) * 1000 / scale;
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        for (int tkhd = find(moov, "tkhd", 0); tkhd >= 0; tkhd = find(moov, "tkhd", tkhd + 4)) {
            int at = tkhd + (moov.get(tkhd + 4) == 1 ? 92 : 80);
            int width = moov.getInt(at) >>> 16;
            int height = moov.getInt(at + 4) >>> 16;
            if (width > 0 && height > 0) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.DKGRAY);
                // ThumbnailUtils asks for the frame in the middle of the video.
                ShadowMediaMetadataRetriever.addFrame(source, duration * 1000 / 2, frame);
                return;
            }
        }
    }

    /**
     * The MP4 file's movie box, found among its top-level boxes, or null.
     */
    private static ByteBuffer moov(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = 0;
            while (at + 8 <= in.length()) {
                in.seek(at);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = in.length() - at;
                }
                if (new String(type, StandardCharsets.US_ASCII).equals("moov") && at + size <= in.length()) {
                    byte[] box = new byte[(int) size];
                    in.seek(at);
                    in.readFully(box);
                    return ByteBuffer.wrap(box);
                }
                if (size < 8) {
                    return null;
                }
                at += size;
            }
        }
        return null;
    }

    private static int find(ByteBuffer box, String type, int from) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        for (int i = from; i + 4 <= box.limit(); i++) {
            if (box.get(i) == name[0] && box.get(i + 1) == name[1] && box.get(i + 2) == name[2] && box.get(i + 3) == name[3]) {
                return i;
            }
        }
        return -1;
    }
}
