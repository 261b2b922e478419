package app.notify;

import android.content.Context;

/**
 * One line of a notification, resolved from resources when the notification is built.
 */
public interface TextProvider {
    String getText(Context context);
}
