/*
 * Strategy for binding a ServiceConnection to an account service, returning true when the bind
 * request was accepted.
 */
package app.accountbind;

import android.content.Context;
import android.content.ServiceConnection;

public interface AccountBinder {
    boolean bind(Context context, ServiceConnection conn);
}
