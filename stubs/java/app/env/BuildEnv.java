// Stand-in for the device build facts that the OS vendor's framework gives: whether this is a tablet
// build (isBetaBuild) or a foldable build (isInternalBuild), read from the build's characteristics.
package app.env;

import miui.cloud.os.SystemProperties;

public class BuildEnv {
    public static final boolean isBetaBuild = characteristics().contains("tablet");
    public static final boolean isInternalBuild = characteristics().contains("foldable");

    private static String characteristics() {
        return SystemProperties.get("ro.build.characteristics", "");
    }
}
