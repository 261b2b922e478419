// Stand-in for the vendor account SDK's account check (account.AccountChecker): whether the signed-in
// account may not buy storage upgrades (a restricted account). The vendor keeps this with the
// system account, so it is read from the AccountManager's data for that account.
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountChecker {
    private static final String KEY_RESTRICTED = "restricted";

    /** True when the account is restricted; no account is not restricted. */
    public static boolean isRestricted(Context context, Account account) {
        if (account == null) {
            return false;
        }
        return Boolean.parseBoolean(AccountManager.get(context).getUserData(account, KEY_RESTRICTED));
    }

    /** The same check under the name the storage view calls. */
    public static boolean isValid(Context context, Account account) {
        return isRestricted(context, account);
    }

    /** The same check under the name the storage settings call. */
    public static boolean isUpgradeDisabled(Context context, Account account) {
        return isRestricted(context, account);
    }
}
