/*
 * Sorts a screen's smallest width in dp into one of four device categories by testing ascending
 * thresholds in order and returning at the first one the width falls below.
 */
package app.util;

public class DeviceTypeHelper {
    public enum DeviceType {
        PHONE,
        PAD,
        FOLD_INNER,
        PAD_LARGE
    }

    // Size breakpoints; two separate ranges map to FOLD_INNER.
    public static DeviceType getDeviceType(int smallestWidthDp) {
        // Each threshold is an exclusive upper bound: 644 gives PHONE, 645 FOLD_INNER, 690 PAD,
        // 700 FOLD_INNER, 799 PAD, and 800 or more PAD_LARGE; zero and negative widths give PHONE.
        if (smallestWidthDp < 645) {
            return DeviceType.PHONE;
        }
        if (smallestWidthDp < 679) {
            return DeviceType.FOLD_INNER;
        }
        if (smallestWidthDp < 696) {
            return DeviceType.PAD;
        }
        if (smallestWidthDp < 711) {
            return DeviceType.FOLD_INNER;
        }
        return smallestWidthDp < 800 ? DeviceType.PAD : DeviceType.PAD_LARGE;
    }
}
