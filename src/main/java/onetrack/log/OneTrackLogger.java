/*
 * Static logging facade that prefixes every tag with OneTrack-Crashlytics. error, warn and info
 * always log, while debug logs only when enabled is true. init turns debug output on when the
 * system property debug.crashlytics.log equals the app's package name, and updateDebugSwitch
 * combines that with debugMode.
 */
package onetrack.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import miui.cloud.os.SystemProperties;

public class OneTrackLogger {
    private static final String TAG = "OneTrack-Crashlytics";

    /**
     * Public and non-final, so callers can set it directly, but each init call recomputes it
     * through updateDebugSwitch.
     */
    public static boolean enabled = false;

    private static boolean debugMode = false;
    private static boolean debugProperty = false;

    public static String buildTag(String tag) {
        // For example, tag Upload becomes OneTrack-Crashlytics-Upload.
        return TAG + "-" + tag;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    public static void errorWithCause(String tag, String msg, Throwable throwable) {
        Log.e(buildTag(tag), msg, throwable);
    }

    public static void info(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    public static void init(Context context) {
        // A failure reading the package name or the property is logged and leaves debugProperty
        // and enabled as they were.
        try {
            String packageName = context.getPackageName();
            String debugLogProperty = SystemProperties.get("debug.crashlytics.log");
            // Both strings must be non-empty and equal. For example, property app.demo with
            // package name app.demo enables debug logging.
            debugProperty = !TextUtils.isEmpty(debugLogProperty) && !TextUtils.isEmpty(packageName) && TextUtils.equals(packageName, debugLogProperty);
            updateDebugSwitch();
        } catch (Exception e) {
            Log.e(TAG, "Logger init error: " + e.getMessage());
        }
        Log.d(TAG, "sDebugProperty: " + debugProperty);
    }

    private static void updateDebugSwitch() {
        enabled = debugMode || debugProperty;
        Log.d(TAG, "updateDebugSwitch sEnable: " + enabled + " sDebugMode：" + debugMode + " sDebugProperty：" + debugProperty);
    }

    public static void warn(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }
}
