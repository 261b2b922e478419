// Stand-in for the vendor UI library miuix (not served): haptic feedback on a view.
package miuix.view;

import android.view.View;

public class HapticCompat {
    /**
     * Performs the feedback on the view, or the fallback when the device does not perform the
     * first. Returns whether any was performed.
     */
    public static boolean e(View view, int feedback, int fallback) {
        return view.performHapticFeedback(feedback) || view.performHapticFeedback(fallback);
    }
}
