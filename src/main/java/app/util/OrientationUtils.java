package app.util;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {
    /**
     * Square or undefined orientations return false.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
