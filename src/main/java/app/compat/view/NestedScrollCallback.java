/*
 * Nested scrolling callback: reports scroll position changes and exposes a scrollable amount.
 */
package app.compat.view;

public interface NestedScrollCallback {

    void onNestedScrollChanged(int scrollY, int oldY);

    int getNestedScrollableValue();
}
