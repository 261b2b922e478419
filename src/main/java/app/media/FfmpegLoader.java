/*
 * Prepares two native libraries and then loads them, through one process-wide instance that
 * getInstance creates lazily. init must run first. It sets loadState to STATE_APP when the frame
 * retriever library is in the app's native library directory. It sets STATE_CUSTOM when both
 * libraries already exist under rootDir/app_lib, or when both are copied there from a content
 * provider. Otherwise it leaves loadState unchanged. load reads that state and loads both
 * libraries once, by name or by absolute path.
 */
package app.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FfmpegLoader {
    /**
     * Holds rootDir/app_lib, set by init; load uses it only in STATE_CUSTOM.
     */
    private String customPath;
    private boolean loaded = false;
    /**
     * Starts at STATE_NONE, where load returns false without loading anything.
     */
    private int loadState = STATE_NONE;
    private static volatile FfmpegLoader instance;
    public static int STATE_NONE = 0;
    public static int STATE_APP = 1;
    public static int STATE_CUSTOM = 2;

    /**
     * Copies the provider's file into dstFile through file channels. Returns true only when the
     * copy finishes without an exception; any exception is logged and gives false.
     */
    private static boolean copyFile(Context context, Uri uri, String dstFile) {
        File file = new File(dstFile);
        // Native code is taken only from a system app's provider, which another app cannot claim.
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (provider == null || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            AppLogger.info("GalleryffmpegManager", "provider is not a system app: " + uri.getAuthority());
            return false;
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
             FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
             FileOutputStream fos = new FileOutputStream(file)) {
            FileChannel channel = fis.getChannel();
            fos.getChannel().transferFrom(channel, 0, channel.size());
            // The true second argument limits each permission to the owner, so only this app's
            // user gets read, write and execute.
            file.setReadable(true, true);
            file.setWritable(true, true);
            file.setExecutable(true, true);
            return true;
        } catch (Exception e) {
            AppLogger.logException("GalleryffmpegManager", e);
            return false;
        }
    }

    public static FfmpegLoader getInstance() {
        if (instance == null) {
            // Double-checked locking: the volatile field makes the instance built inside the lock
            // visible to threads that skip the lock.
            synchronized (FfmpegLoader.class) {
                if (instance == null) {
                    instance = new FfmpegLoader();
                }
            }
        }
        return instance;
    }

    public static String libFileName(String origin) {
        return "lib" + origin + ".so";
    }

    public void init(Context context, String rootDir) {
        customPath = rootDir + File.separator + "app_lib";
        new File(customPath).mkdirs();
        String nativeLibraryDir = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
        String libName = FfmpegLoader.libFileName("GalleryFrameRetriever");
        // Finding the frame retriever library alone selects STATE_APP. load then loads both
        // libraries by name.
        if (new File(nativeLibraryDir + File.separator + libName).exists()) {
            loadState = STATE_APP;
            AppLogger.info(
                "GalleryffmpegManager",
                "gallery app, init result: "
                    + loadState);
            return;
        }

        // Existing copies are reused only when both are present; a single file falls through to
        // copying again.
        if (new File(customPath + File.separator + FfmpegLoader.libFileName("GalleryFrameRetriever")).exists() && 
                new File(customPath + File.separator + FfmpegLoader.libFileName("migalleryffmpeg")).exists()) {
            AppLogger.debug("GalleryffmpegManager", "lib exists, return");
            loadState = STATE_CUSTOM;
        } else {
            AppLogger.info(
                "GalleryffmpegManager",
                "init result: "
                    + loadState);
            AppLogger.info("GalleryffmpegManager", "start read so from gallery");
            boolean retrieverCopied = FfmpegLoader.copyFile(
                context,
                Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator
                    + FfmpegLoader.libFileName("GalleryFrameRetriever")),
                customPath + File.separator +
                    FfmpegLoader.libFileName("GalleryFrameRetriever"));

            boolean ffmpegCopied = FfmpegLoader.copyFile(
                context,
                Uri.parse("content://com.miui.gallery.search/copyNativeLib" + File.separator +
                    FfmpegLoader.libFileName("migalleryffmpeg")),
                customPath + File.separator +
                    FfmpegLoader.libFileName("migalleryffmpeg"));
            // If either copy fails, both files are deleted so a later init cannot reuse a lone
            // file, and loadState keeps its previous value.
            if (retrieverCopied && ffmpegCopied) {
                loadState = STATE_CUSTOM;
            } else {
                new File(customPath + File.separator + FfmpegLoader.libFileName("GalleryFrameRetriever")).delete();
                new File(customPath + File.separator + FfmpegLoader.libFileName("migalleryffmpeg")).delete();
                AppLogger.info("GalleryffmpegManager", "copy so from gallery failed");
            }
        }
    }

    public boolean load() {
        if (loadState == STATE_NONE) {
            return false;
        }
        if (loaded) {
            AppLogger.info("GalleryffmpegManager", "has loaded");
            return true;
        }
        try {
            if (loadState == STATE_CUSTOM) {
                AppLogger.info("GalleryffmpegManager", "load custom path");
                // Both branches load migalleryffmpeg before GalleryFrameRetriever; keep that order
                // if you change either branch.
                System.load(customPath + File.separator + FfmpegLoader.libFileName("migalleryffmpeg"));
                System.load(customPath + File.separator + FfmpegLoader.libFileName("GalleryFrameRetriever"));
                AppLogger.info("GalleryffmpegManager", "load custom path success");
            } else if (loadState == STATE_APP) {
                AppLogger.info("GalleryffmpegManager", "load app lib");
                System.loadLibrary("migalleryffmpeg");
                System.loadLibrary("GalleryFrameRetriever");
                AppLogger.info("GalleryffmpegManager", "load app lib success");
            }
            loaded = true;
            return loaded;
        } catch (Throwable e) {
            loaded = false;
            AppLogger.logException("GalleryffmpegManager", e);
        }
        return loaded;
    }
}
