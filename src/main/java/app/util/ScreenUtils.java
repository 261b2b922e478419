/*
 * Classifies how much of the physical display the app occupies, for split-screen layouts, and
 * reports large screen size classes from the configuration.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Compares the app's display metrics with the full physical size from getRealSize and maps the
     * ratio onto half-open ranges: [0, 0.4) one third, [0.4, 0.6) half, [0.6, 0.8) two thirds, 0.8
     * and above full.
     */
    public static ScreenSplitMode getScreenRatio(Context context) {
        Point realSize = new Point();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealSize(realSize);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float ratio;
        if (isLandscape(realSize)) {
            ratio = displayMetrics.widthPixels / ((realSize.x + 0.0f));
        } else {
            ratio = displayMetrics.widthPixels / ((realSize.x + 0.0f));
            // In portrait a full-width window is taken as a top-and-bottom split, so height
            // decides. Example: a 1080x2400 display with a 1080x1200 window gives width ratio 1,
            // then height ratio 0.5, so HALF.
            if (ratio == 1) {
                ratio = displayMetrics.heightPixels / ((realSize.y + 0.0f));
            }
        }
        if (inRange(ratio, 0.0f, 0.4f)) {
            return ScreenSplitMode.ONE_THIRD;
        } else if (inRange(ratio, 0.4f, 0.6f)) {
            return ScreenSplitMode.HALF;
        } else if (inRange(ratio, 0.6f, 0.8f)) {
            return ScreenSplitMode.TWO_THIRD;
        }
        return ScreenSplitMode.FULL;
    }

    private static boolean inRange(float value, float min, float max) {
        return value >= min && value < max;
    }

    private static boolean isLandscape(Point realSize) {
        return realSize.x > realSize.y;
    }

    /**
     * True for the LARGE and XLARGE size classes.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
