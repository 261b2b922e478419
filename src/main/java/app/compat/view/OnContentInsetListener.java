/*
 * Listener told the new content insets, as a Rect, when they change.
 */
package app.compat.view;

import android.graphics.Rect;

public interface OnContentInsetListener {
    void onContentInsetChanged(Rect contentInset);
}
