/*
 * Walks the image preview through showing, paging and deleting, all against the server. A red and
 * a blue PNG are uploaded to the root, and tapping red.png yields the preview's intent. The pager
 * must hold both images, with red shown first. Switching pages checks the colour that centre
 * reads. The current page is then deleted through the menu and the dialog. After that, the server
 * listing, the pager's count and the back-pressed result's "delete_ids" must all agree. Handing
 * that result back to the main screen must drop red.png from its list.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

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

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import app.cloud.file.RecordPage;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A tap on an image in the file tab opens the image preview on the server's picture; a swipe shows
 * the next one; delete removes the picture from the server, and the file tab drops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

    @Test
    public void showsSwipesAndDeletesTheServersImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String red = DriveFiles.upload(checker, "0", "red.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        DriveFiles.upload(checker, "0", "blue.png", DriveFiles.png(DriveFiles.BLUE, 64, 48));

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.texts(main).toString(), Screens.click(main, "red.png"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        ViewPager pager = preview.findViewById(R.id.vp_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The page index of the red image is recorded rather than assumed to be 0. With two pages,
        // 1 - first always selects the other page.
        int first = pager.getCurrentItem();
        assertEquals(DriveFiles.RED, centre(pager));
        Screens.save("image-preview", preview);

        pager.setCurrentItem(1 - first, false);
        DriveHost.settle();
        assertEquals(DriveFiles.BLUE, centre(pager));
        // Returning to the first page makes the delete below act on red.png.
        pager.setCurrentItem(first, false);
        DriveHost.settle();

        preview.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        DriveHost.settle();
        // Lists page 1 of up to 50 root entries, sorted by name. After the delete, only blue.png
        // may remain.
        RecordPage root = FileApi.getChildrenFileInfo(checker, "0", "/", 1, 50, "", "NAME", "ALL");
        assertEquals(1, root.records.size());
        assertEquals("blue.png", root.records.get(0).getName());
        assertEquals(1, pager.getAdapter().getCount());

        // Pressing back sets the result intent that is read next.
        preview.onBackPressed();
        Intent result = shadowOf(preview).getResultIntent();
        ArrayList<String> deleted = result.getStringArrayListExtra("delete_ids");
        assertEquals(List.of(red), deleted);
        // The main screen receives the result only through receiveResult, with the original
        // preview intent given as the request.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        DriveHost.settle();
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.contains("blue.png") && !texts.contains("red.png"));
    }

    /** The colour at the centre of the shown page's picture. */
    private static int centre(ViewPager pager) {
        // A ViewPager keeps neighbouring pages as children, so the shown page is the one whose
        // left edge equals the pager's scroll offset. The method throws if no child lines up.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                Drawable drawable = ((ImageView) page.findViewById(R.id.photoview)).getDrawable();
                assertNotNull(drawable);
                // The cast requires a BitmapDrawable. Any other drawable type fails with
                // ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Samples the middle pixel. For a 64x48 bitmap this is (32, 24); a scaled bitmap
                // uses its own width and height.
                return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        throw new AssertionError("no page shown");
    }
}
