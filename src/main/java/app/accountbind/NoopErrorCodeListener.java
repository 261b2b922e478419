/*
 * Default retry listener that does nothing, so ErrorDispatcher never holds a null handler until
 * setHandler replaces it.
 */
package app.accountbind;

import android.content.Context;

class NoopErrorCodeListener implements ErrorCodeListener {

    @Override
    public void onErrorCode(Context context, int retryAfter) {

    }
}
