/*
 * Writes two files into the MediaStore downloads collection as another app would and launches the
 * main screen with a SEND_MULTIPLE intent carrying their content Uris. The folder chooser that the
 * main screen starts for a result is run by hand, and its result is delivered back to the main
 * screen. The upload session then runs, and the server folder and the pager position are checked.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.UploadSessionService;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.SelectDirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.ViewPager;

import app.permission.PermissionHelper;
import app.permission.PrivacyPrefs;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Files shared to the app (SEND_MULTIPLE) upload into the folder chosen in the folder chooser, and
 * the main screen then shows the transfer tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUploadTest {

    @Test
    public void sharedFilesUploadIntoTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        // The returned id identifies Inbox when its server listing is read at the end.
        String folder = FileApi.createFolder(checker, "0", "Inbox");
        // Another app shares two of its files as content Uris.
        ArrayList<Uri> shared = new ArrayList<>();
        // Each file goes into the downloads collection under Download, with the text "text of "
        // followed by its name.
        for (String name : new String[]{"notes.txt", "plan.txt"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, name);
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            Uri uri = app.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
                out.write(("text of " + name).getBytes(StandardCharsets.UTF_8));
            }
            shared.add(uri);
        }
        // Set before the activity is built, so its startup already sees the privacy setting and
        // the granted permissions.
        PrivacyPrefs.setPrivacyEnabled(app, true);
        shadowOf(app).grantPermissions(PermissionHelper.getPermissionNames(app));

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // The share intent is the activity's launch intent, so the activity handles it during
        // setup.
        MiDriveFamilyActivity main = Robolectric.buildActivity(MiDriveFamilyActivity.class, share).setup().get();
        DriveHost.settle();
        // The first activity the main screen starts for a result must be the folder chooser.
        ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectDirActivity.class.getName(), choose.intent.getComponent().getClassName());
        SelectDirActivity chooser = Robolectric.buildActivity(SelectDirActivity.class, choose.intent).setup().get();
        DriveHost.settle();
        assertTrue(Screens.click(chooser, "Inbox"));
        DriveHost.settle();
        // The confirm button sets the chooser's result, which is then handed to the main screen
        // keyed by the request intent.
        chooser.findViewById(R.id.select_confirm).performClick();
        shadowOf(main).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Runs the upload session the main screen asked for after receiving the folder.
        DownloadTest.runSession(app, UploadSessionService.class);

        // Both shared names arrive in Inbox.
        assertEquals(List.of("notes.txt", "plan.txt"), DriveHost.serverNames(checker, folder));
        // Pager page 1 is the transfer tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.file_view_pager)).getCurrentItem());
    }
}
