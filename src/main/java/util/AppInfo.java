package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own package facts, for the transfer client's user agent.
 */
public class AppInfo {
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
