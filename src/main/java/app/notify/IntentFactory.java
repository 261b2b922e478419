/*
 * Creates the PendingIntent a notification opens, for a given request code.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;

public interface IntentFactory {
    PendingIntent create(Context context, int requestCode);
}
