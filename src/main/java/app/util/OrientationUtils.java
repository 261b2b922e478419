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

    /**
     * Large and extra-large screens follow the sensor; other devices stay in portrait.
     */
    public static boolean allowSensorRotation(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
