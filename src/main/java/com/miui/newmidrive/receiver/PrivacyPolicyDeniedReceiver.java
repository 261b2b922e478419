/*
 * Wipes locally stored account data after the privacy policy is denied. The static sender sends an
 * explicit broadcast to this receiver with a flag. On receipt, and only while an account is
 * cached, it pauses the transfer sessions, clears transfer databases and shared preference files,
 * and, if the flag is set, also clears the separate config preferences.
 */
package com.miui.newmidrive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appconfig.AppConfig;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.TransferManager;
import app.cloud.file.CloudFileInfo;
import app.filelist.FileTask;
import app.session.BaseSession;
import app.storage.CachedFileDatabase;
import app.storage.FolderDatabase;
import app.storage.SessionJobDatabase;
import prefs.AccountPrefs;

import app.log.Logger;

public class PrivacyPolicyDeniedReceiver extends BroadcastReceiver {
    /**
     * Boolean extra; when true, the config preferences are cleared as well as the common data.
     */
    private static final String EXTRA_CLEAR_CTA = "clear_cta";

    private static final String CACHE_PREF = "cache_setting";
    private static final String MEMBER_SP_NAME = "member_status_query_pref";
    private static final String COMMON_SP_NAME = "common_pref_with_account";

    /**
     * Kept out of clearCommonPrefs, so it is cleared only when the clear_cta extra is true.
     */
    private static final String MIDIVER_CONFIG = "midiver_config"; // for cta

    private static final String SORT_SP_NAME = "sort_shared_prefs_name";
    private static final String LOCK_SP_NAME = "lock_shared_prefs_name";

    private static final String SHRINK_JOB_TIME = "shrink_job_time_sp";

    // send broadcast and then call clear functions
    public static void sendPrivacyDeniedBroadcast(Context context, boolean clearCta) {
        // The explicit component target means the broadcast is delivered only to this receiver
        // class.
        Intent intent = new Intent(context, PrivacyPolicyDeniedReceiver.class);
        intent.putExtra(EXTRA_CLEAR_CTA, clearCta);
        context.sendBroadcast(intent);
    }

    /**
     * Clears six preference files: cache, member status, common, sort, lock and shrink job time.
     */
    private void clearCommonPrefs(Context context) {
        clearSharedPrefs(context, CACHE_PREF);
        clearSharedPrefs(context, MEMBER_SP_NAME);
        clearSharedPrefs(context, COMMON_SP_NAME);
        clearSharedPrefs(context, SORT_SP_NAME);
        clearSharedPrefs(context, LOCK_SP_NAME);
        clearSharedPrefs(context, SHRINK_JOB_TIME);
    }

    private void clearMidiverConfig(Context context) {
        clearSharedPrefs(context, MIDIVER_CONFIG);
    }

    /**
     * Resets four file types in the cached file database, clears all folder records, and clears
     * both download and upload session jobs.
     */
    private void clearTransferData(Context context) {
        CachedFileDatabase cachedFileDatabase = new CachedFileDatabase(context);
        cachedFileDatabase.resetType(CloudFileInfo.FileType.UPLOAD);
        cachedFileDatabase.resetType(CloudFileInfo.FileType.DOWNLOAD);
        cachedFileDatabase.resetType(CloudFileInfo.FileType.PREVIEW);
        cachedFileDatabase.resetType(CloudFileInfo.FileType.DOCUMENT);

        FolderDatabase folderDatabase = new FolderDatabase(context);
        folderDatabase.clearFolders();

        SessionJobDatabase sessionJobDatabase = new SessionJobDatabase(context);
        sessionJobDatabase.clearJobs(FileTask.TaskType.DOWNLOAD);
        sessionJobDatabase.clearJobs(FileTask.TaskType.UPLOAD);
    }

    /**
     * Each preference file is opened through AccountPrefs and cleared in full.
     */
    private void clearSharedPrefs(Context context, String prefName) {
        AccountPrefs.open(context, prefName).clear();
    }

    /**
     * Transfer databases are cleared before the preference files.
     */
    private void clearAllData(Context context) {
        clearTransferData(context);
        clearCommonPrefs(context);
    }

    private void onAccountRemoved() {
        Logger.info("mi account removed");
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
        // With no cached account, the broadcast is ignored entirely, including the config
        // clearing.
        if (AppConfig.getInstance().getCachedAccount() != null) {
            // The sessions are paused before their job records are cleared below.
            onAccountRemoved();
            clearAllData(context); // clear all un-cleared data
            // If the extra is missing, the default is false, so the config preferences are kept.
            if (intent.getBooleanExtra(EXTRA_CLEAR_CTA, false)) {
                clearMidiverConfig(context);
            }
        }
    }
}
