/*
 * Classifies the configured size by its height/width ratio when the device configuration matches
 * the bounds, and otherwise clears the 8192 bit from the existing mode. computeMode is the only
 * public entry point, and it mutates and returns the config it is given in both branches.
 */
package app.display;

import android.content.Context;
import android.graphics.Point;

import scaling.DisplayUtils;
import scaling.ScaleConfig;

public class DisplayModeResolver {

    private static ScaleConfig resolveDisplayMode(ScaleConfig config, Context context, Point bounds) {
        if (!DisplayUtils.matchesConfiguration(context.getResources().getConfiguration(), bounds, config.size)) {
            // Every nonzero code from setModeFromRatio has bit 8192 set, so this mask drops that
            // classification and keeps every other bit.
            config.mode = config.mode & -8193;
        } else {
            ScaleConfig latest = config;
            // A zero width gives ratio 0 and mode 0, and 1080x1920 gives 1.78 and mode 8193.
            // Unlike the mismatch branch, this branch overwrites the whole mode.
            float ratio = latest.size.x != 0 ? ((float) latest.size.y) / ((float) latest.size.x) : 0.0f;
            latest.mode = setModeFromRatio(latest, ratio).mode;
            return latest;
        }
        return config;
    }

    public static ScaleConfig computeMode(ScaleConfig config, Context context, Point bounds) {
        return resolveDisplayMode(config, context, bounds);
    }

    // Maps the height/width ratio to a display mode code.
    private static ScaleConfig setModeFromRatio(ScaleConfig config, float ratio) {
        int mode;
        if (ratio <= 0.0f) {
            mode = 0;
        } else if (ratio >= 0.74f && ratio < 0.76f) {
            mode = 8195;
        } else if (ratio >= 1.32f && ratio < 1.34f) {
            mode = 8194;
        } else if (ratio >= 1.76f && ratio < 1.79f) {
            mode = 8193;
        } else {
            mode = 8196;
        }
        config.mode = mode;
        return config;
    }
}
