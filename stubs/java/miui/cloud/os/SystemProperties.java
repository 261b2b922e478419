// Stand-in for the OS vendor framework's system property reader (miui.cloud.os.SystemProperties),
// over the platform's android.os.SystemProperties.
package miui.cloud.os;

public class SystemProperties {
    /** The property's value, or "" when it is unset. */
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    /** The property's value, or the given default when it is unset or empty. */
    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }
}
