package app.request;

import android.content.Context;

import app.user.UserId;

/**
 * The application context the cloud requests run in, and the account view a provider builds.
 */
public class RequestEnv {
    private static Context context;

    public static void init(Context context) {
        RequestEnv.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("RequestEnv not initialized");
        }
        return context;
    }

    public interface Builder {
        String getAuthToken();

        String getEncryptedUserId();

        void logout();

        String getAccountName();

        UserId getUserId();
    }
}
