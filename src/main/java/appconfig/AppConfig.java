package appconfig;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import miui.accounts.ExtraAccountManager;

/**
 * Holds the signed-in account. Every lookup through a context refreshes the cached one.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    private volatile Account account;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getAccount(this.context);
    }

    public Account getAccount() {
        return context == null ? account : getAccount(context);
    }

    public Account getAccount(Context context) {
        account = ExtraAccountManager.getXiaomiAccount(context);
        return account;
    }

    /**
     * The signed-in account, or else an account that is not activated yet (type
     * "com.xiaomi.unactivated"), or null.
     */
    public Account getCurrentAccount(Context context) {
        Account current = getAccount(context);
        if (current == null) {
            Account[] unactivated = AccountManager.get(context).getAccountsByType("com.xiaomi.unactivated");
            if (unactivated.length > 0) {
                current = unactivated[0];
            }
        }
        return current;
    }

    public Account getCachedAccount() {
        return account;
    }
}
