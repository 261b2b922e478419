package device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the device lets the app read to identify it. From Android 10 on apps can't read the IMEI,
 * so the phone state permission is no longer needed and another id takes its place.
 */
public class DeviceInfoHelper {

    public static boolean isImeiRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPhoneStateNotRequired(Context context) {
        return isImeiRestricted();
    }

    public static boolean canReadImei(Context context) {
        return !isImeiRestricted()
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The advertising id; the ad identifier service isn't on the hosts this app runs on, so there
     * is none and the caller goes on to the cloud id.
     */
    public static String getOaid(Context context) {
        return null;
    }
}
