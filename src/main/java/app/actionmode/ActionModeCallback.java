/*
 * Gives empty bodies for all four ActionModeListener events, so a subclass handed to
 * ActionModeHelper writes only the events it reacts to and ignores the rest.
 */
package app.actionmode;

import android.view.ActionMode;
import android.view.MenuItem;

import app.list.ActionModeHelper;

/**
 * An ActionModeListener that does nothing; subclasses override the events they need.
 */
public class ActionModeCallback implements ActionModeHelper.ActionModeListener {
    @Override
    public void onActionModeDestroyed(ActionMode mode) {
    }

    @Override
    public void onActionModeCreated(ActionMode mode) {
    }

    @Override
    public void onActionItemClicked(ActionMode mode, MenuItem item) {
    }

    @Override
    public void onSelectionUpdated(ActionMode mode) {
    }
}
