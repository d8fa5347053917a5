// Stand-in for FFmpegMediaMetadataRetriever (wseemann.media, native FFmpeg code): hands on to
// android.media.MediaMetadataRetriever, mapping FFmpeg's metadata key names to Android's keys;
// "filesize" is the length of a local file.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;

/**
 * Hands each call to Android's MediaMetadataRetriever; unlike the library, which reads metadata
 * through FFmpeg and returns any key FFmpeg reports, only duration, album, rotate and filesize
 * give a value here, and every other key gives null.
 */
public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_ALBUM = "album";
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private String path;

    public void setDataSource(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        this.path = path;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            retriever.setDataSource(path, new HashMap<String, String>());
        } else {
            retriever.setDataSource(path);
        }
    }

    public String extractMetadata(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        switch (key) {
            case METADATA_KEY_DURATION:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case METADATA_KEY_ALBUM:
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            case "rotate":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            case "filesize":
                File file = path == null ? null : new File(path);
                return file != null && file.isFile() ? String.valueOf(file.length()) : null;
            default:
                return null;
        }
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // release() declares IOException from API 29 on; there is nothing left to free.
        }
    }
}
