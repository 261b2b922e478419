/*
 * Builds a RequestEnv.Builder whose account answers come from the installed AccountProvider's
 * lookup. The lookup is created once per createRequestEnv call, and each builder method queries it
 * afresh using RequestEnv's context. The encrypted user id is read from AccountManager user data
 * first. Failing that, it is fetched from a bound account service through AccountServiceBridge.
 */
package app.accountbind;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.binder.BinderFetcher;
import app.request.RequestEnv;
import app.user.UserId;

public class AccountCompat {
    /**
     * The default provider's build() yields null, so createRequestEnv returns null until
     * setProvider installs a real provider.
     */
    private static AccountProvider provider = new NullAccountProvider();

    public static RequestEnv.Builder createRequestEnv() {
        final AccountProvider.AccountLookup lookup = provider.build();
        if (lookup == null) {
            return null;
        }
        return new RequestEnv.Builder() {
            @Override
            public String getAuthToken() {
                return lookup.getAuthToken();
            }

            @Override
            public String getEncryptedUserId() {
                Account account = lookup.getAccount(RequestEnv.getContext());
                if (account == null) {
                    return null;
                }

                try {
                    AccountManager am = AccountManager.get(RequestEnv.getContext());
                    // An empty or missing value falls through to the binder fallback below, and so
                    // does a SecurityException.
                    String encryptedId = am.getUserData(account, "encrypted_user_id");

                    if (!TextUtils.isEmpty(encryptedId)) {
                        return encryptedId;
                    }
                } catch (SecurityException e) {
                    Log.w("RequestEvnBuilderCompat", "getUserData not permitted, fallback to bindService: " + e.getMessage());
                }

                // Binds through AccountServiceBridge and lets the lookup read the id from the
                // returned binder. With the default binder, bind returns false.
                return new BinderFetcher<String>(RequestEnv.getContext()) {
                    @Override
                    protected boolean bindService(Context ctx, ServiceConnection conn) {
                        return AccountServiceBridge.bindAccountService(ctx, conn);
                    }

                    @Override
                    protected String parseBinder(IBinder binder) {
                        return lookup.fetchEncryptedId(RequestEnv.getContext(), binder, account);
                    }
                }.fetch();
            }

            @Override
            public void logout() {
                lookup.logout(RequestEnv.getContext());
            }

            @Override
            public String getAccountName() {
                Account account = lookup.getAccount(RequestEnv.getContext());
                if (account == null) {
                    return null;
                }

                return account.name;
            }

            @Override
            public UserId getUserId() {
                // A null id means there is no user; otherwise the string is wrapped by UserId.of.
                String userId = lookup.getUserIdString(RequestEnv.getContext());
                if (userId == null) {
                    return null;
                }
                return UserId.of(userId);
            }
        };
    }

    /**
     * Affects only builders created afterwards, since each builder keeps the lookup it was built
     * with.
     */
    public static void setProvider(AccountProvider provider) {
        AccountCompat.provider = provider;
    }
}
