/*
 * Drives an item's selection mode in a Robolectric test. longPress finds a shown text,
 * long-presses the nearest long-clickable view at or above it, and then drains the main looper so
 * the contextual bar is built. choose then finds that bar's menu view and runs the item with the
 * given id.
 */
package app.category;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;

import testsupport.Screens;

/** A long press on a shown name starts the selection mode; an entry of its bar is then picked. */
public final class ActionModes {

    private ActionModes() {
    }

    public static void longPress(Activity activity, String text) {
        View view = Screens.find(activity.getWindow().getDecorView(), text);
        // The text view itself is usually not long-clickable, so the loop climbs to its row. It
        // ends with null if no ancestor takes long presses, and the assertion then names the text.
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull(text, view);
        assertTrue(view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void choose(Activity activity, int id) {
        ActionBarContextView bar = findType(activity.getWindow().getDecorView(), ActionBarContextView.class);
        assertNotNull("no action mode", bar);
        Menu menu = findType(bar, ActionMenuView.class).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search is depth-first in child order and returns the first match, including the starting
     * view itself.
     */
    public static <V> V findType(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
