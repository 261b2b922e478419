/*
 * Lists the app's runtime permissions and, where the device supports it, shows whether each is
 * granted. The activity only hosts PermissionFragment, which builds one preference row per entry
 * of the static permissionGroups list, keyed by the group's first permission. When
 * hasPermissionStateSupport finds a true metadata flag, a loader with id 110 calls a content
 * provider for every permission on a background thread and writes the results into the shared
 * states lists; onLoadFinished then sets each row's summary and highlight from them. Clicking a
 * row either requests the permissions or opens the permission-editor intent, depending on the
 * stored state.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.PermissionPreferenceItem;

import app.category.BaseActivity;
import app.config.FeatureFlags;
import app.log.Logger;
import app.permission.PermissionRequester;
import resourceids.BasePreferenceFragment;
import app.util.DataLoader;
import app.util.FragmentHelper;
import app.util.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PermissionManagementActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On beta builds the content view gets the pad margin as padding on both sides.
        if (FeatureFlags.isBetaBuild) {
            int horizontalPadding = ResourceHelper.getDimensionPixelSize(this, R.dimen.pad_fragment_margin_horizontal);
            getWindow().getDecorView().findViewById(android.R.id.content).setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        // Only on first creation; after a recreate the fragment manager restores the existing
        // fragment, so adding again would stack a second copy.
        if (bundle == null) {
            FragmentHelper.addOrReplaceFragment(getSupportFragmentManager(), android.R.id.content, new PermissionFragment());
        }
    }

    public static class PermissionFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, LoaderManager.LoaderCallbacks<Void> {
        /**
         * Static, so it outlives fragment instances and is shared with the loader's background
         * thread; the state lists are written there and read on the main thread in onLoadFinished
         * and on clicks.
         */
        private static final List<PermissionGroup> permissionGroups = new ArrayList<>();

        static {
            // Three groups in a fixed order, storage, camera and accounts, each with one
            // permission; beta builds use the pad variants of the storage and account texts.
            boolean isBetaBuild = FeatureFlags.isBetaBuild;
            permissionGroups.add(new PermissionGroup(Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE"), isBetaBuild ? R.string.permission_storage_title_pad : R.string.permission_storage_title, isBetaBuild ? R.string.permission_storage_desc_pad : R.string.permission_storage_desc));
            permissionGroups.add(new PermissionGroup(Collections.singletonList("android.permission.CAMERA"), R.string.permission_camera_title, R.string.permission_camera_desc));
            permissionGroups.add(new PermissionGroup(Collections.singletonList("android.permission.GET_ACCOUNTS"), isBetaBuild ? R.string.permission_account_title_pad : R.string.permission_account_title, isBetaBuild ? R.string.permission_account_desc_pad : R.string.permission_account_desc));
        }

        /**
         * Each permission's state becomes the provider's flag value, or -1 when the returned
         * bundle lacks it. If the call throws or returns no bundle, the exception is logged and
         * the rest of that group keeps its earlier values.
         */
        private void queryPermissionStates(PermissionGroup permissionGroup) {
            try {
                for (int i = 0; i < permissionGroup.permissions.size(); i++) {
                    String permissionName = permissionGroup.permissions.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("permissionName", permissionName);
                    permissionGroup.states.set(i, getActivity().getContentResolver().call(Uri.parse("content://com.lbe.security.miui.autostartmgr"), "getPermissionState", null, bundle).getInt("flag", -1));
                }
            } catch (Exception e) {
                Logger.error("getPermissionStatus error=" + e);
            }
        }

        /**
         * On API 33 and later the storage group is replaced by two media permissions with fresh
         * -999 states; each row's key and the lookup in onLoadFinished both use
         * permissions.get(0), which then is READ_MEDIA_IMAGES.
         */
        private void initMediaPermissions() {
            if (isAndroid13OrLater()) {
                PermissionGroup permissionGroup = permissionGroups.get(0);
                permissionGroup.permissions = new ArrayList<>();
                permissionGroup.permissions.add("android.permission.READ_MEDIA_IMAGES");
                permissionGroup.permissions.add("android.permission.READ_MEDIA_AUDIO");
                permissionGroup.states = new ArrayList<>();
                for (int i = 0; i < permissionGroup.permissions.size(); i++) {
                    permissionGroup.states.add(-999);
                }
            }
        }

        /**
         * No component is set, so whichever activity handles the permission-editor action receives
         * this app's package name.
         */
        private Intent buildAppSettingsIntent() {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", getActivity().getPackageName());
            return intent;
        }

        /**
         * A one-state group uses that state; a multi-state group, the media group, uses only its
         * READ_MEDIA_AUDIO entry. Example: media states [1, 0] give false and [0, 1] give true; a
         * group with neither shape gives false.
         */
        private boolean isPermissionGranted(PermissionGroup permissionGroup) {
            if (permissionGroup.states.size() == 1) {
                return permissionGroup.states.get(0).intValue() == 1;
            }
            for (int i = 0; i < permissionGroup.permissions.size(); i++) {
                if (permissionGroup.permissions.get(i).equals("android.permission.READ_MEDIA_AUDIO")) {
                    return permissionGroup.states.get(i).intValue() == 1;
                }
            }
            return false;
        }

        /**
         * -999 is the value set before any query, so true means the loader has filled no state
         * yet, and clicks are ignored then.
         */
        private boolean isNotChecked(PermissionGroup permissionGroup) {
            Iterator<Integer> it = permissionGroup.states.iterator();
            while (it.hasNext()) {
                if (it.next().intValue() != -999) {
                    return false;
                }
            }
            return true;
        }

        private boolean isAndroid13OrLater() {
            return Build.VERSION.SDK_INT >= 33;
        }

        private boolean hasPermissionStateSupport(Context context) {
            try {
                // 128 is PackageManager.GET_META_DATA. A missing package, a missing metadata
                // bundle or any other exception yields false, which disables both the loader and
                // the state display.
                return context.getPackageManager().getApplicationInfo("com.lbe.security.miui", 128).metaData.getBoolean("miui.supportGetPermissionState", false);
            } catch (Exception e) {
                Logger.error("getMeta error=" + e);
                return false;
            }
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            for (PermissionGroup permissionGroup : permissionGroups) {
                // Each row is found by its first permission key. A group counts as accepted unless
                // some state is 1 or -1; example: [-999] and [0] show the accepted text and
                // highlight, while [0, 1] shows the denied text.
                PermissionPreferenceItem permissionPreferenceItem = (PermissionPreferenceItem) findPreference(permissionGroup.permissions.get(0));
                boolean accepted = true;
                Iterator<Integer> it = permissionGroup.states.iterator();
                while (true) {
                    if (it.hasNext()) {
                        int intValue = it.next().intValue();
                        if (intValue == 1 || intValue == -1) {
                            accepted = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                permissionPreferenceItem.R0(accepted ? R.string.permission_accpeted : R.string.permission_denied);
                permissionPreferenceItem.setHighlighted(accepted);
            }
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            addPreferencesFromResource(R.xml.permission_preference);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            PermissionGroup permission = ((PermissionPreferenceItem) preference).getPermission();
            // Nothing happens until states are known; a state of 1 leads to a runtime request with
            // code 100, any other known state to the permission editor.
            if (isNotChecked(permission)) {
                return false;
            }
            if (isPermissionGranted(permission)) {
                PermissionRequester.requestPermissionsSafely(getActivity(), permission.permissions.toArray(new String[0]), 100);
                return false;
            }
            getActivity().startActivity(buildAppSettingsIntent());
            return false;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The loader belongs to the activity's LoaderManager, not the fragment's, so it is
            // cancelled and destroyed here explicitly; id 110 matches onViewCreated and onResume.
            LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();
            Loader loader = supportLoaderManager.getLoader(110);
            if (loader != null) {
                loader.cancelLoad();
                supportLoaderManager.destroyLoader(110);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (hasPermissionStateSupport(getActivity())) {
                LoaderManager supportLoaderManager = getActivity().getSupportLoaderManager();
                // Restarts only a loader already created in onViewCreated, so states are queried
                // again each time the fragment resumes, such as after returning from the
                // permission editor.
                if (supportLoaderManager.getLoader(110) != null) {
                    supportLoaderManager.restartLoader(110, null, this);
                }
            }
        }

        @Override
        public void onViewCreated(View view, Bundle bundle) {
            super.onViewCreated(view, bundle);
            if (hasPermissionStateSupport(getActivity())) {
                getActivity().getSupportLoaderManager().initLoader(110, null, this);
            }
            PreferenceGroup group = getPreferenceScreen();
            // The rows below are built only after initMediaPermissions, so their keys match the
            // updated storage group.
            initMediaPermissions();
            for (PermissionGroup permissionGroup : permissionGroups) {
                PermissionPreferenceItem permissionPreferenceItem = new PermissionPreferenceItem(getActivity(), permissionGroup);
                permissionPreferenceItem.setTitle(permissionGroup.titleRes);
                permissionPreferenceItem.setSummary(permissionGroup.descRes);
                permissionPreferenceItem.setKey(permissionGroup.permissions.get(0));
                permissionPreferenceItem.setOnPreferenceClickListener(this);
                group.addPreference(permissionPreferenceItem);
            }
        }

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle bundle) {
            return new PermissionLoader(this);
        }
    }

    /**
     * One settings row: the permissions it covers, a state per permission at the same index, and
     * the title and summary string ids. States start at -999 and are later set from the provider's
     * flag values.
     */
    public static class PermissionGroup {
        public int descRes;
        public List<String> permissions;
        public List<Integer> states;
        public int titleRes;

        public PermissionGroup(List<String> permissions, int titleRes, int descRes) {
            this.permissions = permissions;
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.states = new ArrayList<>();
            for (int i = 0; i < permissions.size(); i++) {
                this.states.add(-999);
            }
        }
    }

    static class PermissionLoader extends DataLoader<Void> {
        /**
         * Held weakly so a pending load does not keep a destroyed fragment alive.
         */
        private WeakReference<PermissionFragment> fragmentRef;

        PermissionLoader(PermissionFragment permissionFragment) {
            // The application context is passed so the loader holds no activity.
            super(permissionFragment.getContext().getApplicationContext());
            this.fragmentRef = new WeakReference<>(permissionFragment);
        }

        @Override
        public Void loadInBackground() {
            // Each guard returns without touching states: a canceled load, a fragment that is
            // gone, a finishing or destroyed activity, or no state support.
            if (isCanceled()) {
                return null;
            }
            PermissionFragment permissionFragment = this.fragmentRef.get();
            if (permissionFragment == null || permissionFragment.getActivity().isFinishing() || permissionFragment.getActivity().isDestroyed()) {
                return null;
            }
            if (!permissionFragment.hasPermissionStateSupport(permissionFragment.getActivity())) {
                return null;
            }
            // Results reach the UI only through the static groups' states; the returned value is
            // always null.
            Iterator<PermissionGroup> it = PermissionFragment.permissionGroups.iterator();
            while (it.hasNext()) {
                permissionFragment.queryPermissionStates(it.next());
            }
            return null;
        }
    }
}
