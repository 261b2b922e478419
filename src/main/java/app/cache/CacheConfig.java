package app.cache;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.CloudFileInfo.FileType;
import app.cloud.file.TaskStatus;
import prefs.AccountPrefs;
import prefs.PrefStore;
import task.RefreshTask;

/**
 * Limits of the cached-file tables and the per-type "trim needed" flags that
 * CachedFileDatabase.syncTotalInfo records and trimCache acts on.
 */
public class CacheConfig {
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;
    private static final int MAX_FILE_COUNT = 1000;

    /**
     * The account's "cache_setting" preferences, which PrivacyPolicyDeniedReceiver clears.
     */
    private static PrefStore prefs(Context context) {
        return AccountPrefs.open(context, "cache_setting");
    }

    public static long getMaxCacheSize(Context context) {
        return MAX_CACHE_SIZE;
    }

    /**
     * True once the newest count files, summing to size bytes, fill the space kept by a trim.
     */
    public static boolean reachedTrimLimit(FileType type, int count, long size, long trimSize) {
        return count >= MAX_FILE_COUNT / 2 || size >= trimSize;
    }

    public static boolean isTotalOverSize(TaskStatus totalInfo, long maxCacheSize) {
        return totalInfo.totalSize > maxCacheSize || totalInfo.fileCount > MAX_FILE_COUNT;
    }

    /**
     * Totals that cannot be right, so the table is counted again.
     */
    public static boolean isTotalOverLimit(TaskStatus totalInfo) {
        return totalInfo.fileCount < 0 || totalInfo.totalSize < 0
                || totalInfo.fileCount > MAX_FILE_COUNT;
    }

    public static void saveResetState(Context context, FileType type, boolean resetNeeded) {
        prefs(context).putBoolean("reset_" + type.label, resetNeeded);
    }

    public static boolean isResetNeeded(Context context, FileType type) {
        return prefs(context).getBoolean("reset_" + type.label, false);
    }

    /**
     * Trims every type's cache in the background; listener.onDone runs on the main thread after.
     */
    public static void shrink(Context context, RefreshTask.DoneListener listener) {
        new RefreshTask(context, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
