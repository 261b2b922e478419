/*
 * Drives a contextual ActionMode for a RecyclerView whose BaseAdapter2 reports selection changes
 * back to this helper. A selection-mode request from the adapter starts the mode. The callback
 * then inflates the optional menu, records the mode and switches the adapter into edit mode. Each
 * later selection change rewrites the title, enables or disables menu group 0, and swaps the
 * cancel and select-all icons. An optional ActionModeListener receives the create, click,
 * selection and destroy events after the helper has done its own handling.
 */
package app.list;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import miuix.hybrid.R;
import miuix.recyclerview.widget.RecyclerView;

import app.log.Logger;
import app.preview.BaseAdapter2;
import app.theme.ThemeUtils;

/**
 * setAdapter must be called before an action mode starts, because the icon getters, menu
 * inflation, edit-mode switching and title code all dereference the adapter.
 */
public class ActionModeHelper<T> implements BaseAdapter2.SelectionListener {

    private final RecyclerView recyclerView;
    private BaseAdapter2<T> adapter;
    /**
     * Non-null exactly while a mode is live; it is set in onCreateActionMode and cleared in
     * onDestroyActionMode, and isActionModeActive reads it.
     */
    private ActionMode actionMode;
    /**
     * Stays 0 when the one-argument constructor is used, in which case no menu is inflated.
     */
    private int menuResId;

    private ActionModeListener listener;

    public ActionModeHelper(RecyclerView recyclerView, int menuResId) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("listView is null");
        }

        this.recyclerView = recyclerView;
        this.menuResId = menuResId;
    }

    public ActionModeHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("listView is null");
        }

        this.recyclerView = recyclerView;
    }

    /**
     * The three icon getters pick the dark or light drawable from the current theme each time they
     * are called, so a theme change shows up on the next title update.
     */
    private int getCancelIcon() {
        return ThemeUtils.isDarkMode(adapter.getContext().getApplicationContext()) ? R.drawable.miuix_action_icon_cancel_dark : R.drawable.miuix_action_icon_cancel_light;
    }

    private int getSelectAllIcon() {
        return ThemeUtils.isDarkMode(adapter.getContext().getApplicationContext()) ? R.drawable.miuix_action_icon_select_all_dark : R.drawable.miuix_action_icon_select_all_light;
    }

    private int getDeselectAllIcon() {
        return ThemeUtils.isDarkMode(adapter.getContext().getApplicationContext()) ? R.drawable.miuix_appcompat_action_mode_title_button_deselect_all_dark : R.drawable.miuix_appcompat_action_mode_title_button_deselect_all_light;
    }

    private class ActionModeCallback implements ActionMode.Callback {

        private void inflateMenu(Menu menu) {
            // Resource ids are positive, so a zero or negative id means no menu.
            if (menuResId > 0) {
                MenuInflater inflater = new MenuInflater(adapter.getContext());
                inflater.inflate(menuResId, menu);
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // button1 carries the cancel icon set in updateTitle; finishing the mode triggers
                // onDestroyActionMode, which resets edit mode.
                case android.R.id.button1:
                    finishActionMode();
                    break;

                case android.R.id.button2:
                    // Toggles select-all: with 3 of 5 items checked, 3 != 5 so every item becomes
                    // checked; with 5 of 5 checked, the result is false and all are unchecked.
                    adapter.setAllChecked(adapter.getCheckedItems().size() != adapter.getCheckableCount());
                    break;

                default:
                    break;
            }

            // The listener is told about every click, including the built-in cancel and select-all
            // buttons, after they have been handled.
            if (listener != null) {
                listener.onActionItemClicked(mode, item);
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            inflateMenu(menu);

            // The mode is stored before the listener runs, so isActionModeActive is already true
            // inside onActionModeCreated.
            setActionMode(mode);

            if (listener != null) {
                listener.onActionModeCreated(mode);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            setActionMode(null);

            if (listener != null) {
                listener.onActionModeDestroyed(mode);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    /**
     * Edit mode follows whether a mode is live, and the whole list is redrawn so each row can show
     * or hide its selection state.
     */
    private void setActionMode(ActionMode mode) {
        this.actionMode = mode;
        adapter.setEditMode(isActionModeActive());
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Does nothing when no mode is live, which makes it safe to call from every selection change.
     */
    private void updateTitle() {
        if (!isActionModeActive()) {
            return;
        }

        int checked = adapter.getCheckedItems().size();
        // With nothing checked, the title becomes a prompt and menu group 0 is disabled, so its
        // actions cannot run on an empty selection.
        if (checked == 0) {
            actionMode.setTitle(recyclerView.getResources().getString(R.string.miuix_appcompat_select_item));
            actionMode.getMenu().setGroupEnabled(0, false);

        } else {
            String title = recyclerView.getResources().getQuantityString(R.plurals.miuix_appcompat_items_selected, checked, checked);
            actionMode.setTitle(title);
            actionMode.getMenu().setGroupEnabled(0, true);
        }

        // Only this extended ActionMode type has the title buttons whose icons are set here; a
        // plain ActionMode gets just the title and menu state.
        if (actionMode instanceof miuix.view.f_2) {
            int checkableCount = adapter.getCheckableCount();
            miuix.view.f_2 extendedActionMode = (miuix.view.f_2) actionMode;
            extendedActionMode.a(android.R.id.button1, "", getCancelIcon());
            // The deselect icon appears only when every checkable item is checked; the checked > 0
            // test keeps a list with 0 of 0 checkable items showing select-all.
            extendedActionMode.a(android.R.id.button2, "", (checked > 0 && checked == checkableCount) ? getDeselectAllIcon() : getSelectAllIcon());
            Logger.log("checkCount: " + checked + ", checkableCount: " + checkableCount);
        }
    }

    @Override
    public void onSelectionChanged() {
        updateTitle();

        // Listeners hear about selection changes only while a mode is live.
        if (isActionModeActive() && listener != null) {
            listener.onSelectionUpdated(actionMode);
        }
    }

    @Override
    public void onSelectionModeRequested() {
        startActionMode();
    }

    public void addItemDecoration(androidx.recyclerview.widget.RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    public void removeItemDecoration(androidx.recyclerview.widget.RecyclerView.ItemDecoration decor) {
        recyclerView.removeItemDecoration(decor);
    }

    public void setAdapter(BaseAdapter2<T> adapter) {
        this.adapter = adapter;
        this.adapter.setSelectionListener(this);

        recyclerView.setAdapter(this.adapter);
    }

    public void setLayoutManager(androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setActionModeListener(ActionModeListener listener) {
        this.listener = listener;
    }

    public void startActionMode() {
        // Each call creates a new callback, and the RecyclerView starts the mode through it.
        recyclerView.startActionMode(new ActionModeCallback());
    }

    public void finishActionMode() {
        // Nothing happens when no mode is live.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The create and destroy hooks, split out so that ActionModeListener can extend them with
     * click and selection events.
     */
    public interface ActionModeLifecycle {
        void onActionModeDestroyed(ActionMode mode);

        void onActionModeCreated(ActionMode mode);
    }

    public interface ActionModeListener extends ActionModeLifecycle {
        void onActionItemClicked(ActionMode mode, MenuItem item);
        void onSelectionUpdated(ActionMode mode);
    }

}
