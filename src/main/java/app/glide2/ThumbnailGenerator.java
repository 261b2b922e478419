/*
 * Produces the JPEG thumbnail files and the width and height records used by the thumbnail upload
 * path. Image thumbnails are decoded through Glide, rescaled to the exact size in a SizeInfo and
 * written as JPEG under the external cache's "thumbnail" directory. Video thumbnails first grab
 * one frame, with FfmpegThumbnail when it is available and Glide otherwise, write it to a
 * temporary JPEG next to the video, and then feed that file through the same image path. Every
 * Glide call here blocks on a FutureTarget for up to 20 s, so callers must run off the main
 * thread.
 */
package app.glide2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.FileUtils;
import video.FfmpegThumbnail;
import app.log.Logger;
import upload.model.ThumbnailEntry;

public class ThumbnailGenerator {

    /**
     * Reads only the header of the file, so no pixel memory is allocated. If the file cannot be
     * decoded, BitmapFactory leaves outWidth and outHeight at -1, and those values are stored as
     * they are.
     */
    public static JSONObject readImageSize(String filePath) throws JSONException {
        JSONObject json = new JSONObject();

        // just decode bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // The height is stored under "imageLength", the same key getVideoExif uses, so callers can
        // read image and video records the same way.
        json.put("imageWidth", bitmapWidth);
        json.put("imageLength", bitmapHeight);

        return json;
    }

    /**
     * Used to change video suffix to jpg
     */
    private static String toJpgPath(String videoFile) {
        return videoFile.substring(0, videoFile.lastIndexOf('.')) + ".jpg";
    }

    /**
     * A null sizeInfo is rejected up front, because both generators read its width, height and
     * quality. Every exception from either path, including Glide timeouts and interrupts, is
     * rethrown as one IOException that keeps the cause.
     */
    public static File generateThumbnail(Context context, String file, int size, boolean quotaExceed, String fileName,
                                         ThumbnailEntry.SizeInfo sizeInfo) throws IOException {
        if (sizeInfo == null) {
            throw new IOException("sizeInfo == null, can not generate thumbnail");
        } else {
            try {
                // A true quotaExceed treats the file as an image, and false treats it as a video.
                // The upload code in ThumbnailLoader always passes true.
                if (quotaExceed) {
                    return generateImageThumbnail(context, file, size, fileName, sizeInfo);
                }
                return generateVideoThumbnail(context, file, size, fileName, sizeInfo);
            } catch (Exception e) {
                throw new IOException("error when gen thumbnail", e);
            }
        }
    }

    /**
     * Decodes with RGB_565, low priority and no memory or disk cache, so this one-off decode
     * leaves nothing in Glide's caches. The path is used as the signature. The result is written
     * to getThumbnailPath(context, size, name), replacing any earlier file there.
     */
    private static File generateImageThumbnail(Context context, String originFilePath, int size, String name,
                                               ThumbnailEntry.SizeInfo sizeInfo) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        long genImageStart = SystemClock.elapsedRealtime();

        Bitmap originBitmap = Glide.with(context)
                .asBitmap()
                .load(new File(originFilePath))
                .apply(GlideRequestOptions
                        .withDecodeFormat(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.LOW)
                        .downsample(DownsampleStrategy.DEFAULT)
                        .withStringSignature(originFilePath)
                        .lockOptions()
                        .override(sizeInfo.width, sizeInfo.height)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                )
                .submit()
                .get(20 * 1000, TimeUnit.MILLISECONDS);

        Logger.info("ThumbnailGenerator", "gen image coast time: " + (SystemClock.elapsedRealtime() - genImageStart));

        if (originBitmap != null) {
            // Downsampling only bounds the decoded size, so the bitmap is rescaled here to exactly
            // sizeInfo.width by sizeInfo.height with filtering. When the aspect ratio differs, the
            // image is stretched to fit.
            originBitmap = Bitmap.createScaledBitmap(originBitmap, sizeInfo.width, sizeInfo.height, true);
        } else {
            throw new IOException("generate thumbnail failed, throw IOException");
        }

