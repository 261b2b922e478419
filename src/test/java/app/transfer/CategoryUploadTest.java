package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CategoryActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
 * A category screen's upload button opens the system document picker for its kind; the one picked
 * video uploads into the chosen folder and the finished upload closes the category screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryUploadTest {

    @Test
    public void aVideoPickedFromTheVideoCategoryUploadsAndClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String folder = FileApi.createFolder(checker, "0", "Clips");
        // This file supplies the bytes behind the picked document.
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), "video frames".getBytes(StandardCharsets.UTF_8));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, app.getString(R.string.category_video)));
        CategoryActivity videos = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DriveHost.settle();

        videos.findViewById(miuix.hybrid.R.id.more).performClick();
        // getNextStartedActivityForResult returns the picker request, so its action and type can
        // be checked and its intent passed to receiveResult.
        Intent pick = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        // The reply's data is the URI that PickedDocuments.pick gives for the document id
        // "video:7" and the local file.
        shadowOf(videos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedDocuments.pick("video:7", clip)));
        // The picked file leads to a folder chooser that is also started for result. The
        // SheetUploadTest helpers answer it with Clips and then confirm and run the upload.
        SheetUploadTest.chooseFolder(videos, shadowOf(videos).getNextStartedActivityForResult().intent, "Clips");
        SheetUploadTest.confirmAndRunUpload(app);

        assertTrue(videos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
        // serverNames lists the folder's names from the server, so the upload must have landed in
        // Clips and in no other folder.
        assertEquals(List.of("clip.mp4"), DriveHost.serverNames(checker, folder));
    }
}
