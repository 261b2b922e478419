// Stand-in for the OS vendor framework's fold state: true while a foldable build shows its large
// inner screen (600dp and wider).
package app.env;

import android.content.Context;

public class FeatureSupport {
    public static boolean isEnabled(Context context) {
        return BuildEnv.isInternalBuild && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
