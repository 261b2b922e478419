// Stand-in for the vendor UI library miuix (not served): the entry to view animations, on the
// framework ViewPropertyAnimator.
package miuix.animation;

import android.view.View;

public class Folme {

    public static IFolme useAt(View view) {
        return new IFolme(view);
    }

    /**
     * Whether a drag animation holds the view. This stand-in runs no touch-driven drag
     * animations, so no view is ever in that state.
     */
    public static boolean isInDraggingState(View view) {
        return false;
    }
}