        FileOutputStream fos = null;
        try {
            File thumbnailFile = new File(getThumbnailPath(context, size, name));
            // try delete thumbnail file if exist
            thumbnailFile.delete();
            fos = new FileOutputStream(thumbnailFile);
            // compressInt is the JPEG quality, which Bitmap.compress takes in the range 0 to 100.
            originBitmap.compress(Bitmap.CompressFormat.JPEG, sizeInfo.compressInt, fos);
            fos.flush();
            return thumbnailFile;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Hands back the file from generateImageThumbnail. The intermediate frame JPEG never outlives
     * this call.
     */
    private static File generateVideoThumbnail(Context context, String videoPath, int size, String name,
                                               ThumbnailEntry.SizeInfo sizeInfo) throws IOException, InterruptedException, ExecutionException, TimeoutException {
        FileOutputStream fos = null;
        File jpgFile = null;
        Bitmap bitmap = getVideoFrame(context, videoPath);
        if (bitmap == null) {
            throw new IOException("generate video thumbnail failed, throw IOException");
        }

        try {
            // Places the temp file in the video's own directory. The empty file it creates is
            // deleted, and only its unique name is kept for the stream below.
            jpgFile = File.createTempFile("frame", ".jpg", new File(videoPath).getParentFile());
            jpgFile.delete();
            fos = new FileOutputStream(jpgFile);
            // Uses quality 100 so the intermediate file loses as little as possible before the
            // second, sized encode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            // The stream was flushed above, so Glide reads the complete frame from disk before the
            // finally block closes it.
            File thumbnail = generateImageThumbnail(context, jpgFile.getAbsolutePath(), size, name, sizeInfo);
            return thumbnail;
        } finally {
            if (fos != null) {
                fos.close();
            }
            // Runs whether or not scaling succeeded, so a failed attempt does not leave frame
            // files beside the video.
            if (jpgFile != null) {
                jpgFile.delete();
            }
        }
    }

    /**
     * Creates the directory on demand. For example, fileName "abc" and size 270 give <external
     * cache>/thumbnail/abc_270.jpg, so each size of a file has its own slot.
     */
    public static String getThumbnailPath(Context context, int size, String fileName) {
        File file = new File(context.getExternalCacheDir(), "thumbnail");
        if (FileUtils.isPathMissing(file)) {
            file.mkdirs();
        }
        return new File(file, fileName + "_" + size + ".jpg").getAbsolutePath();
    }

    /**
     * Returns null when the chosen decoder yields no bitmap. Both callers turn null into an
     * IOException.
     */
    private static Bitmap getVideoFrame(Context context, String videoPath) throws InterruptedException, ExecutionException, TimeoutException {
        Bitmap bitmap = null;
        if (FfmpegThumbnail.isAvailable()) {
            Logger.debug("ThumbnailGenerator", "generate video thumbnail with ffmpeg");
            long genThumbnailStart = SystemClock.elapsedRealtime();
            bitmap = FfmpegThumbnail.extractFrame(videoPath, 0, 0,
                    DownsampleStrategy.DEFAULT, Glide.get(context).getBitmapPool());
            Logger.info("ThumbnailGenerator", "generate video image with ffmpeg coast time: " + (SystemClock.elapsedRealtime() - genThumbnailStart));
        } else {
            Logger.debug("ThumbnailGenerator", "generate video thumbnail with glide");
            long genVideoStart = SystemClock.elapsedRealtime();
            // Asks Glide for a 512 by 512 target with high priority and waits at most 20 s. The
            // returned frame is scaled by the downsample strategy, not kept at the video's full
            // resolution.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(new File(videoPath))
                    .apply(GlideRequestOptions
                            .withDecodeFormat(DecodeFormat.PREFER_RGB_565)
                            .priority(Priority.HIGH)
                            .downsample(DownsampleStrategy.DEFAULT)
                            .withStringSignature(videoPath)
                            .lockOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .submit(512, 512)
                    .get(20 * 1000, TimeUnit.MILLISECONDS);
            Logger.info("ThumbnailGenerator", "generate video image with glide coast time: " + (SystemClock.elapsedRealtime() - genVideoStart));
        }
        return bitmap;
    }

    /**
     * Takes the size from the decoded frame, so on the Glide path it reports the downsampled
     * bitmap's dimensions. Any decode failure or null frame becomes an IOException.
     */
    public static JSONObject getVideoExif(Context context, String file) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        Bitmap bitmap;

        try {
            bitmap = getVideoFrame(context, file);
        } catch (Exception e) {
            // calculate exif failed
            Logger.info("ThumbnailGenerator", "getVideoExif failed: ", e);
            throw new IOException("calculate video exif failed", e);
        }
        if (bitmap == null) {
            throw new IOException("calculate video exif failed");
        }

        json.put("imageWidth", bitmap.getWidth());
        json.put("imageLength", bitmap.getHeight());
        return json;
    }
}
