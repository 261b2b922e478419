/*
 * Hosts one category fragment chosen by the navigation_index extra. It passes the fragment the
 * current account and a flag to show a back button, and lets that fragment handle back presses
 * first.
 */
package com.miui.newmidrive.ui;

import android.os.Bundle;

import app.category.BaseCategoryFragment;
import app.category.BaseFragment;
import app.category.DocumentCategoryFragment;
import app.category.ImageCategoryFragment;
import app.category.MusicCategoryFragment;
import app.category.VideoCategoryFragment;
import app.category.BaseActivity;
import app.util.FragmentHelper;

public class CategoryActivity extends BaseActivity {

    private BaseFragment fragment;

    public static BaseCategoryFragment createFragment(int navigationIndex) {
        // Mapping: 0 gives ImageCategoryFragment, 1 DocumentCategoryFragment, 2
        // VideoCategoryFragment and 3 MusicCategoryFragment. Any other value throws, including the
        // -1 default used when the extra is missing.
        switch (navigationIndex) {
            case 0: return new ImageCategoryFragment();
            case 1: return new DocumentCategoryFragment();
            case 2: return new VideoCategoryFragment();
            case 3: return new MusicCategoryFragment();
            default: throw new IllegalArgumentException("Unknown navigation index");
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled the back press; only when it returns false
        // does the activity run the default back behaviour.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The index is read before super.onCreate; getIntent already returns the launching intent
        // at that point.
        int navigationIndex = getIntent().getIntExtra("navigation_index", -1);
        super.onCreate(savedInstanceState);
        fragment = createFragment(navigationIndex);
        Bundle args = new Bundle();
        args.putParcelable("account", getAccount());
        args.putBoolean("has_back_button", true);
        fragment.setArguments(args);
        FragmentHelper.replaceFragment(getSupportFragmentManager(), android.R.id.content, fragment);
    }
}
