// Stand-in for the OS vendor framework's notification channel helper
// (miui.cloud.app.NotificationChannelAdapter), over the framework's NotificationChannel.
package miui.cloud.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationChannelAdapter {
    /** Creates the channel, or updates its name and description if it exists. */
    public static void createNotificationChannel(Context context, String channelId, CharSequence name,
            String description, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        channel.setDescription(description);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }
}
