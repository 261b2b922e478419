/*
 * Uploads one file through the app's own upload path, then opens storage management from the main
 * screen's third page. It checks the rendered texts for the overall quota line and for the drive's
 * own figure. Usage is computed by the server from its stored files, and every test signs in a new
 * user with an empty drive. The expected numbers therefore follow from the uploaded size alone.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.cloud.file.FileUploadInfo;
import app.retry.NetworkChecker;
import app.thumbnailupload.UploadHelper;
import testsupport.DriveHost;
import testsupport.Screens;

/** Storage management shows the quota and the drive's share of it as the server computes them from its files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageManageActivityTest {

    /** Puts a file of the given size into the drive's root, through the app's own upload request. */
    static void uploadFile(Application app, String name, int size) throws Exception {
        // The file is filled with zero bytes of the given length; only its size matters to the
        // figures checked later.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[size]);
        FileUploadInfo info = new FileUploadInfo(name, file.getPath(), "0", null, System.currentTimeMillis(), size,
                false, null, null, null);
        info.setLocalId("application/octet-stream");
        info.loadFileItemInfo(app);
        UploadHelper.uploadFile(app, NetworkChecker.create(app), null, info, file, false, false);
    }

    @Test
    public void showsTheDrivesShareOfTheQuota() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        // 256 * 1024 = 262144 bytes, which is 262144 / 1048576 = 0.25 MB on screen.
        uploadFile(app, "report.pdf", 256 * 1024);
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(2);
        DriveHost.settle();

        assertTrue(Screens.click(main, app.getString(R.string.my_manage_space_item)));
        // The click only records the intent, so the storage activity is built from it by hand with
        // the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        StorageManageActivity activity = Robolectric.buildActivity(StorageManageActivity.class, intent).setup().get();
        DriveHost.settle();

        List<String> texts = Screens.texts(activity);
        Screens.save("storage-manage", activity);
        // Passing texts.toString() as the message prints every shown text when the expected line
        // is missing.
        assertTrue(texts.toString(), texts.contains("0.25 MB of 5.00 GB used"));
        // The label is found by its string resource, and its value is expected in the next
        // TextView in traversal order. A layout change that reorders these views breaks the check.
        int drive = texts.indexOf(app.getString(R.string.cloud_storage_info_type_drive));
        assertTrue(texts.toString(), drive >= 0);
        assertEquals("0.25 MB", texts.get(drive + 1));
    }
}
