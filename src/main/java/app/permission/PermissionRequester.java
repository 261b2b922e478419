/*
 * Requests permissions only when canRequestPermissions allows it, which it always does, and the
 * activity is neither finishing nor destroyed; otherwise the call does nothing.
 */
package app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionRequester {
    public static void requestPermissionsSafely(Activity activity, String[] permissions, int requestCode) {
        if (canRequestPermissions() && !activity.isFinishing() && !activity.isDestroyed()) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean canRequestPermissions() {
        return true;
    }
}
