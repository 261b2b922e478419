/*
 * Reads the screen size and layout direction and converts dp to pixels, using the resources'
 * display metrics or the default locale.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Right-to-left follows the default locale's layout direction.
     */
    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the metrics' density; at density 2.75, 10 dp gives 27.5,
        // which rounds to 28 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
