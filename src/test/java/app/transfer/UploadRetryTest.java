/*
 * Drives one upload through queueing, failure and retry against the app's screens. The task is
 * queued while its file exists, and the file is deleted before the upload session runs. The test
 * then opens the transfer tab's upload list and reads the row's failed status and reason.
 * Rewriting the same bytes and clicking the row's progress pie retries the upload, and a second
 * session run sends it. The server listing of folder "0" and the done-count header then confirm
 * that one file arrived.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.UploadSessionService;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.TransferTask;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * An upload whose local file is gone fails and shows as failed, with the reason, in the upload
 * list; once the file is back, its button retries it and it uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {

    @Test
    public void aFailedUploadRetriesFromItsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(app);
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "first file".getBytes(StandardCharsets.UTF_8));
        // The task targets cloud folder "0" and records the file's length and path now, before the
        // file is deleted below.
        List<TransferTask> tasks = List.of(new FileUploadInfo(file.getName(), file.getPath(), "0", null,
                System.currentTimeMillis(), file.length(), false, null, null, file.getPath()));
        CloudBackupSessionHelper.getInstance().uploadFilesForAccount(app, account, tasks, null);
        // Deleting after queueing but before the session runs is what makes this upload fail with
        // the missing-file reason checked further down.
        file.delete();
        DownloadTest.runSession(app, UploadSessionService.class);

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(1);
        DriveHost.settle();
        assertTrue(Screens.click(main, app.getString(R.string.transport_upload_list)));
        DriveHost.settle();
        // The upload list is found under tag "upload" among the second top fragment's child
        // fragments, so this lookup depends on the pager's fragment order.
        View list = main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
                .findFragmentByTag("upload").getView();
        assertEquals(app.getString(R.string.upload_fail), TransferRowActionsTest.status(list, "notes.txt"));
        assertTrue(Screens.texts(main).contains(app.getString(R.string.exception_file_no_exist)));

        // The same bytes go back to the same path, so the retried task finds its file again.
        Files.write(file.toPath(), "first file".getBytes(StandardCharsets.UTF_8));
        // On a failed row the progress pie acts as the retry button.
        TransferRowActionsTest.row(list, "notes.txt").findViewById(R.id.progress_pie_view).performClick();
        DownloadTest.runSession(app, UploadSessionService.class);
        // Exactly one record in the root listing (page 1, up to 50 entries) shows the retry
        // uploaded the file once, with no duplicate.
        assertEquals(1, FileApi.getChildrenFileInfo(NetworkChecker.create(app), "0", "/", 1, 50, "", "NAME", "ALL").records.size());
        List<String> texts = Screens.texts(main);
        // The done header is built from the done label and a count of "1", so a second finished
        // copy of the task would change this text.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.transfer_done_file_count,
                app.getString(R.string.transfer_done), "1")));
    }
}
