/*
 * Answers whether thumbnails are supported or enabled for a context.
 */
package app.thumbnail;

import android.content.Context;

import support.FeatureChecker;

public class ThumbnailSupport {
    /**
     * Both methods return exactly the result of FeatureChecker.isAvailable, so they always agree.
     */
    public static boolean isSupported(Context context) {
        if(!FeatureChecker.isAvailable(context)) {
            return false;
        }
        return true;
    }

    public static boolean isEnabled(Context context) {
        if(!FeatureChecker.isAvailable(context)) {
            return false;
        }
        return true;
    }
}
