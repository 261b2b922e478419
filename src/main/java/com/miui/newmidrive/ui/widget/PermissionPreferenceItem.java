/*
 * A text preference row tied to one permission group, whose right-hand text is drawn stronger when
 * highlighted and fainter otherwise.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.PermissionManagementActivity;

import miuix.preference.TextPreference;

public class PermissionPreferenceItem
        extends TextPreference {
    private PermissionManagementActivity.PermissionGroup permission;
    /**
     * Defaults to true, so rows show the stronger colour unless told otherwise.
     */
    private boolean highlighted = true;

    public PermissionPreferenceItem(Context context) {
        super(context);
    }

    public PermissionPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionPreferenceItem(Context context, PermissionManagementActivity.PermissionGroup permissionGroup) {
        this(context);
        this.permission = permissionGroup;
    }

    public PermissionManagementActivity.PermissionGroup getPermission() {
        return this.permission;
    }

    /**
     * The colour is reapplied on every bind because row views are recycled between preferences.
     */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textRight = (TextView) holder.itemView.findViewById(R.id.text_right);
        if (!this.highlighted) {
            textRight.setTextColor(getContext().getColor(R.color.day_black_night_white_40));
        } else {
            textRight.setTextColor(getContext().getColor(R.color.day_black_night_white_80));
        }
    }

    /**
     * Only stores the flag and requests no rebind, so the colour changes at the next bind.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
