/*
 * A storage-category entry for a full-quota notice. It is always available, reports the title and
 * quota level it was built with, and opens the membership page when tapped. It becomes dismissible
 * once noticed is set, which happens in onPrepare or on a tap.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;

import app.stats.StatHelper;
import app.util.CloudHelper;

public class StorageFullItem extends StorageCategory {

    public StorageFullItem(String title,StorageLevel quota) {
        this.title = title;
        this.quota = quota;
    }

    /**
     * Starts false, so isDismissible returns false until onPrepare or performAction has run.
     */
    private boolean noticed = false;

    @Override
    boolean isAvailable() {
        return true;
    }

    @Override
    public void performAction(Context context) {
        StatHelper.trackClickByKey("storage_full_notice");
        noticed = true;
        CloudHelper.openMembership(context, true);
    }

    @Override
    public StorageLevel getLevel() {
        return quota;
    }

    private String title;
    private StorageLevel quota;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void onPrepare(Context context) {
        super.onPrepare(context);
        noticed = true;
    }

    @Override
    public boolean isDismissible() {
        return noticed;
    }
}
