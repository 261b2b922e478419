/*
 * Computes column counts for three file layouts from build flags, orientation and screen ratio. In
 * each method the beta flag is checked first and overrides everything else. Only when it is off
 * does the internal-build flag combined with the extra-large-screen check apply. The final
 * fallback is 3 for the grid and 4 for list and tile. All three methods share the same branching
 * shape and differ only in the numbers they return.
 */
package app.filebrowser;

import android.content.Context;

import app.config.FeatureFlags;
import app.util.OrientationUtils;
import app.util.ScreenUtils;

public class GridColumnHelper {
    public static int getFileGridColumns(Context context) {
        // Beta path: in landscape the count follows the screen-ratio share (HALF gives 4,
        // ONE_THIRD 2); in portrait only FULL is distinguished.
        if (FeatureFlags.isBetaBuild) {
            if (OrientationUtils.isLandscape(context)) {
                switch (ScreenUtils.getScreenRatio(context)) {
                    case HALF:
                        return 4;
                    case ONE_THIRD:
                        return 2;
                    case TWO_THIRD:
                        return 5;
                    // Any ratio not listed, FULL included, lands here and gets the widest count.
                    default:
                        return 7;
                }
            }

            // Portrait: FULL gives 5 and every other ratio gives 3.
            switch (ScreenUtils.getScreenRatio(context)) {
                case FULL:
                    return 5;
                default:
                    return 3;
            }
        }

        // Internal builds on screens that are not extra large fall through to the same 3 as
        // release builds.
        if (FeatureFlags.isInternalBuild && ScreenUtils.isXLargeScreen(context)) {
            return 5;
        }

        return 3;
    }

    public static int getFileListColumns(Context context) {
        if (FeatureFlags.isBetaBuild) {
            if (OrientationUtils.isLandscape(context)) {
                switch (ScreenUtils.getScreenRatio(context)) {
                    case HALF:
                        return 4;
                    case ONE_THIRD:
                        return 2;
                    case TWO_THIRD:
                        return 5;
                    default:
                        return 7;
                }
            }

            switch (ScreenUtils.getScreenRatio(context)) {
                case FULL:
                    return 5;
                default:
                    return 3;
            }
        }

        // Unlike the grid, internal builds on non-extra-large screens get 3 here while release
        // builds get 4.
        if (FeatureFlags.isInternalBuild) {
            if (ScreenUtils.isXLargeScreen(context)) {
                return 5;
            }

            return 3;
        }

        return 4;
    }

    /**
     * Tile counts run higher: landscape TWO_THIRD yields 6, unlisted ratios 9, and portrait FULL
     * 6.
     */
    public static int getFileTileColumns(Context context) {
        if (FeatureFlags.isBetaBuild) {
            if (OrientationUtils.isLandscape(context)) {
                switch (ScreenUtils.getScreenRatio(context)) {
                    case HALF:
                        return 4;
                    case ONE_THIRD:
                        return 3;
                    case TWO_THIRD:
                        return 6;
                    default:
                        return 9;
                }
            }

            switch (ScreenUtils.getScreenRatio(context)) {
                case FULL:
                    return 6;
                default:
                    return 3;
            }
        }

        if (FeatureFlags.isInternalBuild) {
            if (ScreenUtils.isXLargeScreen(context)) {
                return 6;
            }

            return 3;
        }

        return 4;
    }
}
