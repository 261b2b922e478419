/*
 * Reads system properties to report the OS version name and whether either of two version code
 * properties is present.
 */
package app.cloudutil;

import android.text.TextUtils;

import miui.cloud.os.SystemProperties;

public class SystemInfo {
    private static String getOsName() {
        String osName = SystemProperties.get("ro.mi.os.version.name");
        return osName;
    }

    public static String getOsVersion() {
        String osVersion = getOsName();
        // Falls back to ro.miui.ui.version.name when ro.mi.os.version.name is null or empty.
        return TextUtils.isEmpty(osVersion) ? getMiuiVersionName() : osVersion;
    }

    private static String getMiuiVersionName() {
        String miuiVersionName = SystemProperties.get("ro.miui.ui.version.name");
        return miuiVersionName;
    }

    public static boolean hasMiOsVersion() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.mi.os.version.code", ""));
    }

    public static boolean isMiui() {
        // True when either code property holds a non-empty value.
        return hasMiOsVersion() || hasMiuiUiVersion();
    }

    private static boolean hasMiuiUiVersion() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.code", ""));
    }
}
