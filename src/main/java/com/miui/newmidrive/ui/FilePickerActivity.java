/*
 * Hosts a file-picker fragment chosen from launch extras: onCreate calls initFragment, which reads
 * a navigation index and two parallel arrays of page ids and page names, checks that both arrays
 * exist and have equal length, asks PickerFragments for the fragment and places it in the content
 * view. Back presses go to that fragment first, and the activity handles one only when the
 * fragment returns false.
 */
package com.miui.newmidrive.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

import app.category.BaseActivity;
import app.category.BaseFilePickerFragment;
import app.filebrowser.PickerFragments;
import app.log.Logger;
import app.util.FragmentHelper;
import app.util.Preconditions;

/**
 * Activity to pick files.
 */
public class FilePickerActivity extends BaseActivity {
    private BaseFilePickerFragment pickerFragment;

    private void initFragment() {
        Intent intent = getIntent();
        int category = intent.getIntExtra("navigation_index", -1);
        final String[] pageIdArray = intent.getStringArrayExtra("page_id_list");
        final String[] pageNameArray = intent.getStringArrayExtra("page_name_list");

        // Both arrays must be present and the same length, because entry i of each describes the
        // same page.
        Preconditions.checkNotNull(pageIdArray, "pageIdArray is null");
        Preconditions.checkNotNull(pageNameArray, "pageNameArray is null");
        Preconditions.checkEquals(
                pageIdArray.length,
                pageNameArray.length,
                "pageIdArray length is not equal pageNameArray length"
        );
        Logger.info("initView pageIdArray = " + Arrays.asList(pageIdArray) + ", pageNameArray = " + Arrays.asList(pageNameArray));

        // A null return is treated as an unknown category and ends creation with an exception. A
        // missing navigation_index arrives here as -1.
        pickerFragment = PickerFragments.createFragmentForType(category, pageIdArray, pageNameArray, getAccount());
        if (pickerFragment == null) {
            throw new IllegalArgumentException("Unknown FileViewCategory");
        }
        FragmentHelper.replaceFragment(getSupportFragmentManager(), android.R.id.content, pickerFragment);
    }

    @Override
    public void onBackPressed() {
        Logger.info("onBackPressed");
        if (pickerFragment != null && !pickerFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }

}
