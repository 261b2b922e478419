// Stand-in for the native ffmpeg frame retriever (video.FfmpegThumbnail), a device library that is
// not here. It is available only when FfmpegLoader has loaded the device's native libraries;
// otherwise callers take Glide's own video frame decoder. The frame itself comes from the
// platform's MediaMetadataRetriever.
package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.media.FfmpegLoader;

public class FfmpegThumbnail {

    public static boolean isAvailable() {
        return FfmpegLoader.getInstance().load();
    }

    /**
     * Frame at timeUs; a positive targetSize bounds the longer side, scaled by the strategy.
     */
    public static Bitmap extractFrame(String path, long timeUs, int targetSize, DownsampleStrategy strategy,
            BitmapPool pool) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeUs);
            if (frame == null || targetSize <= 0) {
                return frame;
            }
            float scale = strategy.getScaleFactor(frame.getWidth(), frame.getHeight(), targetSize, targetSize);
            if (scale >= 1f) {
                return frame;
            }
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                    Math.round(frame.getHeight() * scale), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
