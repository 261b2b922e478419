package overscroll.panel;

/**
 * One state of SpringBackPanel: told of scroll state changes (0 idle, 1 dragged, 2 settling) and
 * scrolls, and asked on release whether it takes over where the layout settles. By default it
 * ignores both and lets the layout spring back.
 */
public abstract class PanelState {

    void onStateChanged(int oldState, int newState) {
    }

    void onScrolled(int dx, int dy) {
    }

    boolean onFling() {
        return false;
    }
}
