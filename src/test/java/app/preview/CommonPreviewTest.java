/*
 * Follows a text file from a tap in the file tab to a viewer app, and covers a file deleted on the
 * server before the preview opens. The first test registers a viewer for text/plain and uploads
 * the file. It then builds each started activity in turn, common preview then local preview, and
 * reads the viewer intent's content back. The second test captures the preview intent, deletes the
 * file, and then starts the preview, which must toast and finish.
 */
package app.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.LocalFilePreviewActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import app.fileop.TaskInfo;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Outside the online preview's region, a tap on a document in the file tab opens the common
 * preview, which downloads the file and hands the copy to a viewer app through the local preview;
 * a file deleted from the server meanwhile is reported and the preview closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonPreviewTest {

    /**
     * The exact bytes uploaded, which the first test reads back from the viewer's content URI.
     */
    private static final byte[] TEXT = "Notes kept on the drive.\n".getBytes();

    /** On an extra-large screen the local preview turns with the device. */
    @Test
    @Config(qualifiers = "xlarge")
    public void downloadsTheDocumentAndHandsItToAViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the public directory at external storage so that the download has a place to
        // write.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // Without a matching ACTION_VIEW activity, the local preview would have no app to hand the
        // file to.
        DriveFiles.installViewer(app, viewer, "text/plain");
        DriveHost.signIn(app);
        DriveFiles.upload(NetworkChecker.create(app), "0", "notes.txt", TEXT);

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "notes.txt"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonPreviewActivity preview = Robolectric.buildActivity(CommonPreviewActivity.class, intent).setup().get();
        Screens.save("common-preview", preview);
        DriveHost.settle();

        // The common preview starts the local preview only after its download, which the preceding
        // settle lets finish.
        Intent local = shadowOf(preview).getNextStartedActivity();
        assertEquals(LocalFilePreviewActivity.class.getName(), local.getComponent().getClassName());
        LocalFilePreviewActivity opener = Robolectric.buildActivity(LocalFilePreviewActivity.class, local).setup().get();
        // The expected sensor orientation holds under the class-level xlarge qualifier on this
        // test.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, opener.getRequestedOrientation());
        DriveHost.settle();
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Reading the URI through the content resolver checks that the viewer receives the
        // downloaded bytes, not merely a path.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(TEXT, in.readAllBytes());
        }
    }

    @Test
    public void aDocumentGoneFromTheServerIsReportedAndThePreviewCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String id = DriveFiles.upload(checker, "0", "old.txt", TEXT);
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "old.txt"));
        // The intent is captured before the delete, so the preview later opens a file id that no
        // longer exists.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The delete goes straight to the server as a JSON array holding one id object.
        FileApi.fileOperation(checker, "[{\"id\":\"" + id + "\"}]", TaskInfo.OperateType.DELETE);
        DriveHost.settle();

        // The activity is built only after the delete has settled, so its first request finds no
        // file.
        CommonPreviewActivity preview = Robolectric.buildActivity(CommonPreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        assertEquals(app.getString(R.string.exception_file_no_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }
}
