/*
 * Determines a process-wide environment number once, when the class first loads, by probing for
 * SDK classes through reflection, and logs the number.
 */
package app.cloudutil;

import android.util.Log;

public class MiCloudEnv {
    public static final int environment;
    private static final String TAG = "MiCloudSDKDependencyUtil";

    /**
     * The first class found decides: the version class gives its static version field, the next
     * two give 25 or 18, and none gives -1.
     */
    private static int detectEnvironment() {
        Class<?> cls = ReflectionUtils.findClass("com.xiaomi.micloudsdk.os.MiCloudSdkVersion");
        if (cls != null) {
            return ReflectionUtils.getStaticIntField(cls, "version");
        } else if (ReflectionUtils.findClass("miui.cloud.helper.BroadcastIntentHelper") != null) {
            return 25;
        } else {
            return ReflectionUtils.findClass("com.xiaomi.micloudsdk.utils.MiCloudRuntimeConstants") != null ? 18 : -1;
        }
    }

    static {
        environment = detectEnvironment();
        Log.i(TAG, "MiCloudSDK environment: " + environment);
    }
}
