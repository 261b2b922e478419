/*
 * Listener for scroll state and position changes; onScrollStateChanged also reports whether the
 * view is at its top.
 */
package app.compat.view;

import android.view.View;

public interface ScrollChangeListener {
    void onScrollStateChanged(int newState, int scrollY, boolean isAtTop);

    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
