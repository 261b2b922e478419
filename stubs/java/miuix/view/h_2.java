// Stand-in for the vendor UI library miuix (not served): the haptic feedback kinds HapticCompat
// takes, as framework HapticFeedbackConstants.
package miuix.view;

import android.view.HapticFeedbackConstants;

public class h_2 {
    /** A confirming tick: a pulled panel reached its place. */
    public static final int w = HapticFeedbackConstants.CONFIRM;
    /** Fallback of w: a context click. */
    public static final int k = HapticFeedbackConstants.CONTEXT_CLICK;
    /** Fallback of w: a light key tap. */
    public static final int i = HapticFeedbackConstants.KEYBOARD_TAP;
}
