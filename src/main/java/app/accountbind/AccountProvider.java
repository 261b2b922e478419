/*
 * Factory for a per-request account lookup. The lookup supplies the account, auth token, encrypted
 * id read from a service binder, user id string and logout.
 */
package app.accountbind;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;

public interface AccountProvider {
    AccountLookup build();
    interface AccountLookup {
        Account getAccount(Context ctx);

        String getAuthToken();

        String fetchEncryptedId(Context ctx, IBinder binder, Account account);

        void logout(Context ctx);

        String getUserIdString(Context ctx);
    }
}
