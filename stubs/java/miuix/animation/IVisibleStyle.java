// Stand-in for the vendor UI library miuix (not served): fades a view in or out.
package miuix.animation;

import android.view.View;

public class IVisibleStyle {
    public enum VisibleType {
        SHOW,
        HIDE
    }

    private final View view;
    private float showAlpha = 1f;
    private float hideAlpha = 0f;

    IVisibleStyle(View view) {
        this.view = view;
    }

    /** Stops the view's running animations where they are. */
    public void clean() {
        view.animate().cancel();
    }

    /** The alpha the view ends at when shown or hidden. */
    public IVisibleStyle setAlpha(float alpha, VisibleType... types) {
        for (VisibleType type : types) {
            if (type == VisibleType.SHOW) {
                showAlpha = alpha;
            } else {
                hideAlpha = alpha;
            }
        }
        return this;
    }

    /** Makes the view visible and fades it to the show alpha. */
    public void show() {
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(showAlpha).start();
    }

    /** Fades the view to the hide alpha, then takes it out of the layout. */
    public void hide() {
        view.animate().alpha(hideAlpha).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
