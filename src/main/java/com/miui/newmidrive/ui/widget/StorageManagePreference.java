/*
 * A storage management row whose summary warns when cloud space is full, and which picks a renewal
 * or upgrade string from the membership level.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.miui.newmidrive.R;

import miuix.preference.TextPreference;

import model.CloudStatus;
import model.MemberInfo;

public class StorageManagePreference extends TextPreference {

    public StorageManagePreference(Context context) {
        super(context);
        initTitle();
    }

    public StorageManagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitle();
    }

    private void initTitle() {
        setTitle(R.string.storage_manage_title);
    }

    /**
     * "Full" takes precedence over "already full". A null quota or one in neither state ends with
     * setSummary(null).
     */
    public void updateWarning(CloudStatus.StorageQuotaInfo quotaInfo) {
        if (quotaInfo != null) {
            if (quotaInfo.isSpaceFull()) {
                setSummary(R.string.warning_bar_title_cloud_space_full);
                return;
            } else if (quotaInfo.isSpaceAlreadyFull()) {
                setSummary(R.string.warning_bar_title_cloud_space_already_full);
                return;
            }
        }
        // Clearing the summary removes any warning left from an earlier call.
        setSummary(null);
    }

    /**
     * Only members at level "ThirdLevel" get the renewal text; a null member or any other level
     * gets upgrade. The chosen id is passed to R0.
     */
    public void updateUpgradeTitle(MemberInfo memberInfo) {
        int textRes;
        if ((memberInfo != null) && (TextUtils.equals(memberInfo.level, "ThirdLevel"))) {
            textRes = R.string.storage_manage_renewal;
        } else {
            textRes = R.string.storage_manage_upgrade;
        }
        R0(textRes);
    }
}
