/*
 * Shows the settings screen: SettingActivity hosts SettingsFragment in the content view, adding
 * side padding on beta builds. The fragment inflates R.xml.settings and handles clicks on two
 * preferences found by key. clear_cache asks for confirmation and then runs a PreviewTask on the
 * thread-pool executor, toasting on a true result. create_shortcut adds a shortcut unless one
 * already exists. A pending clear-cache task is detached and canceled in onStop.
 */
package com.miui.newmidrive.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;

import com.miui.newmidrive.R;

import app.category.BaseActivity;
import app.config.FeatureFlags;
import app.stats.StatHelper;
import app.transfer4.PreviewTask;
import app.util.FragmentHelper;
import app.util.ResourceHelper;
import app.util.ShortcutHelper;
import resourceids.BasePreferenceFragment;

import miuix.appcompat.app.o_2;

public class SettingActivity extends BaseActivity {

    @Override
    public Integer getActionBarTitleResId() {
        return R.string.setting_title;
    }

    /**
     * On beta builds the content view gets horizontal padding from pad_fragment_margin_horizontal
     * before the fragment is placed in it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.isBetaBuild) {
            int offset = ResourceHelper.getDimensionPixelSize(this, R.dimen.pad_fragment_margin_horizontal);
            View decor = getWindow().getDecorView();
            decor.findViewById(android.R.id.content).setPadding(offset, 0, offset, 0);
        }
        FragmentHelper.addOrReplaceFragment(getSupportFragmentManager(), android.R.id.content, new SettingsFragment());
    }

    public static class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
        private Preference clearCachePref;
        private Preference shortcutPref;
        private o_2 clearCacheDialog;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            initPreferences();
        }

        /**
         * Both keys must exist in R.xml.settings: a missing one makes findPreference return null
         * and the following call throw.
         */
        private void initPreferences() {
            clearCachePref = findPreference("clear_cache");
            clearCachePref.setOnPreferenceClickListener(this);

            shortcutPref = findPreference("create_shortcut");
            shortcutPref.setOnPreferenceClickListener(this);
        }

        /**
         * Returns true for every preference, so clicks on the others are also reported as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference == clearCachePref) {
                showClearCacheDialog();
                StatHelper.trackClickByKey("my_clear_cache");
            } else if (preference == shortcutPref) {
                toggleShortcut();
            }
            return true;
        }

        /**
         * Set when the user confirms, cleared when its result arrives or in onStop.
         */
        private PreviewTask clearCacheTask;

        /**
         * A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
         * Both button listeners null clearCacheDialog. The one given with the confirm string also
         * starts the task, which shows a toast only when its result is true.
         */
        private void showClearCacheDialog() {
            if (clearCacheDialog == null || !clearCacheDialog.isShowing()) {
                o_2.a_2 builder = new o_2.a_2(getContext());
                builder.g(getString(R.string.be_sure_to_clear_cache));
                builder.n(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCacheDialog = null;
                        clearCacheTask = new PreviewTask(getContext());
                        clearCacheTask.setListener(new PreviewTask.PreviewListener() {
                            @Override
                            public void onResult(Boolean result) {
                                clearCacheTask = null;
                                if (result) {
                                    Toast.makeText(getContext(), R.string.clear_cache_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        clearCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                });
                builder.i(R.string.operation_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCacheDialog = null;
                    }
                });
                builder.c(true);
                clearCacheDialog = builder.a();
                clearCacheDialog.show();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // The listener is cleared before cancel(true) and the field nulled, so the onResult
            // callback set in showClearCacheDialog is no longer attached to the task.
            if (clearCacheTask != null) {
                clearCacheTask.setListener(null);
                clearCacheTask.cancel(true);
                clearCacheTask = null;
            }
        }

        /**
         * Only ever adds: when a favorite shortcut already exists it shows a tip instead of
         * removing it.
         */
        private void toggleShortcut() {
            if (ShortcutHelper.hasFavoriteShortcut(getContext())) {
                Toast.makeText(getContext(), R.string.tip_shortcut_already_added, Toast.LENGTH_SHORT).show();
            } else {
                ShortcutHelper.createShortcut(getContext());
                Toast.makeText(getContext(), R.string.tip_shortcut_added_success, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
