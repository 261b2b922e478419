/*
 * Checks the accounts-changed receiver through the session state it leaves behind. An upload task
 * is stored in the session store while signed in, and no backup session exists until the
 * broadcast. With the account present, the broadcast brings up the backup session and no
 * transfer-manager session. After the account is removed, another broadcast leads to a start of
 * the upload session service, which the test runs and which leaves no backup session. Signing in
 * again leads to a run that puts one file on the server.
 */
package com.miui.newmidrive.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.miui.newmidrive.session.service.UploadSessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionStore;
import app.cloud.TransferManager;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;

/**
 * A system account change with an account resumes the session of a type that has ongoing jobs;
 * one without an account pauses the running sessions, so nothing is sent until the next sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangedReceiverTest {

    /**
     * Counts records on the first page of the root folder listing, up to 50 entries.
     */
    private static int serverFileCount(Application app) throws Exception {
        return FileApi.getChildrenFileInfo(NetworkChecker.create(app), "0", "/", 1, 50, "", "NAME", "ALL").records.size();
    }

    /** Runs the session service that the app asked for, as the system would. */
    private static void runUploadSession(Application app) throws Exception {
        // Takes the next started service intent and checks that it targets UploadSessionService
        // before running it, so a missing or different start fails here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UploadSessionService.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 runs the service the way a
        // system start would.
        Robolectric.buildService(UploadSessionService.class, intent).create().startCommand(0, 1);
        DriveHost.settle();
    }

    @Test
    public void anAccountResumesOngoingUploadsAndNoAccountPausesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(app);
        DriveHost.settle();
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "some text".getBytes());
        List<TransferTask> tasks = List.of(new FileUploadInfo(file.getName(), file.getPath(), "0", null,
                System.currentTimeMillis(), file.length(), false, null, null, file.getPath()));
        // The task is stored straight into the session store, so no session exists yet, as the
        // next assertion checks.
        SessionStore.addTasks(app, FileTask.TaskType.UPLOAD, tasks, null);
        DriveHost.settle();
        assertNull(CloudBackupSessionHelper.getBackupSession());

        // The account is still present, so this broadcast is the resume case.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        DriveHost.settle();
        assertNotNull(CloudBackupSessionHelper.getBackupSession());
        // Only the backup session comes up; the transfer manager's session stays null.
        assertNull(TransferManager.getSession());

        // With the account removed explicitly, the next broadcast is the no-account case.
        AccountManager.get(app).removeAccountExplicitly(account);
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        DriveHost.settle();
        // The no-account broadcast leads to a start of the upload session service; once that has
        // run, no backup session remains.
        runUploadSession(app);
        assertNull(CloudBackupSessionHelper.getBackupSession());

        DriveHost.signIn(app);
        DriveHost.settle();
        // After signing in again the service is started once more, and its run uploads the stored
        // file, which is the single record on the server.
        runUploadSession(app);
        assertEquals(1, serverFileCount(app));
    }
}
