package app.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Starts the app's session services. They enter the foreground as soon as they are created, so
 * from Android O on they are started as foreground services.
 */
public class ServiceUtils {

    /**
     * extras may be null.
     */
    public static void startService(Context context, Class<? extends Service> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
