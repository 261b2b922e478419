package app.util;

public class DeviceTypeHelper {
    public enum DeviceType {
        PHONE,
        PAD,
        FOLD_INNER,
        PAD_LARGE
    }

    // Size breakpoints; two separate ranges map to FOLD_INNER.
    public static DeviceType getDeviceType(int i) {
        // Bounds are exclusive: 644 is PHONE, 645 FOLD_INNER, 679 PAD, 711 PAD, 800 PAD_LARGE.
        if (i < 645) {
            return DeviceType.PHONE;
        }
        if (i < 679) {
            return DeviceType.FOLD_INNER;
        }
        if (i < 696) {
            return DeviceType.PAD;
        }
        if (i < 711) {
            return DeviceType.FOLD_INNER;
        }
        return i < 800 ? DeviceType.PAD : DeviceType.PAD_LARGE;
    }
}
