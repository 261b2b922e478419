/*
 * Stores one boolean switch in the app's private shared preferences, which reads false until it is
 * set; setPrivacyEnabled uses apply, so the write reaches disk asynchronously.
 */
package app.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {
    public static boolean isPrivacyEnabled(Context context) {
        return getPrefs(context).getBoolean("privacy_switch", false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("midiver_config", Context.MODE_PRIVATE);
    }

    public static void setPrivacyEnabled(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("privacy_switch", value).apply();
    }
}
