package app.ui2;

/**
 * A main-screen page that is told when the pager selects it.
 */
public interface OnPageShownListener {
    void onPageShown();
}
