/*
 * Background task that decides whether the user's drive holds nothing. It refreshes cloud status
 * through CloudStatusUtils, and if no "Drive" quota item reports a non-zero size, it asks FileApi
 * for the trash size. It returns true when both are empty and false when something is stored. It
 * returns null when there is no account or a query fails.
 */
package member.status;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import miui.accounts.ExtraAccountManager;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;

import exception.FolderException;

import app.log.Logger;

import model.CloudStatus;

public class MiDriveEmptyCheckTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MiDriveCloudUsageEmptyCheckTask";
    private final Context context;

    public MiDriveEmptyCheckTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Logger.d(TAG, "no account while check mi drive cloud usage");
            // Null differs from false: it means the check could not be made.
            return null;
        }
        String userName = account.name;
        CloudStatusUtils.StatusInfo statusInfo = CloudStatusUtils.queryStatus(userName, null);
        // Status is saved and broadcast even when the query failed, as in QuotaQueryTask.
        CloudStatusUtils.saveStatus(context, userName, statusInfo);
        if (statusInfo.info == null || statusInfo.hasError()) {
            Logger.e(TAG, "failed! quota info = " + statusInfo.info);
            return null;
        }
        // Any Drive item with a non-zero size ends the check with false. With no Drive item at
        // all, the drive counts as empty and the trash decides.
        for (CloudStatus.QuotaItem item : statusInfo.info.storageQuota().getItems()) {
            if (TextUtils.equals("Drive", item.getType())) {
                Logger.d(TAG, "success! mi drive quota size = " + item.getSize() +", quota info = " + statusInfo.info);
                if (item.getSize() != 0) {
                    return false;
                }
            }
        }
        long tranSize;
        try {
            tranSize = FileApi.getMiDriveTrashSize(NetworkChecker.create(context));
        } catch (InterruptedException | FolderException | NetworkChecker.NetworkException e) {
            Logger.e(TAG, "failed! check trash size exception = " + e);
            return null;
        }
        Logger.d(TAG, "success! mi drive trash size = " + tranSize);
        // A trash size of 0 gives true; 1024 gives false.
        return tranSize == 0;
    }
}
