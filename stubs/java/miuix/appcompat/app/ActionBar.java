// Stand-in for the vendor UI library miuix (not served): the activity's action bar, an androidx
// ActionBar that passes everything on to the window's own bar and adds the miuix calls.
package miuix.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.SpinnerAdapter;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    final androidx.appcompat.app.ActionBar base;
    private int expandState;
    private boolean resizable = true;

    public ActionBar(androidx.appcompat.app.ActionBar base) {
        this.base = base;
    }

    /** Sets the title from a string resource. */
    public void A(int resId) {
        base.setTitle(resId);
    }

    /** Sets the title. */
    public void B(CharSequence title) {
        base.setTitle(title);
    }

    /** Sets the subtitle; null removes it. */
    public void z(CharSequence subtitle) {
        base.setSubtitle(subtitle);
    }

    /** Shows or hides the home (up) button at the start of the bar. */
    public void v(boolean showHomeAsUp) {
        base.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Shows or hides the custom view set with setCustomView. */
    public void x(boolean showCustom) {
        base.setDisplayShowCustomEnabled(showCustom);
    }

    /** Shows the bar. */
    public void D() {
        base.show();
    }

    /** Hides the bar. */
    public void l() {
        base.hide();
    }

    /** Sets the bar's background. */
    public void s(Drawable background) {
        base.setBackgroundDrawable(background);
    }

    /** Puts a view at the end of the bar, after the title. */
    public void G(View view) {
        base.setCustomView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        base.setDisplayShowCustomEnabled(true);
    }

    /**
     * Sets the expand state (0 collapsed, 1 expanded). This bar always has one height, the
     * collapsed one; the state is kept for the caller.
     */
    public void H(int state) {
        expandState = state;
    }

    /** Whether the user may resize the bar between its expand states; kept like the state. */
    public void I(boolean resizable) {
        this.resizable = resizable;
    }

    @Override public void setCustomView(View view) { base.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { base.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { base.setCustomView(resId); }
    @Override public void setIcon(int resId) { base.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { base.setIcon(icon); }
    @Override public void setLogo(int resId) { base.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { base.setLogo(logo); }
    @SuppressWarnings("deprecation")
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) { base.setListNavigationCallbacks(adapter, callback); }
    @SuppressWarnings("deprecation")
    @Override public void setSelectedNavigationItem(int position) { base.setSelectedNavigationItem(position); }
    @SuppressWarnings("deprecation")
    @Override public int getSelectedNavigationIndex() { return base.getSelectedNavigationIndex(); }
    @SuppressWarnings("deprecation")
    @Override public int getNavigationItemCount() { return base.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { base.setTitle(title); }
    @Override public void setTitle(int resId) { base.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { base.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { base.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { base.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { base.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { base.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { base.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { base.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { base.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { base.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { base.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return base.getCustomView(); }
    @Override public CharSequence getTitle() { return base.getTitle(); }
    @Override public CharSequence getSubtitle() { return base.getSubtitle(); }
    @SuppressWarnings("deprecation")
    @Override public int getNavigationMode() { return base.getNavigationMode(); }
    @SuppressWarnings("deprecation")
    @Override public void setNavigationMode(int mode) { base.setNavigationMode(mode); }
    @Override public int getDisplayOptions() { return base.getDisplayOptions(); }
    @SuppressWarnings("deprecation")
    @Override public Tab newTab() { return base.newTab(); }
    @SuppressWarnings("deprecation")
    @Override public void addTab(Tab tab) { base.addTab(tab); }
    @SuppressWarnings("deprecation")
    @Override public void addTab(Tab tab, boolean setSelected) { base.addTab(tab, setSelected); }
    @SuppressWarnings("deprecation")
    @Override public void addTab(Tab tab, int position) { base.addTab(tab, position); }
    @SuppressWarnings("deprecation")
    @Override public void addTab(Tab tab, int position, boolean setSelected) { base.addTab(tab, position, setSelected); }
    @SuppressWarnings("deprecation")
    @Override public void removeTab(Tab tab) { base.removeTab(tab); }
    @SuppressWarnings("deprecation")
    @Override public void removeTabAt(int position) { base.removeTabAt(position); }
    @SuppressWarnings("deprecation")
    @Override public void removeAllTabs() { base.removeAllTabs(); }
    @SuppressWarnings("deprecation")
    @Override public void selectTab(Tab tab) { base.selectTab(tab); }
    @SuppressWarnings("deprecation")
    @Override public Tab getSelectedTab() { return base.getSelectedTab(); }
    @SuppressWarnings("deprecation")
    @Override public Tab getTabAt(int index) { return base.getTabAt(index); }
    @SuppressWarnings("deprecation")
    @Override public int getTabCount() { return base.getTabCount(); }
    @Override public int getHeight() { return base.getHeight(); }
    @Override public void show() { base.show(); }
    @Override public void hide() { base.hide(); }
    @Override public boolean isShowing() { return base.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) { base.addOnMenuVisibilityListener(listener); }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) { base.removeOnMenuVisibilityListener(listener); }
}
