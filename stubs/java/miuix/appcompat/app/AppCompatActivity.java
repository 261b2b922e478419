// Stand-in for the vendor UI library miuix (not served): the base activity, on androidx AppCompat.
// Its action bar is the miuix ActionBar, and its action modes are edit modes (miuix.view.f_2).
package miuix.appcompat.app;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import miuix.view.f_2;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private a_2 appCompatActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Action modes started from views come to onWindowStartingActionMode below.
        getDelegate().setHandleNativeActionModesEnabled(false);
    }

    /**
     * The window's action bar seen through the miuix ActionBar, or null when the window has none.
     */
    public a_2 getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (appCompatActionBar == null || appCompatActionBar.base != bar) {
            appCompatActionBar = new a_2(bar);
        }
        return appCompatActionBar;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        if (type != ActionMode.TYPE_PRIMARY) {
            return super.onWindowStartingActionMode(callback, type);
        }
        EditActionMode mode = new EditActionMode(callback);
        return startSupportActionMode(mode.supportCallback) != null ? mode : null;
    }

    /**
     * A primary action mode in the action bar, on the androidx one. Its title buttons are menu
     * items shown in the bar, so a tap reaches the callback as an item click with the button's id.
     */
    private static class EditActionMode extends ActionMode implements f_2 {
        /** Title buttons stay out of the menu groups the callbacks enable and disable. */
        private static final int TITLE_BUTTON_GROUP = View.generateViewId();

        private final ActionMode.Callback callback;
        private androidx.appcompat.view.ActionMode base;

        final androidx.appcompat.view.ActionMode.Callback supportCallback = new androidx.appcompat.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
                base = mode;
                return callback.onCreateActionMode(EditActionMode.this, menu);
            }

            @Override
            public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(EditActionMode.this, menu);
            }

            @Override
            public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(EditActionMode.this, item);
            }

            @Override
            public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
                callback.onDestroyActionMode(EditActionMode.this);
            }
        };

        EditActionMode(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void a(int id, CharSequence text, int iconRes) {
            MenuItem item = getMenu().findItem(id);
            if (item == null) {
                item = getMenu().add(TITLE_BUTTON_GROUP, id, Menu.NONE, text);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            item.setTitle(text);
            item.setIcon(iconRes);
        }

        @Override public void setTitle(CharSequence title) { base.setTitle(title); }
        @Override public void setTitle(int resId) { base.setTitle(resId); }
        @Override public void setSubtitle(CharSequence subtitle) { base.setSubtitle(subtitle); }
        @Override public void setSubtitle(int resId) { base.setSubtitle(resId); }
        @Override public void setCustomView(View view) { base.setCustomView(view); }
        @Override public void invalidate() { base.invalidate(); }
        @Override public void finish() { base.finish(); }
        @Override public Menu getMenu() { return base.getMenu(); }
        @Override public CharSequence getTitle() { return base.getTitle(); }
        @Override public CharSequence getSubtitle() { return base.getSubtitle(); }
        @Override public View getCustomView() { return base.getCustomView(); }
        @Override public MenuInflater getMenuInflater() { return base.getMenuInflater(); }
    }
}
