/*
 * Receives the positive retryAfter value of a 503 response from ErrorDispatcher.
 */
package app.accountbind;

import android.content.Context;

public interface ErrorCodeListener {
    void onErrorCode(Context context, int retryAfter);
}
