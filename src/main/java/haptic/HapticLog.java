/*
 * Writes debug log lines under a fixed tag, each with a stack trace, only when a system property
 * read once at class load turned logging on.
 */
package haptic;

import android.util.Log;

import miuix.core.util.SystemProperties;

public class HapticLog {

    private static final boolean enabled;

    public static void log(String msg) {
        if (enabled) {
            Log.d("MiuixHaptic", msg, new Throwable());
        }
    }

    static {
        enabled = SystemProperties.getBoolean("log.miuix.haptic.enabled", false);
    }
}
