/*
 * Abstract storage category exposing availability, level, title and an action; onPrepare is an
 * optional hook that does nothing by default.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;

public abstract class StorageCategory {

    abstract boolean isAvailable();

    protected void onPrepare(Context context) {

    }

    public abstract boolean isDismissible();

    public enum StorageLevel {
        NORMAL, WARNING;
    }

    abstract void performAction(Context context);

    abstract StorageLevel getLevel();

    abstract String getTitle();
}
