/*
 * Reacts to system account change broadcasts. When no account is configured, it clears web cookies
 * and pauses the transfer and backup sessions. When an account is present, it counts pending
 * downloads and uploads on background threads and resumes only the kind that has pending work.
 */
package com.miui.newmidrive.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import appconfig.AppConfig;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.TransferManager;
import app.filelist.FileTask;
import app.filetask.TransferCountTask;
import app.session.BaseSession;

import app.log.Logger;

public class AccountChangedReceiver extends BroadcastReceiver {
    /**
     * Reads the DOWNLOAD entry from the finished count task's result map and resumes downloads
     * only when that count is above zero.
     */
    private static void handleDownloadOnLogin(final Context context, final Account account, final TransferCountTask task) {
        int count = task.getResult().counts.get(FileTask.TaskType.DOWNLOAD);
        if (count > 0) {
            TransferManager.getInstance().resumeTransfers(context, account);
            Logger.info("account login, download onGoing count is " + count);
        }
    }

    /**
     * Same as the download handler, but reads the UPLOAD count and resumes through the backup
     * session helper.
     */
    private static void handleUploadOnLogin(final Context context, final Account account, final TransferCountTask task) {
        int count = task.getResult().counts.get(FileTask.TaskType.UPLOAD);
        if (count > 0) {
            CloudBackupSessionHelper.getInstance().resumeTransfers(context, account);
            Logger.info("account login, upload onGoing count is " + count);
        }
    }

    /**
     * The two counts run as independent tasks, each with its own listener. Downloads and uploads
     * therefore resume separately and in no fixed order.
     */
    private void checkOngoingTransfers(final Context context, final Account account) {
        TransferCountTask downloadTask = new TransferCountTask(FileTask.TaskType.DOWNLOAD);
        downloadTask.setListener(task -> {
            handleDownloadOnLogin(context, account, task);
        });
        TransferCountTask uploadTask = new TransferCountTask(FileTask.TaskType.UPLOAD);
        uploadTask.setListener(task -> {
            handleUploadOnLogin(context, account, task);
        });
        // THREAD_POOL_EXECUTOR lets both tasks run at the same time instead of queuing one behind
        // the other on AsyncTask's default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void onAccountRemoved() {
        Logger.info("mi account removed");
        // Every web cookie is cleared, not only the ones tied to the account.
        CookieManager.getInstance().removeAllCookie();
        // Either session may not exist yet, so each is paused only when it is non-null.
        BaseSession session = TransferManager.getSession();
        if (session != null) {
            session.pause();
        }
        BaseSession backupSession = CloudBackupSessionHelper.getBackupSession();
        if (backupSession != null) {
            backupSession.pause();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            Logger.info("null intent");
            return;
        }
        String action = intent.getAction();
        // Only LOGIN_ACCOUNTS_CHANGED is handled; any other action is logged and ignored.
        if (!"android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
            Logger.info("Intent action not matched, exit.");
            return;
        }
        Logger.info("System account changed");
        // A null account from the config is treated as the account having been removed.
        Account account = AppConfig.getInstance().getAccount(context);
        if (account == null) {
            onAccountRemoved();
        } else {
            checkOngoingTransfers(context, account);
        }
    }
}
