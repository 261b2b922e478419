/*
 * Runs the whole in-app picker upload against the host. It signs in, grants permissions, creates
 * an Inbox folder on the server and registers a mounted primary storage volume holding
 * Docs/notes.txt and Docs/plan.txt. The picker starts with one page, "Drive" with id "0". Its
 * folder bar is answered by a real folder chooser whose result is fed back by hand. An empty
 * upload is refused with a toast, and two picked files are confirmed through the metered-network
 * dialog. The service the picker started is then run by the test, and the server folder and the
 * transfer tab's done section are checked.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.UploadSessionService;
import com.miui.newmidrive.ui.FilePickerActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.SelectDirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.permission.PermissionHelper;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Files picked in the in-app file picker upload through the upload session into the chosen cloud
 * folder and show as completed in the transfer tab's upload list; an empty selection is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void twoPickedFilesUploadIntoTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        // Every permission name the helper reports is granted before the picker starts.
        shadowOf(app).grantPermissions(PermissionHelper.getPermissionNames(app));
        NetworkChecker checker = NetworkChecker.create(app);
        // The id returned for the new folder is what serverNames lists at the end.
        String folder = FileApi.createFolder(checker, "0", "Inbox");
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // A primary, mounted volume rooted at the external storage directory makes that directory
        // a storage volume the system reports.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", root, "Phone storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        File docs = new File(root, "Docs");
        docs.mkdirs();
        Files.write(new File(docs, "notes.txt").toPath(), "first file".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(docs, "plan.txt").toPath(), "the second file".getBytes(StandardCharsets.UTF_8));

        // The extras give navigation index 4 and a single page named "Drive" with id "0"; that
        // page name is the text clicked below to open the chooser.
        Intent intent = new Intent(app, FilePickerActivity.class)
                .putExtra("navigation_index", 4)
                .putExtra("page_id_list", new String[]{"0"})
                .putExtra("page_name_list", new String[]{"Drive"});
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        DriveHost.settle();
        String upload = app.getString(R.string.file_upload_dialog_title);

        // The target folder: the bar opens the folder chooser, which comes back with Inbox.
        assertTrue(Screens.click(picker, "Drive"));
        // The chooser was started for a result, so its intent is taken from the picker's shadow
        // and the chooser activity is built from it by the test.
        Intent choose = shadowOf(picker).getNextStartedActivityForResult().intent;
        SelectDirActivity chooser = Robolectric.buildActivity(SelectDirActivity.class, choose).setup().get();
        DriveHost.settle();
        assertTrue(Screens.click(chooser, "Inbox"));
        DriveHost.settle();
        chooser.findViewById(R.id.select_confirm).performClick();
        // The chooser's result code and intent are handed to the picker with receiveResult; the
        // Inbox label checked next shows the picker took them.
        shadowOf(picker).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(Screens.texts(picker).contains("Inbox"));

        // Nothing is selected yet, so this click checks the empty-selection toast.
        assertTrue(Screens.click(picker, upload));
        assertEquals(app.getString(R.string.upload_file_list_is_empty), ShadowToast.getTextOfLatestToast());

        // The picker opens in selection mode; a tapped folder still opens.
        assertTrue(Screens.click(picker, "Docs"));
        DriveHost.settle();
        assertTrue(Screens.texts(picker).toString(), Screens.click(picker, "notes.txt"));
        assertTrue(Screens.click(picker, "plan.txt"));
        assertTrue(Screens.click(picker, upload));
        // The host's network is metered: the picker asks first.
        AlertDialog metered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(picker).contains(app.getString(R.string.upload_metered_network_dialog_title)));
        metered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        assertEquals(app.getString(R.string.operation_transport_success), ShadowToast.getTextOfLatestToast());
        // A successful start shows the transport-success toast and finishes the picker.
        assertTrue(picker.isFinishing());
        // The picker only started a service, so the test takes that intent and runs
        // UploadSessionService itself; assertNotNull fails first if no service was started.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(UploadSessionService.class, service).create().startCommand(0, 1);
        DriveHost.settle();

        // Both names, in this order, must be in the folder whose id came from createFolder, which
        // shows the chooser's pick reached the upload.
        assertEquals(List.of("notes.txt", "plan.txt"), DriveHost.serverNames(checker, folder));

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(1);
        DriveHost.settle();
        assertTrue(Screens.click(main, app.getString(R.string.transport_upload_list)));
        DriveHost.settle();
        List<String> texts = Screens.texts(main);
        // The done header carries the count "2". The names are searched for only from that header
        // onward, so they must appear under the done section rather than anywhere on screen.
        int done = texts.indexOf(app.getString(R.string.transfer_done_file_count, app.getString(R.string.transfer_done), "2"));
        assertTrue(texts.toString(), done >= 0);
        assertTrue(texts.toString(), texts.subList(done, texts.size()).containsAll(List.of("notes.txt", "plan.txt")));
    }
}
