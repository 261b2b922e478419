/*
 * Checks the "View original" control on an image preview opened from the file tab. The status
 * button on the first page must be visible at first. Clicking the button by its label and settling
 * must fetch the whole picture and hide the status button.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.viewpager.widget.ViewPager;
import app.retry.NetworkChecker;
import testsupport.DriveHost;
import testsupport.Screens;

/** "View original" fetches the whole picture from the server into the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewOriginalTest {

    @Test
    public void opensTheOriginal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        DriveFiles.upload(NetworkChecker.create(app), "0", "photo.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        ImagePreviewActivity preview = DriveFiles.openFromFileTab(app, "photo.png");

        ViewPager pager = preview.findViewById(R.id.vp_pager);
        // The button is looked up inside the pager's first child page, which is the page for the
        // only uploaded image.
        View status = pager.getChildAt(0).findViewById(R.id.preview_status_btn);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Screens.click needs the full label, including the size in brackets, so uploading a
        // picture of another size changes the text to match.
        assertTrue(Screens.click(preview, "View original (208 B)"));
        DriveHost.settle();
        // The button must be GONE, not merely INVISIBLE, once the original is shown.
        assertEquals(View.GONE, status.getVisibility());
    }
}
