/*
 * Static hook through which account-service binding is routed. The installed AccountBinder does
 * the work, and the default one always returns false.
 */
package app.accountbind;

import android.content.Context;
import android.content.ServiceConnection;

public class AccountServiceBridge {
    private static AccountBinder impl = new NoopBindImpl();

    public static boolean bindAccountService(Context context, ServiceConnection conn) {
        return impl.bind(context, conn);
    }

    public static void setImpl(AccountBinder impl) {
        AccountServiceBridge.impl = impl;
    }
}
