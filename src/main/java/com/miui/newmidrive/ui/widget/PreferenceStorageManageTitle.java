/*
 * A header row for the storage management list that ignores clicks itself; its only active part is
 * a button that opens the cloud manager.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.newmidrive.R;

import app.util.CloudHelper;

public class PreferenceStorageManageTitle extends Preference {

    public PreferenceStorageManageTitle(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_storage_manage_title);
        setEnabled(false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder paramd) {
        super.onBindViewHolder(paramd);
        View view = paramd.itemView.findViewById(R.id.btn_more_data);
        view.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                CloudHelper.openCloudManager(getContext());
            }
        });
        // The preference is disabled so the row ignores clicks, and super's binding disables the
        // row's views as well, so the button is re-enabled after it.
        view.setEnabled(true);
    }
}
