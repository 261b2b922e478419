package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.PreviewAllRecommendPDFActivity;
import com.miui.newmidrive.ui.PreviewRecommendPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.recyclerview.widget.RecyclerView;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/** A recommendation tapped in the list opens its preview: every picture of it, from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendPdfPreviewTest {

    @Test
    public void showsTheRecommendationsPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String slides = FileApi.createFolder(checker, "0", "Slides");
        DriveFiles.upload(checker, slides, "page1.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        DriveFiles.upload(checker, slides, "page2.png", DriveFiles.png(DriveFiles.BLUE, 64, 48));

        PreviewAllRecommendPDFActivity list = Robolectric.buildActivity(PreviewAllRecommendPDFActivity.class).setup().get();
        DriveHost.settle();
        assertTrue(Screens.texts(list).toString(), Screens.click(list, "Slides"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewRecommendPDFActivity.class.getName(), intent.getComponent().getClassName());

        PreviewRecommendPDFActivity preview = Robolectric.buildActivity(PreviewRecommendPDFActivity.class, intent).setup().get();
        DriveHost.settle();
        RecyclerView pictures = preview.findViewById(R.id.recycler_view);
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertNotNull(((ImageView) pictures.getChildAt(0).findViewById(R.id.image)).getDrawable());
        Screens.save("recommend-pdf-preview", preview);
    }
}
