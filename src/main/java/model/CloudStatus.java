package model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import miui.accounts.ExtraAccountManager;

/**
 * The cloud status of one account: whether membership is available and the storage quota with
 * its per-service items. It is kept as JSON in the account's user data under
 * "extra_micloud_status_info_quota".
 */
public class CloudStatus {
    private static final String KEY_QUOTA = "extra_micloud_status_info_quota";

    /**
     * From this share of the total on, the space counts as almost full.
     */
    private static final double ALMOST_FULL_RATIO = 0.9;

    private final String accountName;
    private boolean vipAvailable;
    private StorageQuotaInfo storageQuota;

    public CloudStatus(String accountName) {
        this.accountName = accountName;
    }

    /**
     * The stored status of the signed-in account, or null without an account.
     */
    public static CloudStatus getInstance(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return null;
        }
        CloudStatus status = new CloudStatus(account.name);
        status.load(AccountManager.get(context).getUserData(account, KEY_QUOTA));
        return status;
    }

    /**
     * Reads what toJson wrote. Null, empty or malformed data leaves no storage quota.
     */
    public void load(String json) {
        storageQuota = null;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            vipAvailable = obj.optBoolean("vip_available");
            JSONObject quota = obj.optJSONObject("quota");
            if (quota != null) {
                ArrayList<QuotaItem> items = new ArrayList<>();
                JSONArray array = quota.optJSONArray("items");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    items.add(new QuotaItem(item.getString("type"), item.optString("name"), item.getLong("size")));
                }
                storageQuota = new StorageQuotaInfo(quota.getLong("used"), quota.getLong("total"), items);
            }
        } catch (JSONException e) {
            storageQuota = null;
        }
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("vip_available", vipAvailable);
        if (storageQuota != null) {
            JSONObject quota = new JSONObject();
            quota.put("used", storageQuota.used);
            quota.put("total", storageQuota.total);
            JSONArray array = new JSONArray();
            for (QuotaItem item : storageQuota.items) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("type", item.type);
                itemObj.put("name", item.name);
                itemObj.put("size", item.size);
                array.put(itemObj);
            }
            quota.put("items", array);
            obj.put("quota", quota);
        }
        return obj.toString();
    }

    public boolean isVipAvailable() {
        return vipAvailable;
    }

    public StorageQuotaInfo storageQuota() {
        return storageQuota;
    }

    @Override
    public String toString() {
        return "CloudStatus{account=" + accountName + ", vipAvailable=" + vipAvailable + ", quota=" + storageQuota + "}";
    }

    /**
     * Used and total bytes, and the used bytes per service.
     */
    public static class StorageQuotaInfo {
        private final long used;
        private final long total;
        private final ArrayList<QuotaItem> items;

        public StorageQuotaInfo(long used, long total, ArrayList<QuotaItem> items) {
            this.used = used;
            this.total = total;
            this.items = items;
        }

        public long getUsed() {
            return used;
        }

        public long getTotal() {
            return total;
        }

        public ArrayList<QuotaItem> getItems() {
            return items;
        }

        /**
         * No space left: used reaches the total.
         */
        public boolean isSpaceAlreadyFull() {
            return total > 0 && used >= total;
        }

        /**
         * Almost full: at least ALMOST_FULL_RATIO of the total used, but not yet full.
         */
        public boolean isSpaceFull() {
            return total > 0 && used < total && used >= total * ALMOST_FULL_RATIO;
        }

        /**
         * True when the space is almost full or full.
         */
        public boolean isWarn() {
            return isSpaceFull() || isSpaceAlreadyFull();
        }

        @Override
        public String toString() {
            return "StorageQuotaInfo{used=" + used + ", total=" + total + ", items=" + items + "}";
        }
    }

    /**
     * One service's share: its type key (such as "Drive"), its display name and used bytes.
     */
    public static class QuotaItem {
        private final String type;
        private final String name;
        private final long size;

        public QuotaItem(String type, String name, long size) {
            this.type = type;
            this.name = name;
            this.size = size;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        @Override
        public String toString() {
            return type + "=" + size;
        }
    }
}
