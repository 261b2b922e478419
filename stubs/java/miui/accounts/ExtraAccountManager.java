// Stand-in for the OS vendor framework's account helper (miui.accounts.ExtraAccountManager):
// finds the vendor account among the system AccountManager's accounts.
package miui.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ExtraAccountManager {
    /** The account type the app signs in with (see MiDriveFamilyActivity's addAccount). */
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    /** The first system account of the vendor type, or null when none is signed in. */
    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
