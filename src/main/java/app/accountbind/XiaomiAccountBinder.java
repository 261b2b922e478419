/*
 * Binds to the account service of the package fixed in the code. It tries the package-specific
 * action first and a platform-style action second.
 */
package app.accountbind;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class XiaomiAccountBinder implements AccountBinder {

    private static boolean bindWithAction(Context c, String action, ServiceConnection coon) {
        Intent intent = new Intent(action);
        intent.setPackage("com.xiaomi.account");
        return c.bindService(intent, coon, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean bind(Context context, ServiceConnection conn) {
        // The second bind is tried only when the first returns false. BIND_AUTO_CREATE creates the
        // service if it is not already running.
        return bindWithAction(context, "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE", conn)
                || bindWithAction(context, "android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE", conn);
    }
}
