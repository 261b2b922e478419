/*
 * Attaches one of two known channels to a notification builder, first creating the channel with a
 * localized name and low importance.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.miui.newmidrive.R;

import miui.cloud.app.NotificationChannelAdapter;

public class NotificationChannels {
    private static final String ID_NOTIFICATION_CHANNEL_SERVICE = "ID_NOTIFICATION_CHANNEL_SERVICE";
    private static final String ID_NOTIFICATION_CHANNEL_REMIND = "ID_NOTIFICATION_CHANNEL_REMIND";

    public static Notification.Builder setupChannel(Context context, Notification.Builder builder, String channelId) {
        int resId;
        if (ID_NOTIFICATION_CHANNEL_SERVICE.equals(channelId)) {
            resId = R.string.notification_channel_service;
        } else if (ID_NOTIFICATION_CHANNEL_REMIND.equals(channelId)) {
            resId = R.string.notification_channel_remind;
        } else {
            // Any id other than the two constants is rejected before anything is created.
            throw new IllegalArgumentException("argument channel id is illegal.");
        }

        String channelName = context.getString(resId);
        // The localized name is passed twice, and this runs on every call.
        NotificationChannelAdapter.createNotificationChannel(context, channelId, channelName, channelName,
                NotificationManager.IMPORTANCE_LOW);
        NotificationChannelAdapter.setChannelId(builder, channelId);
        // The same builder is returned, now carrying the channel id.
        return builder;
    }
}
