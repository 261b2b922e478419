// Stand-in for the OS vendor framework's cloud logger (miui.cloud.common.Logger), over android.util.Log.
package miui.cloud.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "MiCloud";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
