/*
 * Callback told whether the current account is valid, together with the calling Context.
 */
package app.accountbind;

import android.content.Context;

public interface AccountStateListener {
    void onAccountState(Context context, boolean valid);
}
