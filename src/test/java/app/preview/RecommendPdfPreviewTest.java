/*
 * Opens one recommendation's preview from the full list and saves it as a PDF. The Slides folder
 * gets two pictures, and tapping Slides in the list yields the preview's intent. The preview's
 * recycler must hold two items, with a drawable loaded on the first. Clicking "Save as PDF" must
 * leave Slides.pdf in the folder. It must also start the document preview with that PDF's id and
 * finish the recommendation preview.
 */
package app.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.DocumentPreviewActivity;
import com.miui.newmidrive.ui.PreviewAllRecommendPDFActivity;
import com.miui.newmidrive.ui.PreviewRecommendPDFActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.recyclerview.widget.RecyclerView;
import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A recommendation tapped in the list opens its preview: every picture of it, from the server;
 * "Save as PDF" has the server make the PDF in the drive and opens the PDF's online page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendPdfPreviewTest {

    @Test
    public void showsTheRecommendationsPicturesAndSavesThemAsAPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String slides = FileApi.createFolder(checker, "0", "Slides");
        DriveFiles.upload(checker, slides, "page1.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        DriveFiles.upload(checker, slides, "page2.png", DriveFiles.png(DriveFiles.BLUE, 64, 48));

        // The list is built with no intent. What it shows comes from the server once the work is
        // settled.
        PreviewAllRecommendPDFActivity list = Robolectric.buildActivity(PreviewAllRecommendPDFActivity.class).setup().get();
        DriveHost.settle();
        assertTrue(Screens.texts(list).toString(), Screens.click(list, "Slides"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PreviewRecommendPDFActivity.class.getName(), intent.getComponent().getClassName());

        PreviewRecommendPDFActivity preview = Robolectric.buildActivity(PreviewRecommendPDFActivity.class, intent).setup().get();
        DriveHost.settle();
        RecyclerView pictures = preview.findViewById(R.id.recycler_view);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Only the first laid-out item is checked. A null drawable would mean its picture never
        // loaded.
        assertNotNull(((ImageView) pictures.getChildAt(0).findViewById(R.id.image)).getDrawable());
        Screens.save("recommend-pdf-preview", preview);

        assertTrue(Screens.click(preview, "Save as PDF"));
        DriveHost.settle();
        RecordPage folder = FileApi.getChildrenFileInfo(checker, slides, "/Slides", 1, 50, "", "NAME", "ALL");
        // The last record of the NAME-sorted listing is taken as the new PDF, and the next line
        // checks its name.
        CloudFileMeta pdf = folder.records.get(folder.records.size() - 1);
        assertEquals("Slides.pdf", pdf.getName());
        Intent online = shadowOf(preview).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), online.getComponent().getClassName());
        // The id extra ties the opened document page to the PDF that was just made, not to one of
        // the pictures.
        assertEquals(pdf.id, online.getStringExtra("extra_preview_file_id"));
        assertTrue(preview.isFinishing());
    }
}
