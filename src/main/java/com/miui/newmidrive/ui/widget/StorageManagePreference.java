package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.miui.newmidrive.R;

import miuix.preference.TextPreference;

import model.CloudStatus;
import model.MemberInfo;

public class StorageManagePreference extends TextPreference {

    public StorageManagePreference(Context paramContext) {
        super(paramContext);
        initTitle();
    }

    public StorageManagePreference(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initTitle();
    }

    private void initTitle() {
        setTitle(R.string.storage_manage_title);
    }

    /**
     * "Full" takes precedence over "already full". A null quota or one in neither state ends with
     * setSummary(null).
     */
    public void updateWarning(CloudStatus.StorageQuotaInfo paramStorageQuotaInfo) {
        if (paramStorageQuotaInfo != null) {
            if (paramStorageQuotaInfo.isSpaceFull()) {
                setSummary(R.string.warning_bar_title_cloud_space_full);
                return;
            } else if (paramStorageQuotaInfo.isSpaceAlreadyFull()) {
                setSummary(R.string.warning_bar_title_cloud_space_already_full);
                return;
            }
        }
        setSummary(null);
    }

    public void updateUpgradeTitle(MemberInfo paramMemberInfo) {
        int i;
        // Only the level "ThirdLevel" shows the renewal label. Null member info or any other level
        // shows the upgrade label; TextUtils.equals handles null levels.
        if ((paramMemberInfo != null) && (TextUtils.equals(paramMemberInfo.level, "ThirdLevel"))) {
            i = R.string.storage_manage_renewal;
        } else {
            i = R.string.storage_manage_upgrade;
        }
        R0(i);
    }
}
