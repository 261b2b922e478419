// Stand-in for the vendor UI library miuix (not served): smooth (continuous-curvature) corners.
package miuix.smooth;

import android.view.View;

public class c_2 {

    /**
     * Turns smooth corners on or off for the view. This stand-in draws plain round corners, the
     * view's own, so the switch changes nothing.
     */
    public static void e(View view, boolean enabled) {
    }
}
