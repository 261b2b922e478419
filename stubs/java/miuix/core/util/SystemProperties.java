// Stand-in for the vendor UI library miuix (not served): reads system properties.
package miuix.core.util;

public class SystemProperties {

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
