/*
 * Background task that refreshes cloud quota status for the current account through
 * CloudStatusUtils, at most once a day unless forced. It runs on its own single-thread executor.
 * It returns true when skipped or successful.
 */
package member.status;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;

import app.log.Logger;

public class QuotaQueryTask extends AsyncTask<Boolean, Void, Boolean> {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public final Context context;

    public QuotaQueryTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Logger.i("no account while query cloud quota");
            return true;
        }

        boolean force = params[0];
        long now = System.currentTimeMillis();
        String userName = account.name;
        // Skip the query if the last successful one was less than a day ago
        if (!force && java.lang.Math.abs(now - MemberPrefs.getLastCloudQuotaQueryTime(context, userName, 0)) < 86400000L) {
            Logger.i("no need query");
            return true;
        }

        CloudStatusUtils.StatusInfo statusInfo = CloudStatusUtils.queryStatus(userName, null);
        // saveStatus broadcasts even on failure, sending the last stored quota again.
        CloudStatusUtils.saveStatus(context, userName, statusInfo);

        boolean success = statusInfo != null && statusInfo.info != null && !statusInfo.hasError();
        if (success) {
            // Only a success updates the time, so a failure is retried on the next call.
            MemberPrefs.setLastCloudQuotaQueryTime(context, userName, now);
        }
        return success;
    }
}
