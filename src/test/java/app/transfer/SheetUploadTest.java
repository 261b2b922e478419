/*
 * Drives the file tab's upload sheet and exposes three helpers that MediaPickerUploadTest also
 * calls. tapInSheet taps an entry in the latest dialog. chooseFolder runs the folder chooser and
 * returns its result to the screen that asked for it. confirmAndRunUpload accepts the
 * metered-network dialog and runs the upload session it starts. The test calls them in that order,
 * and each step relies on the dialog or intent the previous one produced.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.UploadSessionService;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.SelectDirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer.pick.PickedDocuments;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab's upload sheet: its image entry opens the system document picker for images; the
 * picked documents go, after the folder choice, into that cloud folder, and the transfer tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetUploadTest {

    /** Taps the sheet entry that shows the text. */
    static void tapInSheet(String text) {
        // The matched view is often a text label that is not clickable itself, so the loop climbs
        // to its nearest clickable ancestor.
        View view = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted, such as closing the sheet and starting the picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the folder in the SelectDirActivity the screen started and hands its result back. */
    static void chooseFolder(Activity screen, Intent request, String folder) throws Exception {
        assertEquals(SelectDirActivity.class.getName(), request.getComponent().getClassName());
        // Returns 0 when the extra is absent, so a request without type_param 3 fails here.
        assertEquals(3, request.getIntExtra("type_param", 0));
        SelectDirActivity chooser = Robolectric.buildActivity(SelectDirActivity.class, request).setup().get();
        DriveHost.settle();
        // Clicking the folder name selects it; the confirm button then sets the chooser's result.
        assertTrue(Screens.click(chooser, folder));
        DriveHost.settle();
        chooser.findViewById(R.id.select_confirm).performClick();
        // Delivers the chooser's result code and intent to the screen as the reply to this
        // request.
        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Confirms the metered network question; the upload is handed on, and its session runs. */
    static void confirmAndRunUpload(Application app) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the toast and the started service are checked.
        DriveHost.settle();
        // The toast text shows the upload was handed on.
        assertEquals(app.getString(R.string.operation_transport_success), ShadowToast.getTextOfLatestToast());
        // Unlike runSession, this only checks that some service start was asked for and runs it as
        // UploadSessionService.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        Robolectric.buildService(UploadSessionService.class, service).create().startCommand(0, 1);
        DriveHost.settle();
    }

    @Test
    public void imagesPickedInTheSystemPickerUploadIntoTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String folder = FileApi.createFolder(checker, "0", "Photos");
        // The picked files live in the app's own files dir and are exposed as document Uris by
        // PickedDocuments.
        File dir = new File(app.getFilesDir(), "DCIM");
        dir.mkdirs();
        File beach = new File(dir, "beach.jpg");
        Files.write(beach.toPath(), "beach pixels".getBytes(StandardCharsets.UTF_8));
        File hill = new File(dir, "hill.jpg");
        Files.write(hill.toPath(), "hill pixels".getBytes(StandardCharsets.UTF_8));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);

        // The more button opens the upload sheet as a dialog, and idle lets it show before
        // tapInSheet reads it.
        main.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInSheet(app.getString(R.string.category_image));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The image entry must open the system document picker for images.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Intent picked = new Intent();
        // Two Uris in one ClipData stand for a multi-select result from the picker.
        ClipData clip = ClipData.newRawUri(null, PickedDocuments.pick("image:31", beach));
        clip.addItem(new ClipData.Item(PickedDocuments.pick("image:32", hill)));
        picked.setClipData(clip);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        // After the picked result arrives, the next activity started for a result is the folder
        // chooser.
        chooseFolder(main, shadowOf(main).getNextStartedActivityForResult().intent, "Photos");
        confirmAndRunUpload(app);

        // Both picked files arrive in Photos.
        assertEquals(List.of("beach.jpg", "hill.jpg"), DriveHost.serverNames(checker, folder));
        // The upload handed on, the main screen shows the transfer tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.file_view_pager)).getCurrentItem());
    }
}
