/*
 * Reads and writes the manual upload switch, its URL and a recommendation notice index in one
 * preference store that AccountPrefs opens by name on each call.
 */
package app.util;

import android.content.Context;

import prefs.AccountPrefs;

public class UploadPrefs {
    private static final String PREF_NAME_COMMON = "common_pref_with_account";
    private static final String KEY_MANUAL_UPLOAD_SWITCH = "BOOLEAN_MANUAL_UPLOAD_SWITCH";
    private static final String KEY_MANUAL_UPLOAD_URL = "STR_MANUAL_UPLOAD_URL";
    private static final String KEY_RECOMMEND_NOTICE_INDEX = "INT_RECOMMEND_NOTICE_INDEX";

    public static boolean isManualUploadEnabled(Context context) {
        // Off until something sets it.
        return AccountPrefs.open(context, PREF_NAME_COMMON)
                .getBoolean(KEY_MANUAL_UPLOAD_SWITCH, false);
    }

    public static String getManualUploadUrl(Context context, String defaultUrl) {
        // The caller's default URL is returned while none is stored.
        return AccountPrefs.open(context, PREF_NAME_COMMON)
                .getString(KEY_MANUAL_UPLOAD_URL, defaultUrl);
    }

    public static int getRecommendNoticeIndex(Context context) {
        // Starts at 0 when never stored.
        return AccountPrefs.open(context, PREF_NAME_COMMON)
                .getInt(KEY_RECOMMEND_NOTICE_INDEX, 0);
    }

    public static void setManualUploadEnabled(Context context, boolean enable) {
        // Each setter writes the same key its getter reads, so the constants tie each pair
        // together.
        AccountPrefs.open(context, PREF_NAME_COMMON)
                .putBoolean(KEY_MANUAL_UPLOAD_SWITCH, enable);
    }

    public static void setManualUploadUrl(Context context, String url) {
        AccountPrefs.open(context, PREF_NAME_COMMON)
                .putString(KEY_MANUAL_UPLOAD_URL, url);
    }

    public static void setRecommendNoticeIndex(Context context, int index) {
        // Stores the index as given; no range is checked here.
        AccountPrefs.open(context, PREF_NAME_COMMON)
                .putInt(KEY_RECOMMEND_NOTICE_INDEX, index);
    }
}
