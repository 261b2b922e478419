/*
 * Reads and writes single strings in the application's default shared preferences, opened through
 * the application context.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class DefaultPrefs {

    public static String getDefaultString(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (preferences != null) {
            // Null when the key was never stored.
            return preferences.getString(key, null);
        }
        return null;
    }

    public static boolean putDefaultString(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // An empty or null key is refused with false, and nothing is written.
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and reports whether the write succeeded.
            return editor.commit();
        }
        return false;
    }

}
