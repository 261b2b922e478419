/*
 * Checks that a preview opened from search results pages only through the images that matched the
 * query. Three PNGs are uploaded. Two have "trip" in their names: one in the root and one in a
 * Trips folder. The third does not match. Typing "trip" into the search field and tapping a match
 * yields the preview's intent. The pager built from that intent must then hold exactly the two
 * matches.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.viewpager.widget.ViewPager;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/** An image tapped in the search results opens a preview that pages through the matches only. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewFromSearchTest {

    @Test
    public void pagesThroughTheMatchingImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String trips = FileApi.createFolder(checker, "0", "Trips");
        DriveFiles.upload(checker, "0", "beach trip.png", DriveFiles.png(DriveFiles.RED, 8, 8));
        DriveFiles.upload(checker, trips, "mountain trip.png", DriveFiles.png(DriveFiles.BLUE, 8, 8));
        DriveFiles.upload(checker, "0", "receipt.png", DriveFiles.png(DriveFiles.BLUE, 9, 9));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The field is found by the platform id android.R.id.input on the decor view, so the
        // search layout must keep that id.
        EditText input = search.getWindow().getDecorView().findViewById(android.R.id.input);
        input.setText("trip");
        DriveHost.settle();
        // The assertion message lists every text on the screen, so a failed tap shows what the
        // results held.
        assertTrue(Screens.texts(search).toString(), Screens.click(search, "mountain trip.png"));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), intent.getComponent().getClassName());

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        ViewPager pager = preview.findViewById(R.id.vp_pager);
        // Paging through the Trips folder alone would give 1 and paging through every upload would
        // give 3, so only the two "trip" matches give 2.
        assertEquals(2, pager.getAdapter().getCount());
    }
}
