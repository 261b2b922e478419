/*
 * Forwards account-validity notices to a single replaceable static listener, which ignores them by
 * default. Each setListener call replaces the previous listener.
 */
package app.accountbind;

import android.content.Context;

/**
 * Notify user account state.
 */
public class AccountStateNotifier {
    private static AccountStateListener listener = new NoopStateListener();

    public static void notifyState(Context context, boolean accountValid) {
        listener.onAccountState(context, accountValid);
    }

    public static void setListener(AccountStateListener impl) {
        listener = impl;
    }
}
