/*
 * Background task that fetches membership info for an account and caches it through MemberPrefs,
 * at most once a day unless forced. It returns true when there was no account, no query was due,
 * or the result was saved. It returns false when the query threw or returned null.
 */
package member.status;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cloud.MiCloudClient;

import app.retry.RetryingRequester.AuthException;
import error.CloudException;
import app.retry.RetryingRequester.ServerException;

import app.log.Logger;

import model.MemberInfo;

public class MemberInfoQueryTask extends AsyncTask<Boolean, Void, Boolean> {
    /**
     * One queue shared by every instance, so member queries run one after another.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;
    private final Account account;

    public MemberInfoQueryTask(final Context context, final Account account) {
        // Keeps only the application context, so the task holds no reference to a shorter-lived
        // one.
        this.context = context.getApplicationContext();
        this.account = account;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // The first argument is the force flag; QueryLauncher passes true.
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("param 'force' can not be empty");
        }
        if (account == null) {
            Logger.i("no account while query member info");
            return true;
        }

        final boolean force = params[0];
        final long now = System.currentTimeMillis();
        final String userName = account.name;
        // Skip the query if the last successful one was less than a day ago
        if (!force && java.lang.Math.abs(now - MemberPrefs.getLastMemberQueryTime(context, userName, 0)) < 86400000L) {
            Logger.i("no need query");
            return true;
        }

        final String localeString = Locale.getDefault().toString();
        MemberInfo memberInfo;
        try {
            memberInfo = MiCloudClient.queryMemberInfo(userName, localeString);
            Logger.i("query ret=" + memberInfo);
            if (memberInfo == null) {
                return false;
            }
        } catch (CloudException | ServerException | AuthException e) {
            Logger.e(e);
            return false;
        }

        MemberPrefs.saveMemberInfo(context, userName, memberInfo, localeString);
        // The time is written only after a successful save, so a failed query is tried again on
        // the next call.
        MemberPrefs.setLastMemberQueryTime(context, userName, now);

        return true;
    }
}
