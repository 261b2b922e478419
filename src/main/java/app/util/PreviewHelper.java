package app.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.log.Logger;

/**
 * The previewed and downloaded-for-preview files kept under the app's cache folders.
 */
public class PreviewHelper {

    /**
     * Deletes everything under the app's internal and external cache folders; the folders stay.
     */
    public static void prepare(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    /**
     * The cached previews belong to the signed-in account, so they go before another account's
     * session starts.
     */
    public static void clearPreviewState(Context context) {
        prepare(context);
    }

    private static void clear(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        try {
            FileUtils.clearDirectory(dir);
        } catch (IOException e) {
            Logger.error("clear cache failed: " + e);
        }
    }
}
