/*
 * Caches the storage status object and its quota snapshot in a lazily created singleton. The quota
 * is fetched once and reused until resetStorageCache clears and refetches it. The class also
 * formats byte counts as MB or GB strings. It keeps a timestamp in account preferences so the
 * notification is shown at most once every three days.
 */
package app.filebrowser;

import android.content.Context;
import android.util.Log;

import com.miui.newmidrive.R;

import prefs.AccountPrefs;
import model.CloudStatus;
import model.CloudStatus.StorageQuotaInfo;

public class StorageHelper {
    private static final StorageCache cache = StorageCache.getInstance();

    private static StorageQuotaInfo getQuotaInfo(Context context) {
        // A null result from storageQuota() leaves the field null, so the next call fetches again.
        if (cache.quotaInfo == null) {
            CloudStatus manager = getStorageManager(context);
            if (manager == null) {
                return null;
            }

            cache.quotaInfo = manager.storageQuota();
        }

        return cache.quotaInfo;
    }

    private static CloudStatus getStorageManager(Context context) {
        if (cache.storageManager == null) {
            cache.storageManager = CloudStatus.getInstance(context);
        }

        return cache.storageManager;
    }

    public static String formatStorageSize(Context context, long size) {
        Log.d("MiCloudStorageHelper", "getQuantity!");
        String unit = context.getString(R.string.storage_unit_mb);
        float sizeFloat = (float) size;
        String quantity;
        // Thresholds are a tenth of a unit: 1.07374184E08 is about 0.1 × 1024³ bytes and 104857.6
        // is 0.1 × 1024² bytes. Example: 2,147,483,648 bytes gives "2.00" GB and 52,428,800 gives
        // "50.00" MB.
        if (sizeFloat > 1.07374184E08F) {
            // String.format uses the default locale, so the decimal separator can differ between
            // devices.
            quantity = String.format("%1$.2f", (sizeFloat / 1024.0F / 1024.0F / 1024.0F));
            unit = context.getString(R.string.storage_unit_gb);
        } else if (sizeFloat > 104857.6F) {
            quantity = String.format("%1$.2f", (sizeFloat / 1024.0F / 1024.0F));
        } else if (sizeFloat > 0) {
            quantity = "0.1";
        } else {
            quantity = "0";
        }
        Log.d("MiCloudStorageHelper", "the unit is " + unit);
        // The unit string is itself a format pattern that receives the quantity text.
        return String.format(unit, quantity);
    }

    public static StorageQuotaInfo getQuota(Context context) {
        return getQuotaInfo(context);
    }

    public static boolean isStorageFull(Context context) {
        StorageQuotaInfo quota = getQuotaInfo(context);
        // A missing status object or quota is treated as not full.
        if (quota == null) {
            return false;
        }

        return quota.isSpaceAlreadyFull();
    }

    public static void resetStorageCache(Context context) {
        cache.clear();
        // Clears both cached objects, then fetches again right away so later reads see fresh data.
        getQuotaInfo(context);
    }

    private static class StorageCache {
        private CloudStatus storageManager = null;
        private StorageQuotaInfo quotaInfo = null;

        public static StorageCache getInstance() {
            return InstanceHolder.INSTANCE;
        }

        public void clear() {
            this.storageManager = null;
            this.quotaInfo = null;
        }

        /**
         * Holder idiom: INSTANCE is created on the first getInstance call, and class
         * initialization guarantees there is only one.
         */
        private static class InstanceHolder {
            private static final StorageCache INSTANCE = new StorageCache();
        }
    }

    public static void markNotificationClosed(Context context) {
        AccountPrefs.open(context, "last_time_notification_close").putLong("last_time_notification", System.currentTimeMillis());
    }

    public static boolean shouldShowNotification(Context context) {
        long closeAt = AccountPrefs.open(context, "last_time_notification_close").getLong("last_time_notification",
                0);
        long currentTime = System.currentTimeMillis();
        // 1000 × 3600 × 24 × 3 = 259,200,000 ms, which fits in an int. A missing timestamp
        // defaults to 0, so the first check returns true.
        return currentTime - closeAt >= 1000 * 3600 * 24 * 3; // 3 days
    }
}
