/*
 * Keeps at most one popup per activity. track records a window under a key derived from its
 * context and dismisses the window previously recorded under that key, if it is a different
 * PopupWindow that is still showing. Weak references let tracked windows be collected without an
 * explicit remove.
 */
package app.compat.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class PopupWindowTracker {

    private static SparseArray<WeakReference<Object>> windows = new SparseArray<>();

    private static Activity getActivity(Context context) {
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity turns up or the chain ends, giving null
        // for a context with no Activity behind it.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            }
        }

        return activity;
    }

    private static int getContextKey(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            return activity.hashCode();
        }
        // Falls back to the context's own hash when no Activity is found.
        return context.hashCode();
    }

    private static void dismissPopup(Object o) {
        if (o instanceof PopupWindow) {
            PopupWindow window = (PopupWindow) o;
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    }

    /**
     * Drops the entry for the context's key, whatever window is passed.
     */
    public static void remove(Context context, Object window) {
        int key = getContextKey(context);
        windows.remove(key);
    }

    public static void track(Context context, Object window) {
        int key = getContextKey(context);
        if (windows.get(key) != null) {
            Object window1 = windows.get(key).get();
            // Tracking the same window twice does not dismiss it.
            if (window1 != null && window1 != window) {
                dismissPopup(window1);
            }
        }

        windows.put(key, new WeakReference<Object>(window));
    }
}
