/*
 * True only when the customized region property is one of two listed values; an unset property
 * gives false.
 */
package app.util;

import miui.cloud.os.SystemProperties;

public class RegionUtils {
    public static boolean isRestrictedRegion() {
        final String props = SystemProperties.get("ro.miui.customized.region", "");
        return "mx_telcel".equals(props) || "lm_cr".equals(props);
    }
}
