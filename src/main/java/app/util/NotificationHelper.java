/*
 * Posts app notifications under two fixed ids, one permanent and one cancelable, and starts a
 * foreground service under the permanent id.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import app.log.Logger;

public class NotificationHelper {
    private static final int NOTIFICATION_ID_PERMANENT = 200;
    private static final int NOTIFICATION_ID_CANCELABLE = 201;

    public static void showCancelableNotification(Context context, Notification notification) {
        Logger.info("Cancelable notification");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the previous cancelable notification.
        notificationManager.notify(NOTIFICATION_ID_CANCELABLE, notification);
    }

    public static void showPermanentNotification(Context context, Notification notification) {
        Logger.info("Permanent notification");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancelable one is removed first, so only the permanent one stays visible.
        notificationManager.cancel(NOTIFICATION_ID_CANCELABLE);
        notificationManager.notify(NOTIFICATION_ID_PERMANENT, notification);
    }

    public static void startForegroundNotification(Service service, Notification notification) {
        // Uses the permanent id, so a later showPermanentNotification updates this foreground
        // notification.
        service.startForeground(NOTIFICATION_ID_PERMANENT, notification);
    }

}
