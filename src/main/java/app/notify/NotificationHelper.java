/*
 * Assembles Android notifications from pluggable title and content text providers and a
 * PendingIntent factory, and also builds the app's generic running notification. newBuilder is the
 * shared path: it resolves the providers, picks the channel and request code from the remind flag,
 * and returns the builder for the caller to build. The activity intent helpers create the
 * PendingIntents that the factories return.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import app.util.NotificationChannels;

public class NotificationHelper {

    public static Notification buildAppNotification(Context context) {
        return newBuilder(context, new AppNameText(), new AppRunningText(),
                new AppIntentFactory(), false).build();
    }

    /**
     * isRemind true gives request code 201, the remind channel and auto-cancel. False gives 200,
     * the service channel and a notification that stays after a tap. A null text provider leaves
     * the content text unset. The title must not be null, because getText is called on it
     * directly.
     */
    protected static Notification.Builder newBuilder(Context context, TextProvider title,
                                                     TextProvider text, IntentFactory factory, boolean isRemind) {
        int requestCode = isRemind ? 201 : 200;
        String notificationChannelId = isRemind ?
                "ID_NOTIFICATION_CHANNEL_REMIND" :
                "ID_NOTIFICATION_CHANNEL_SERVICE";
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_midrive);
        Notification.Builder builder = (new Notification.Builder(context))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(b)
                .setContentTitle(title.getText(context))
                .setAutoCancel(isRemind)
                .setContentIntent(factory.create(context, requestCode));
        if (text != null) {
            builder.setContentText(text.getText(context));
        }
        NotificationChannels.setupChannel(context, builder, notificationChannelId);
        return builder;
    }

    protected static PendingIntent activityIntent(Context context, Class<?> cls, int requestCode) {
        return activityIntentWithExtras(context, cls, null, requestCode);
    }

    protected static PendingIntent activityIntentWithExtras(Context context, Class<?> cls,
                                                           Bundle extras, int requestCode) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK lets the activity start from a non-activity context such as a service.
        // SINGLE_TOP with CLEAR_TOP brings an existing instance to the front and delivers the
        // intent to it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // PendingIntents with the same request code and an equal intent are the same object,
        // because extras are not compared. FLAG_UPDATE_CURRENT then replaces its extras with the
        // newest ones.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class AppNameText implements TextProvider {

        private final TextProvider fallback;

        public AppNameText() {
            this(null);
        }

        public AppNameText(TextProvider fallback) {
            this.fallback = fallback;
        }

        /**
         * The app name is always loaded, but a non-null fallback supplies the returned text
         * instead.
         */
        @Override
        public String getText(Context context) {
            String appName = context.getString(R.string.app_name);
            return fallback == null ? appName : fallback.getText(context);
        }
    }

    public static class AppRunningText implements TextProvider {

        @Override
        public String getText(Context context) {
            return context.getString(R.string.app_is_running);
        }
    }

    public static class AppIntentFactory implements IntentFactory {

        @Override
        public PendingIntent create(Context context, int requestCode) {
            return NotificationHelper.activityIntent(context,
                    MiDriveFamilyActivity.class, requestCode);
        }
    }
}
