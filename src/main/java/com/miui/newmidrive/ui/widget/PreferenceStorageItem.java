/*
 * A settings row for one storage category of a cloud quota, showing the category title, a dot in
 * the category colour and the formatted byte size. A click dispatches on the category key to open
 * the app that manages that data. For some keys, a dialog explains the failure when no activity
 * answers the intent. launchIntent resolves each intent before starting it.
 */
package com.miui.newmidrive.ui.widget;

import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.miui.newmidrive.R;

import java.util.List;

import app.config.FeatureFlags;
import app.filebrowser.QuotaInfoHelper;
import app.filebrowser.StorageHelper;
import app.log.Logger;
import app.util.ClickThrottle;
import app.util.ViewHelper;

import miuix.appcompat.app.o_2;
import miuix.preference.TextPreference;

public class PreferenceStorageItem
        extends TextPreference {
    private Context context;
    private QuotaInfoHelper.QuotaInfo.QuotaItem storageItem;
    /**
     * Consulted only in the "AppList" branch of onClick.
     */
    private ClickThrottle clickThrottle;

    public PreferenceStorageItem(Context context, QuotaInfoHelper.QuotaInfo.QuotaItem storageItem) {
        super(context);
        setLayoutResource(R.layout.preference_storage_item);
        this.context = context;
        this.clickThrottle = new ClickThrottle();
        setStorageItem(storageItem);
    }

    /**
     * Resolving first avoids the exception startActivity throws when no activity matches.
     */
    private static boolean isActivityAvailable(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        return (activities != null) && (!activities.isEmpty());
    }

    private void showErrorDialog(int titleRes, int messageRes) {
        new o_2.a_2(getContext())
            .r(titleRes)
            .f(messageRes)
            .n(R.string.i_know, null)
            .u();
    }

    public String getCategory() {
        return this.storageItem.key;
    }

    /**
     * Returns true only if the intent was non-null, resolved and started, and callers use false to
     * choose an error dialog. setFlags replaces any flags already on the intent rather than adding
     * to them.
     */
    private boolean launchIntent(Intent intent, boolean newTask) {
        if (intent != null) {
            if (newTask) {
                // FLAG_ACTIVITY_NEW_TASK
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (isActivityAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
                return true;
            }
            Logger.log("PreferenceStorageItem", "cannot startActivity from intent: " + intent.toString());
        }
        return false;
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // mutate() gives this row its own drawable state, so recolouring the dot does not recolour
        // the same drawable in other rows. The cast needs the resource to be a shape drawable.
        Drawable dot = this.context.getDrawable(R.drawable.bg_round_corner_dot).mutate();
        ((GradientDrawable) dot).setColor(this.storageItem.color);
        ((ImageView) holder.itemView.findViewById(R.id.iv_dot)).setImageDrawable(dot);
        ((TextView) holder.itemView.findViewById(R.id.text_right)).setText(StorageHelper.formatStorageSize(this.context, this.storageItem.bytes));
        if ("Drive".equals(this.storageItem.key)) {
            ViewHelper.setup(holder.itemView);
        }
    }

    /**
     * Dispatches on the category key, and unknown keys start nothing. super.onClick() runs after every
     * branch.
     */
    protected void onClick() {
        if (!"GalleryImage".equals(this.storageItem.key )) {
            if ("Recorder".equals(this.storageItem.key)) {
                Intent intent = new Intent();
                intent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.RecordPreviewActivity");
                intent.setData(Uri.parse("cloudrec://"));
                if (!launchIntent(intent, true)) {
                    showErrorDialog(R.string.micloud_space_soundrecorder_title, R.string.micloud_space_soundrecorder_detail);
                }
            } else if (("AppList".equals(this.storageItem.key)) && (!this.clickThrottle.isThrottled())) {
                Intent intent = new Intent("com.miui.cloudbackup.ui.CloudBackupManageSpaceActivity.MANAGE_SPACE");
                intent.setPackage("com.miui.cloudbackup");
                if (!launchIntent(intent, false)) {
                    showErrorDialog(R.string.cloud_storage_info_type_backup, R.string.micloud_space_applist_detail);
                }
            } else if ("Duokan".equals(this.storageItem.key)) {
                if (!launchIntent(new Intent("android.intent.action.VIEW", Uri.parse("duokan-reader://personal/purchased")), true)) {
                    showErrorDialog(R.string.micloud_space_duokan_title, R.string.micloud_space_duokan_detail);
                }
            } else if ("Music".equals(this.storageItem.key)) {
                Intent intent = new Intent("com.miui.player.local_audio_view_entry");
                intent.setPackage("com.miui.player");
                // No dialog follows here; a failed launch is only logged inside launchIntent.
                launchIntent(intent, true);
            } else if  ("Creation".equals(this.storageItem.key)) {
                // Outside beta builds this key shows an informational dialog instead of launching
                // anything.
                if (FeatureFlags.isBetaBuild) {
                    launchIntent(new Intent("com.miui.creation.action.HOME").setPackage("com.miui.creation"), true);
                } else {
                    new o_2.a_2(getContext())
                            .r(R.string.creation_dialog_title)
                            .f(R.string.creation_dialog_message)
                            .n(R.string.creation_dialog_positive_btn, null)
                            .a().show();
                }
            }
        } else {
            Intent intent = new Intent("com.miui.gallery.intent.action.CLOUD_VIEW");
            intent.putExtra("just-manage-storage", true);
            intent.setPackage("com.miui.gallery");
            launchIntent(intent, true);
        }
        super.onClick();
    }

    /**
     * The title is copied into the preference here, while colour and size are read from the item
     * on each bind.
     */
    public void setStorageItem(QuotaInfoHelper.QuotaInfo.QuotaItem storageItem) {
        this.storageItem = storageItem;
        setTitle(this.storageItem.title);
    }
}
