/*
 * The feature is on exactly when SystemInfo.isMiui returns true.
 */
package app.util;

import app.cloudutil.SystemInfo;

public class FeatureFlagUtils {

    public static final boolean isFeatureEnabled() {
        return SystemInfo.isMiui();
    }
}
