/*
 * Lets a scrolling view take a ScrollChangeListener for its scroll events.
 */
package app.compat.view;

public interface NestedScrollTarget {

    void setScrollListener(ScrollChangeListener view);
}
