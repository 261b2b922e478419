/*
 * Fills each store the denied broadcast should empty, then sends the broadcast and checks them.
 * One download entry is saved through the account sync guard, and one row goes into each of the
 * download and upload job tables. A folder row goes into the folder cache, and an int into each of
 * the sort and config account preferences. After the broadcast with false and an idle main looper,
 * the tables and the guard entry are empty, the sort value reads its default, and the config value
 * is still 1.
 */
package com.miui.newmidrive.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.TaskStatus;
import app.db.FolderCacheDatabase;
import app.db.SessionDatabase;
import prefs.AccountPrefs;
import testsupport.DriveHost;
import transfer.store.AccountSyncGuard;

/**
 * Withdrawing privacy consent empties the transfer jobs, the folder and file caches and the
 * account's preferences; the app's own config stays when it is not to be cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDeniedReceiverTest {

    /**
     * The arguments alternate column and value, so they need an even count; ("job_key", "a",
     * "job_status", "ongoing") fills two columns.
     */
    private static void insert(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // insert returns -1 when a row is rejected, so a wrong table or column name fails here
        // instead of letting the zero counts below pass without the rows ever existing.
        assertNotEquals(-1, db.insert(table, null, values));
    }

    @Test
    public void theDeniedBroadcastEmptiesJobsAndCaches() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DriveHost.signIn(context);
        AccountSyncGuard guard = AccountSyncGuard.getInstance();
        CloudFileInfo.FileType type = CloudFileInfo.FileType.DOWNLOAD;
        // The entry is saved under key "k", which getInfo with the same type reads back at the
        // end.
        guard.saveInfo(new CloudFileInfo("k", "f", "id", "sha", "/p", type.label, 5, 0, 0, null),
                new TaskStatus(type, 1, 5, 0, true));
        SQLiteDatabase jobs = new SessionDatabase(context).getWritableDatabase();
        insert(jobs, "download_session_job", "job_key", "a", "job_status", "ongoing");
        insert(jobs, "upload_session_job", "job_key", "b", "job_status", "ongoing");
        SQLiteDatabase folders = new FolderCacheDatabase(context).getWritableDatabase();
        insert(folders, "folder_info", "folder_id", "f1", "name", "x");
        AccountPrefs.open(context, "sort_shared_prefs_name").putInt("sort", 3);
        AccountPrefs.open(context, "midiver_config").putInt("cta", 1);

        // With false, the config preference is expected to keep its value, as the last assertion
        // checks.
        PrivacyPolicyDeniedReceiver.sendPrivacyDeniedBroadcast(context, false);
        // Idling the main looper lets the receiver's work run before the stores are read.
        ShadowLooper.idleMainLooper();

        assertEquals(0, DatabaseUtils.queryNumEntries(jobs, "download_session_job"));
        assertEquals(0, DatabaseUtils.queryNumEntries(jobs, "upload_session_job"));
        assertEquals(0, DatabaseUtils.queryNumEntries(folders, "folder_info"));
        assertNull(guard.getInfo(type, "k"));
        // The default 0 comes back, so the stored 3 is gone.
        assertEquals(0, AccountPrefs.open(context, "sort_shared_prefs_name").getInt("sort", 0));
        assertEquals(1, AccountPrefs.open(context, "midiver_config").getInt("cta", 0));
    }
}
