package app.session;

import android.content.Context;

import app.cloudhttp.CloudAccountManager;
import app.log.Logger;

/**
 * Ends the app's session with the account when the server rejects it (code 52003): the stored
 * auth token is dropped, so the account must hand out a new one.
 */
public class AccountSession {
    public static void forceLogout(Context context) {
        Logger.warn("AccountSession", "server asked for logout");
        CloudAccountManager.getInstance().invalidateAuthToken();
    }
}
