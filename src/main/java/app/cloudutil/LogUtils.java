/*
 * Writes an error-level message to the Android log under the given tag.
 */
package app.cloudutil;

import android.util.Log;

public class LogUtils {
    public LogUtils() {
    }

    public static void logError(String TAG, String e) {
        Log.e(TAG, e);
    }
}
