/*
 * Copies the build-type flags from BuildEnv into constants and passes the feature-enabled check
 * straight to FeatureSupport.
 */
package app.config;

import android.content.Context;

import app.env.BuildEnv;
import app.env.FeatureSupport;

public class FeatureFlags {
    public static final boolean isBetaBuild = BuildEnv.isBetaBuild;
    public static final boolean isInternalBuild = BuildEnv.isInternalBuild;

    public static boolean isFeatureEnabled(Context context) {
        return FeatureSupport.isEnabled(context);
    }
}
