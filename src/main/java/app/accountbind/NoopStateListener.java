/*
 * Default account-state listener that discards every notification.
 */
package app.accountbind;

import android.content.Context;

class NoopStateListener implements AccountStateListener {

    @Override
    public void onAccountState(Context context, boolean valid) {

    }
}
