// Stand-in for the OS vendor framework's build information (miui.os.Build): the release channel
// and the region, read from the system build and properties.
package miui.os;

import android.text.TextUtils;

import java.util.Locale;

import miui.cloud.os.SystemProperties;

public class Build {
    /** A stable (release) build: a "user" build signed with release keys. */
    public static final boolean IS_STABLE_VERSION = "user".equals(android.os.Build.TYPE)
            && android.os.Build.TAGS != null && android.os.Build.TAGS.contains("release-keys");

    /**
     * True when the device's region is the given one. The region property wins; without it the
     * country of the default locale counts.
     */
    public static boolean checkRegion(String region) {
        String current = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(current)) {
            current = Locale.getDefault().getCountry();
        }
        return current.equalsIgnoreCase(region);
    }
}
