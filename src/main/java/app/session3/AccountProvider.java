/*
 * Contract for objects that report the Account they act for.
 */
package app.session3;

import android.accounts.Account;

public interface AccountProvider {
    Account getAccount();
}
