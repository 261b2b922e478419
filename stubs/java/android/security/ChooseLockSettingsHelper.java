// Stand-in for the OS vendor framework's android.security.ChooseLockSettingsHelper (not in the
// public SDK): tells whether the user has set a privacy password, which the system settings keep
// as a secure setting.
package android.security;

import android.app.Activity;
import android.provider.Settings;

public class ChooseLockSettingsHelper {
    private static final String PRIVACY_PASSWORD_ENABLED = "privacy_password_enabled";

    private final Activity activity;

    public ChooseLockSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isPrivacyPasswordEnabled() {
        return Settings.Secure.getInt(activity.getContentResolver(), PRIVACY_PASSWORD_ENABLED, 0) == 1;
    }
}
