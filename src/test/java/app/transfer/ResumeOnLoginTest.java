/*
 * Puts a download into the download job store directly, without starting a session, and then
 * broadcasts that the accounts changed. The test passes only if that broadcast makes the app start
 * the download session, which then fetches the file into the download folder.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.miui.newmidrive.session.service.DownloadSessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.cloud.file.CloudFileMeta;
import app.cloud.file.FileDownloadInfo;
import app.filelist.FileTask.TaskType;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import transfer.store.TransferJobManager;

/**
 * A download left going in the job store (say, by an earlier run of the app) is picked up again
 * when the system says the accounts changed and the account is signed in: a session starts and
 * finishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeOnLoginTest {

    @Test
    public void aPendingDownloadResumesOnLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(app);
        byte[] bytes = "first file".getBytes(StandardCharsets.UTF_8);
        // Uploads two files, but only one of them is queued for download below.
        DownloadTest.upload(app, account, "notes.txt", bytes, "plan.txt", "the second file".getBytes(StandardCharsets.UTF_8));
        // Lists the root's children ordered by name, so record 0 is notes.txt, which sorts before
        // plan.txt.
        CloudFileMeta notes = FileApi.getChildrenFileInfo(NetworkChecker.create(app), "0", "/", 1, 50, "", "NAME", "ALL")
                .records.get(0);
        // The job record is built from the server's metadata for notes.txt: its id, name, sha1 and
        // size.
        TransferJobManager.createJobStore(TaskType.DOWNLOAD).addJobs(List.of(new FileDownloadInfo(notes.id,
                notes.getName(), null, notes.sha1, false, false, notes.size, System.currentTimeMillis(), null, null)));

        // runSession fails unless this broadcast made the app start the download session.
        app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        DownloadTest.runSession(app, DownloadSessionService.class);

        Map<String, byte[]> files = DownloadTest.downloads(app);
        // One file means plan.txt, which was uploaded but never queued, was not downloaded.
        assertEquals(1, files.size());
        assertArrayEquals(bytes, files.get("notes.txt"));
    }
}
