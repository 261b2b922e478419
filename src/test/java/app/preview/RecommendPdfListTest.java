/*
 * Checks the list of every recommended PDF, opened from the file tab's banner. The folders Slides
 * and Meeting each get one picture. The main screen's "all" link must start the list activity, and
 * the list built from that intent must show both folder names. The Meeting tile is then
 * long-pressed and deleted through the action and its confirmation. Afterwards both the screen and
 * the server's recommendation list must hold only Slides.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.PreviewAllRecommendPDFActivity;
import com.miui.newmidrive.ui.widget.ListContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.cloud.file.SourceListing;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab's banner offers the server's recommended PDFs (one per folder of pictures); its
 * "all" link opens the list of every recommendation, loaded from the server. A recommendation
 * selected and deleted there leaves the server's list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendPdfListTest {

    @Test
    public void listsAndDeletesTheServersRecommendations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String slides = FileApi.createFolder(checker, "0", "Slides");
        String meeting = FileApi.createFolder(checker, "0", "Meeting");
        DriveFiles.upload(checker, slides, "page1.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        DriveFiles.upload(checker, meeting, "board.png", DriveFiles.png(DriveFiles.BLUE, 64, 48));

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        Screens.save("recommend-banner", main);
        // performClick returns true only when a click listener is set, so this also proves the
        // link is wired.
        assertTrue(main.findViewById(R.id.all).performClick());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewAllRecommendPDFActivity.class.getName(), intent.getComponent().getClassName());

        PreviewAllRecommendPDFActivity list = Robolectric.buildActivity(PreviewAllRecommendPDFActivity.class, intent).setup().get();
        DriveHost.settle();
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Slides") && texts.contains("Meeting"));
        Screens.save("recommend-pdf-list", list);

        // getListView unwraps the ListContainerView to reach the RecyclerView whose children are
        // the laid-out tiles.
        RecyclerView tiles = ((ListContainerView) list.findViewById(R.id.recycler_view)).getListView();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if ("Meeting".contentEquals(((TextView) tile.findViewById(R.id.title)).getText())) {
                // assertTrue requires a long-click listener that consumed the event, which selects
                // the Meeting tile.
                assertTrue(tile.performLongClick());
            }
        }
        // The delete is started by calling onActionItemSelected directly with the action id. The
        // looper idle that follows lets the confirmation dialog appear.
        list.onActionItemSelected(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Slides") && !texts.contains("Meeting"));
        // Asks the server for up to 20 recommendations, with null as the third argument. Exactly
        // one must remain, and it must be Slides.
        SourceListing left = FileApi.getRecommendList(checker, 20, null);
        assertEquals(1, left.sources.size());
        assertEquals("Slides", left.sources.get(0).name);
    }
}
