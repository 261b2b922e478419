// Stand-in for the vendor UI library miuix (not served): the animations of one view.
package miuix.animation;

import android.view.View;

public class IFolme {
    private final View view;

    IFolme(View view) {
        this.view = view;
    }

    /** Show and hide animations of the view. */
    public IVisibleStyle visible() {
        return new IVisibleStyle(view);
    }
}
