/*
 * Hosts StorageManageFragment for the signed-in account under the tag "StorageManageFragment" so
 * it can be looked up again. onCreate adds it only when no fragment with that tag exists, keeping
 * one the fragment manager restored. onResume replaces it when the current account name differs
 * from the fragment's, and beta builds pad the content view sideways.
 */
package com.miui.newmidrive.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.miui.newmidrive.R;

import app.category.BaseActivity;
import app.category.StorageManageFragment;
import app.config.FeatureFlags;
import app.util.ResourceHelper;

public class StorageManageActivity extends BaseActivity {
    @Override
    public Integer getActionBarTitleResId() {
        return R.string.my_manage_space_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FeatureFlags.isBetaBuild) {
            int offset = ResourceHelper.getDimensionPixelSize(this, R.dimen.pad_fragment_margin_horizontal);
            View decor = getWindow().getDecorView();
            decor.findViewById(android.R.id.content).setPadding(offset, 0, offset, 0);
        }
        showStorageFragment(getAccount());
    }

    /**
     * With no signed-in account the current fragment is left as it is; TextUtils.equals also
     * treats two null names as equal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Account account = getAccount();
        if (account == null) {
            return;
        }
        StorageManageFragment manageFragment = (StorageManageFragment) getSupportFragmentManager().findFragmentByTag("StorageManageFragment");
        // Replace the fragment when the signed-in account has changed
        if (manageFragment != null && !TextUtils.equals(account.name, manageFragment.getAccount().name)) {
            manageFragment = StorageManageFragment.newInstance(account);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, manageFragment, "StorageManageFragment")
                    .commit();
        }
    }

    /**
     * Adding only when the tag is absent avoids a second fragment after recreation; the account
     * argument is ignored when one already exists.
     */
    private void showStorageFragment(Account account) {
        StorageManageFragment f = (StorageManageFragment) getSupportFragmentManager().findFragmentByTag("StorageManageFragment");
        if (f == null) {
            f = StorageManageFragment.newInstance(account);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, f, "StorageManageFragment");
            ft.commit();
        }
    }
}
