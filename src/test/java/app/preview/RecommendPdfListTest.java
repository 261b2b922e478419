package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.PreviewAllRecommendPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab's banner offers the server's recommended PDFs (one per folder of pictures); its
 * "all" link opens the list of every recommendation, loaded from the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendPdfListTest {

    @Test
    public void listsTheServersRecommendations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String slides = FileApi.createFolder(checker, "0", "Slides");
        String meeting = FileApi.createFolder(checker, "0", "Meeting");
        DriveFiles.upload(checker, slides, "page1.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        DriveFiles.upload(checker, meeting, "board.png", DriveFiles.png(DriveFiles.BLUE, 64, 48));

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        Screens.save("recommend-banner", main);
        assertTrue(main.findViewById(R.id.all).performClick());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewAllRecommendPDFActivity.class.getName(), intent.getComponent().getClassName());

        PreviewAllRecommendPDFActivity list = Robolectric.buildActivity(PreviewAllRecommendPDFActivity.class, intent).setup().get();
        DriveHost.settle();
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Slides") && texts.contains("Meeting"));
        Screens.save("recommend-pdf-list", list);
    }
}
