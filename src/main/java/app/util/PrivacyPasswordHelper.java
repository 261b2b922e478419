/*
 * Keeps a flag for whether a privacy-password notice should still be shown, and checks through
 * ChooseLockSettingsHelper whether a privacy password is enabled. It also opens the system
 * settings screens that confirm or set that password. The flag lives under one key in the
 * preference store that AccountPrefs opens with a fixed file name; shouldShowNotice reads it and
 * setShowNotice writes it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.security.ChooseLockSettingsHelper;
import miuix.appcompat.app.x_2;
import prefs.AccountPrefs;
import prefs.PrefStore;

public class PrivacyPasswordHelper {
    private static String settingsPackage = "com.android.settings";
    private static String lockPatternActivity = "com.android.settings.PrivacyPasswordChooseLockPattern";
    private static String confirmLockActivity = "com.android.settings.PrivacyPasswordConfirmLockPattern";
    private static String setNewPasswordAction = "android.app.action.PRIVACY_PASSWORD_SET_NEW_PASSWORD";
    private static String confirmPasswordAction = "android.app.action.PRIVACY_PASSWORD_CONFIRM_PASSWORD";
    private static String PREF_FIRST_USE_PRIVACY_PASSWORD = "first_use_privacy_password";
    private static String PREF_FILENAME = "lock_shared_prefs_name";

    /**
     * Reads true until setShowNotice stores a value.
     */
    public static boolean shouldShowNotice(Context context) {
        PrefStore appPrefs = AccountPrefs.open(context, PREF_FILENAME);
        return appPrefs.getBoolean(PREF_FIRST_USE_PRIVACY_PASSWORD, true);
    }

    public static boolean hasPassword(Activity activity) {
        ChooseLockSettingsHelper settingsHelper = new ChooseLockSettingsHelper(activity);
        return settingsHelper.isPrivacyPasswordEnabled();
    }

    public static void setShowNotice(Context context, boolean firstUse) {
        PrefStore prefs = AccountPrefs.open(context, PREF_FILENAME);
        prefs.putBoolean(PREF_FIRST_USE_PRIVACY_PASSWORD, firstUse);
    }

    /**
     * Starts an explicit intent for the settings activity that confirms the password, passing this
     * app's package name as an extra. The outcome arrives through the activity's result callback
     * under requestCode.
     */
    public static void startUnlock(x_2 activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(settingsPackage, confirmLockActivity);
        intent.setAction(confirmPasswordAction);
        intent.putExtra("android.intent.extra.shortcut.NAME", activity.getActivity().getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startUnlock, but targets the activity and action for choosing a new password.
     */
    public static void startSetPassword(x_2 activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(settingsPackage, lockPatternActivity);
        intent.setAction(setNewPasswordAction);
        intent.putExtra("android.intent.extra.shortcut.NAME", activity.getActivity().getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
