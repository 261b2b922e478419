/*
 * Keeps a pending policy as JSON in the private "pref_privacy" preferences and records the
 * accepted version. saveNewPolicy writes the pending entry, getNewPolicy reads it back through
 * PolicyInfo.parse, and acceptPolicy drops it and stores that policy's version.
 */
package app.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrivacyPolicyPrefs {
    public static boolean hasNewPolicy(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Checks only that the key is present; acceptPolicy writes null for it, which removes the
        // key.
        return prefs.contains("pref_key_new_policy_info");
    }

    public static PolicyInfo getNewPolicy(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString("pref_key_new_policy_info", "");
        // A missing or empty entry gives null, while malformed JSON makes parse throw
        // IllegalStateException.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return PolicyInfo.parse(json);
    }

    public static void saveNewPolicy(Context context, PolicyInfo policyInfo) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putString("pref_key_new_policy_info", policyInfo.toJson().toString()).commit();
    }

    public static void acceptPolicy(Context context, PolicyInfo policyInfo) {
        SharedPreferences prefs = getPrefs(context);
        // Both changes go into one editor, so the pending policy is dropped and the version saved
        // in the same commit.
        prefs.edit()
                .putString("pref_key_new_policy_info", null)
                .putString("pref_key_current_version", policyInfo.version)
                .commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pref_privacy", Context.MODE_PRIVATE);
    }
}
