// Stand-in for the OS vendor framework's telephony manager (miui.telephony.TelephonyManager):
// the device id is the phone's IMEI (or MEID) as the platform TelephonyManager reports it.
package miui.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.text.TextUtils;

public class TelephonyManager {
    private static final TelephonyManager DEFAULT = new TelephonyManager();

    public static TelephonyManager getDefault() {
        return DEFAULT;
    }

    /** The IMEI, else the MEID; null when the device has neither or they may not be read. */
    public String getMiuiDeviceId() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        android.telephony.TelephonyManager manager = context.getSystemService(android.telephony.TelephonyManager.class);
        if (manager == null) {
            return null;
        }
        try {
            String id = manager.getImei();
            return TextUtils.isEmpty(id) ? manager.getMeid() : id;
        } catch (SecurityException e) {
            return null;
        }
    }
}
