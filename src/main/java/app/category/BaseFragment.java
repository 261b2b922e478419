/*
 * The page keeps its action bar choices in four fields. Each setter stores its value and then
 * calls applyActionBar, and onResume calls it again, so a value set while the page is paused or
 * detached takes effect on the next resume. applyActionBar writes all the choices together to the
 * activity's support action bar. Where a choice is unset it falls back to getTitleRes or to the
 * "has_back_button" argument.
 */
package app.category;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import category.BackPressHandler;

/**
 * A main-screen page with its own action bar setup: custom view, title and back button. The page
 * applies them to the host's action bar whenever it is resumed, and at once while it is resumed.
 */
public abstract class BaseFragment extends BaseAccountFragment implements BackPressHandler {

    /**
     * Built by createActionBarView on the first apply and reused after that; while
     * createActionBarView returns null it is asked again on every apply.
     */
    private View actionBarView;
    /**
     * Stays null until a setter runs or the first apply fills it from getTitleRes; once filled, a
     * later change in getTitleRes is not seen.
     */
    private CharSequence title;
    private boolean titleVisible = true;
    /**
     * A Boolean so that null can mean "never set", in which case isBackButtonVisibleOnRoot
     * decides.
     */
    private Boolean backButtonVisible;

    public abstract Integer getTitleRes();

    public View createActionBarView() {
        return null;
    }

    /**
     * Reads the "has_back_button" argument; false when it is absent.
     */
    public boolean isBackButtonVisibleOnRoot() {
        Bundle arguments = getArguments();
        return arguments != null && arguments.getBoolean("has_back_button", false);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Null when the host is not an AppCompatActivity or has no support action bar; applyActionBar
     * then does nothing.
     */
    private ActionBar getHostActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    public Context getThemedContext() {
        ActionBar actionBar = getHostActionBar();
        return actionBar != null ? actionBar.getThemedContext() : requireContext();
    }

    public void setActionBarTitle(CharSequence title) {
        this.title = title;
        applyActionBar();
    }

    public void setTitle(int titleRes) {
        setActionBarTitle(getString(titleRes));
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        applyActionBar();
    }

    public void setBackButtonVisible(boolean visible) {
        backButtonVisible = visible;
        applyActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyActionBar();
    }

    private void applyActionBar() {
        ActionBar actionBar = getHostActionBar();
        // Outside the resumed state the setters only record their values; onResume applies them
        // later.
        if (actionBar == null || !isResumed()) {
            return;
        }
        if (actionBarView == null) {
            actionBarView = createActionBarView();
        }
        // The action bar belongs to the activity and keeps what the last apply set, so a page with
        // no custom view must switch custom display off.
        actionBar.setDisplayShowCustomEnabled(actionBarView != null);
        if (actionBarView != null) {
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        if (title == null && getTitleRes() != null) {
            title = getString(getTitleRes());
        }
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(titleVisible);
        // Example: with backButtonVisible null and arguments {has_back_button=true}, the up button
        // shows; setBackButtonVisible(false) then hides it.
        actionBar.setDisplayHomeAsUpEnabled(backButtonVisible != null ? backButtonVisible : isBackButtonVisibleOnRoot());
    }
}
