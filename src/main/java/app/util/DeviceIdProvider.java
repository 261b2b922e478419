/*
 * Resolves one device identifier per process and caches it. It uses the IMEI when it may be read
 * and is non-empty, else the OAID when the IMEI is restricted, else a cloud id fetched from a
 * content provider. getDeviceId wraps the lookup in double-checked locking on a volatile field, so
 * the sources are queried once per process. If every source fails, the lookup throws and the cache
 * stays null, so the next call tries again.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import miui.telephony.TelephonyManager;
import miui.telephony.exception.IllegalDeviceException;
import app.log.Logger;
import device.DeviceInfoHelper;

public class DeviceIdProvider {
    /**
     * Volatile so that a thread skipping the lock sees a fully published value.
     */
    private volatile static String cachedDeviceId;

    private static String queryCloudId(Context context) {
        String authority = "content://com.xiaomi.cloud.cloudidprovider";
        Uri AUTHORITY_URI = Uri.parse(authority);

        Bundle bundle = null;
        try {
            // An unknown provider makes call throw IllegalArgumentException, which is logged and
            // treated as no id.
            bundle = context.getContentResolver().call(AUTHORITY_URI, "getCloudId", null, null);
        } catch (IllegalArgumentException e) {
            Logger.debug("getCloudId error: ", e);
        }
        if (bundle != null) {
            return bundle.getString("result_id");
        }
        return null;
    }

    public static String getDeviceId(Context context) throws IllegalDeviceException {
        if (cachedDeviceId == null) {
            synchronized (DeviceIdProvider.class) {
                if (cachedDeviceId == null) {
                    cachedDeviceId = fetchDeviceId(context);
                }
            }
        }
        return cachedDeviceId;
    }

    private static String getImei() {
        return TelephonyManager.getDefault().getMiuiDeviceId();
    }

    private static String getOaid(Context context) {
        return DeviceInfoHelper.getOaid(context);
    }

    private static String fetchDeviceId(Context context) throws IllegalDeviceException {
        if (DeviceInfoHelper.canReadImei(context)) {
            Logger.info("getDeviceId: try to get imei");
            String imei = getImei();
            if (!TextUtils.isEmpty(imei)) {
                Logger.info("getDeviceId: imei is ", imei);
                return imei;
            }
        }

        // Also reached when the IMEI was readable but empty; without the restriction the OAID is
        // skipped and the cloud id is tried next.
        if (DeviceInfoHelper.isImeiRestricted()) {
            Logger.info("getDeviceId: restrict imei, try to get oaid");
            String oaid = getOaid(context);
            if (!TextUtils.isEmpty(oaid)) {
                Logger.info("getDeviceId: oaid is ", oaid);
                return oaid;
            }
        }

        Logger.info("getDeviceId: fail to get oaid, try to get cloudId");
        String cloudId = queryCloudId(context);
        if (TextUtils.isEmpty(cloudId)) {
            Logger.info("getDeviceId: fail to get cloudId");
            throw new IllegalDeviceException("cannot get device id");
        }
        Logger.info("getDeviceId: CloudId is ", cloudId);
        return cloudId;
    }

}
