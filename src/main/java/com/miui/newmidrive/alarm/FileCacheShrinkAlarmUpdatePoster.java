/*
 * Builds a broadcast PendingIntent aimed at this receiver, and when that broadcast arrives, logs
 * it and asks ShrinkCachedFileDBJobService to schedule its shrink job.
 */
package com.miui.newmidrive.alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.newmidrive.service.ShrinkCachedFileDBJobService;

import miui.cloud.common.Logger;

public class FileCacheShrinkAlarmUpdatePoster extends BroadcastReceiver {
    public static PendingIntent createPendingIntent(Context context) {
        // Request code 0 and this same explicit intent make repeated calls match one
        // PendingIntent, which FLAG_UPDATE_CURRENT reuses.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, FileCacheShrinkAlarmUpdatePoster.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("CacheShrinkAlarmUpdater: onReceive update alarm.");
        ShrinkCachedFileDBJobService.scheduleShrinkJob(context);
    }
}
