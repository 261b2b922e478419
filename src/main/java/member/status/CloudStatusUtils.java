/*
 * Queries cloud storage status from the server and turns a thrown server, auth or cloud error into
 * a StatusInfo whose code names the failure. saveStatus runs broadcastStatus under a static lock.
 * A successful result is written as user data on the account returned by ExtraAccountManager. The
 * stored quota is then read back and sent in a status-changed broadcast with its warning flag. The
 * broadcast is sent even when the query failed, using whatever quota was stored before.
 */
package member.status;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import cloud.MiCloudClient;

import app.retry.RetryingRequester.AuthException;
import error.CloudException;
import app.retry.RetryingRequester.ServerException;

import app.log.Logger;

import model.CloudStatus;

public class CloudStatusUtils {

    private static final String TAG = "PackSyncUtils";

    /**
     * When one of the three exceptions is caught, info stays null, so callers must check both
     * hasError() and info. Server, auth and cloud errors map to codes 2, 1 and 3. The shown
     * callers pass null for quotaObj.
     */
    public static StatusInfo queryStatus(String name, JSONObject quotaObj) {
        CloudStatus info = null;
        int exceptionType = StatusCode.NO_ERROR;
        try {
            info = MiCloudClient.queryCloudStatus(name, quotaObj, Locale.getDefault().toString());
        } catch (ServerException e) {
            exceptionType = StatusCode.EXCEPTION_TYPE_SERVER;
        } catch (AuthException e) {
            exceptionType = StatusCode.EXCEPTION_TYPE_AUTH;
        } catch (CloudException e) {
            exceptionType = StatusCode.EXCEPTION_TYPE_CLOUD;
        }
        Logger.i(TAG, String.format("getMiCloudStatusInfo exception type = %s", exceptionType));
        return new StatusInfo(exceptionType, info);
    }

    /**
     * Makes concurrent saveStatus calls write and read back the account data one at a time.
     */
    private static final Object LOCK = new Object();

    public static void saveStatus(Context context, String accountName, StatusInfo statusInfo) {
        synchronized (LOCK) {
            broadcastStatus(context, accountName, statusInfo);
        }
    }

    @SuppressWarnings("deprecation")
    private static void broadcastStatus(Context context, String accountName, StatusInfo statusInfo) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return;
        }
        AccountManager am = AccountManager.get(context);
        // Only an error-free result with data overwrites the stored values. Otherwise the earlier
        // quota JSON is kept and broadcast again.
        if (statusInfo != null && statusInfo.info != null && !statusInfo.hasError()) {
            CloudStatus info = statusInfo.info;
            try {
                // If toJson fails, the old quota string stays, but the VIP flag below is still
                // written from the new result.
                am.setUserData(account, "extra_micloud_status_info_quota", info.toJson());
            } catch (JSONException e) {
                Logger.e(TAG, "catch JSONException in parseResult() %s", e);
            }
            am.setUserData(account, "extra_micloud_vip_availiable", Boolean.toString(info.isVipAvailable()));
        }

        CloudStatus status = new CloudStatus(accountName);
        // Reads from account storage instead of using info directly, so a failed query still
        // broadcasts the last known quota. getUserData gives null when nothing was ever stored.
        status.load(am.getUserData(account, "extra_micloud_status_info_quota"));
        CloudStatus.StorageQuotaInfo storageQuotaInfo = status.storageQuota();

        Intent intent = new Intent("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED");
        // The warning extra is left out when no quota info is available. It is sent as the string
        // "true" or "false", not as a boolean.
        if (storageQuotaInfo != null) {
            intent.putExtra("extra_micloud_status_info_warn", String.valueOf(storageQuotaInfo.isWarn()));
        }
        context.sendBroadcast(intent);
    }

    // 存储状态信息
    public static class StatusInfo extends StatusCode {
        public CloudStatus info;

        public StatusInfo(int pType, CloudStatus pInfo) {
            super(pType);
            this.info = pInfo;
        }
    }

}
