/*
 * Drives the image preview's download action from start to finish. One PNG is uploaded to the root
 * folder "0", and the main screen is opened. Tapping the file yields an intent, from which the
 * preview is built. The download is then started from the menu and confirmed in a dialog. The test
 * checks the success toast, and checks that the main screen's transfers counter reads 1.
 * DriveHost.settle is called after each step that starts work, so the assertions that follow see
 * that work's outcome.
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import app.retry.NetworkChecker;
import testsupport.DriveHost;
import testsupport.Screens;

/** The image preview's download menu adds the picture to the transfers, which the main screen counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewDownloadTest {

    @Test
    public void addsThePictureToTheTransfers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        DriveFiles.upload(NetworkChecker.create(app), "0", "photo.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "photo.png"));
        // Under Robolectric the tap only records the intent. The preview is built from that
        // recorded intent so that it gets the same extras the main screen put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        DriveHost.settle();

        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        // Idling the main looper lets the menu action post its confirmation dialog before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // On the host's mobile network the download asks first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        assertEquals(app.getString(R.string.operation_transport_success), ShadowToast.getTextOfLatestToast());
        List<String> texts = Screens.texts(main);
        // The counter is taken as the text that comes just before the "Transfers" label in the
        // screen's text list. If the label is missing, indexOf gives -1 and get(-2) throws. The
        // message prints the whole list.
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Transfers") - 1));
    }
}
