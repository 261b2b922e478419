/*
 * Covers two ways the image preview closes itself. In the first test, the only image is deleted
 * and the delete is confirmed. The preview must then finish and return that image's id in the
 * result's "delete_ids" list. In the second test, an image is deleted on the server after its tap
 * was recorded but before the preview is built. The preview must then show the file-missing toast
 * and finish.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import app.fileop.TaskInfo;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/** The image preview's ends: the last image deleted, and an image gone from the server. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewRulesTest {

    @Test
    public void deletingTheOnlyImageClosesThePreviewWithItsId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        String id = DriveFiles.upload(NetworkChecker.create(app), "0", "only.png", DriveFiles.png(DriveFiles.RED, 8, 8));
        ImagePreviewActivity preview = DriveFiles.openFromFileTab(app, "only.png");

        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // Idling the main looper lets the delete action post its dialog before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        assertTrue(preview.isFinishing());
        // assertEquals compares the returned ArrayList with List.of element by element, so the
        // extra must hold the deleted id and nothing else.
        assertEquals(List.of(id), shadowOf(preview).getResultIntent().getStringArrayListExtra("delete_ids"));
    }

    @Test
    public void anImageGoneFromTheServerIsReportedAndThePreviewCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String gone = DriveFiles.upload(checker, "0", "gone.png", DriveFiles.png(DriveFiles.RED, 8, 8));
        // kept.png is uploaded so that the folder still holds an image when the preview opens.
        // This ties the closing to the missing file rather than to an empty folder.
        DriveFiles.upload(checker, "0", "kept.png", DriveFiles.png(DriveFiles.BLUE, 8, 8));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "gone.png"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The delete goes straight to the server as a JSON array of id objects. It happens after
        // the intent was taken, so the intent still names the removed file.
        FileApi.fileOperation(checker, "[{\"id\":\"" + gone + "\"}]", TaskInfo.OperateType.DELETE);
        DriveHost.settle();

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        // The preview is expected to finish as part of its own setup, with no user action.
        assertTrue(preview.isFinishing());
        assertEquals(app.getString(R.string.exception_file_no_exist), ShadowToast.getTextOfLatestToast());
    }
}
