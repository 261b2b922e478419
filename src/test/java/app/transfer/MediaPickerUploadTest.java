/*
 * Opens the picker activity at several navigation indexes to check that each non-image page lists
 * only its own kind of the seeded media entries. It then opens index 0, checks the pictures,
 * chooses a cloud folder through SheetUploadTest's helpers and runs the upload. The server listing
 * of that folder shows what was uploaded.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.files.PictureGroupItem;
import app.permission.PermissionHelper;
import app.preview.ImageListAdapter;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer.pick.DeviceMedia;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The in-app media pickers list the device's media of their kind from the media store; a picture
 * checked in the image picker uploads into the chosen folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerUploadTest {

    /**
     * The page id and name lists give the destination path, which starts at the root page "0".
     */
    private static FilePickerActivity openPicker(Application app, int index) throws InterruptedException {
        Intent intent = new Intent(app, FilePickerActivity.class)
                .putExtra("navigation_index", index)
                .putExtra("page_id_list", new String[]{"0"})
                .putExtra("page_name_list", new String[]{app.getString(R.string.root_page_name)});
        // setup runs the activity through create, start and resume; settle then lets its media
        // queries finish.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        DriveHost.settle();
        return picker;
    }

    /**
     * Returns the first RecyclerView found depth-first, or null when the view tree has none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPictureCheckedInTheImagePickerUploadsIntoTheChosenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        // Granted before any picker opens, so the pickers may read the device's media.
        shadowOf(app).grantPermissions(PermissionHelper.getPermissionNames(app));
        NetworkChecker checker = NetworkChecker.create(app);
        // createFolder returns the new folder's id, which is used at the end to list the folder on
        // the server.
        String folder = FileApi.createFolder(checker, "0", "Camera");
        // One entry is added to each collection: images, video, audio, and the generic files
        // collection for the document.
        DeviceMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/IMG_0001.jpg", "beach pixels");
        DeviceMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/VID_0002.mp4", "video frames");
        DeviceMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", "a tune");
        DeviceMedia.add(MediaStore.Files.getContentUri("external"), "Documents/report.docx", "a report");

        // Each pair is a navigation index and the one name that page must show; index 0 (images)
        // is left to the upload part below.
        String[][] kinds = {{"1", "report.docx"}, {"2", "VID_0002.mp4"}, {"3", "song.mp3"}};
        for (String[] kind : kinds) {
            List<String> texts = Screens.texts(openPicker(app, Integer.parseInt(kind[0])));
            assertTrue(texts.toString(), texts.contains(kind[1]));
            for (String[] other : kinds) {
                // other == kind compares references to skip the page's own pair; for index 2,
                // VID_0002.mp4 must show while report.docx and song.mp3 must not.
                assertTrue(texts.toString(), other == kind || !texts.contains(other[1]));
            }
        }

        FilePickerActivity images = openPicker(app, 0);
        // Tapping the root page name starts the folder chooser for a result.
        assertTrue(Screens.click(images, app.getString(R.string.root_page_name)));
        Intent choose = shadowOf(images).getNextStartedActivityForResult().intent;
        SheetUploadTest.chooseFolder(images, choose, "Camera");
        RecyclerView grid = list(images.getWindow().getDecorView());
        ImageListAdapter adapter = (ImageListAdapter) grid.getAdapter();
        // Only rows that are currently attached are visited, and only the PictureGroupItem rows
        // are clicked to check them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (adapter.getItem(grid.getChildAdapterPosition(row)) instanceof PictureGroupItem) {
                assertTrue(row.performClick());
            }
        }
        // The button with the upload dialog title text starts the upload of the checked items.
        assertTrue(Screens.click(images, app.getString(R.string.file_upload_dialog_title)));
        SheetUploadTest.confirmAndRunUpload(app);

        assertTrue(images.isFinishing());
        // Only the image arrives in Camera, so the video, audio and document entries were not
        // checked by the row clicks.
        assertEquals(List.of("IMG_0001.jpg"), DriveHost.serverNames(checker, folder));
    }
}
