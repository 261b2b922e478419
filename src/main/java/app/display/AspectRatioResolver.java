/*
 * Sets config.mode from the configured size relative to the bounds: ratios below 0.8 map to one of
 * three codes, and anything else maps to 0.
 */
package app.display;

import android.graphics.Point;

import scaling.ScaleConfig;

public class AspectRatioResolver {

    private static boolean isLandscape(Point bounds){
        return bounds.x > bounds.y;
    }

    public static void applyAspectRatio(ScaleConfig config, Point bounds) {
        float ratio = isLandscape(bounds) ? ((float) config.size.x) / (((float) bounds.x) + 0.0f) : ((float) config.size.x) / (((float) bounds.x) + 0.0f);
        // Portrait only: a width ratio of 0.95 or more is replaced by the height ratio.
        if (!isLandscape(bounds)) {
            if (ratio >= 0.95f) {
                ratio = ((float) config.size.y) / (((float) bounds.y) + 0.0f);
            }
        }
        // The ranges include the lower bound and exclude the upper one, e.g. width 540 in bounds
        // 1080 gives 0.5, which maps to mode 4098.
        config.mode = inRange(ratio, 0.0f, 0.4f) ? 4097 : inRange(ratio, 0.4f, 0.6f) ? 4098 : inRange(ratio, 0.6f, 0.8f) ? 4099 : 0;
    }

    private static boolean inRange(float value, float min, float max) {
        return value >= min && value < max;
    }
}
