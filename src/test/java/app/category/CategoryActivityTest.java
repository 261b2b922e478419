package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CategoryActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.preview.DriveFiles;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A category opened from the file tab lists the server's files of its kind from every folder; the
 * document filter narrows the list to one kind of document. A phone-sized screen, since the
 * floating filter menu sizes its items from a 1080-pixel-wide screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CategoryActivityTest {

    @Test
    public void eachCategoryListsItsKindAndTheDocumentFilterNarrowsIt() throws Exception {
        // The host's native graphics must first look up its Java classes on the test's thread (a
        // buffer copy does): a first lookup on a thumbnail loader's thread, which the loader may
        // interrupt, aborts the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));

        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String work = FileApi.createFolder(checker, "0", "Work");
        DriveFiles.upload(checker, "0", "beach.jpg", "beach.jpg".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, work, "report.docx", "report.docx".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, "0", "budget.xlsx", "budget.xlsx".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, "0", "song.mp3", "song.mp3".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, work, "clip.mp4", "clip.mp4".getBytes(StandardCharsets.UTF_8));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);

        CategoryActivity documents = open(main, "Documents");
        Screens.save("category-documents", documents);
        List<String> texts = Screens.texts(documents);
        assertTrue(texts.toString(), texts.contains("report.docx") && texts.contains("budget.xlsx"));
        assertFalse(texts.toString(), texts.contains("beach.jpg") || texts.contains("song.mp3"));

        documents.findViewById(R.id.fab_button).performClick();
        DriveHost.settle();
        Screens.save("category-documents-filter", documents);
        assertTrue(Screens.click(documents, "Excel"));
        DriveHost.settle();
        texts = Screens.texts(documents);
        assertTrue(texts.toString(), texts.contains("budget.xlsx"));
        assertFalse(texts.toString(), texts.contains("report.docx"));

        CategoryActivity images = open(main, "Images");
        Screens.save("category-images", images);
        assertTrue(Screens.texts(images).toString(), Screens.texts(images).contains("1 item"));
        assertEquals(View.VISIBLE, images.findViewById(R.id.picture).getVisibility());

        String[][] kinds = {{"Videos", "clip.mp4"}, {"Music", "song.mp3"}};
        for (String[] kind : kinds) {
            texts = Screens.texts(open(main, kind[0]));
            assertTrue(texts.toString(), texts.contains(kind[1]));
            assertFalse(texts.toString(), texts.contains("report.docx") || texts.contains("beach.jpg"));
        }
    }

    /** Taps the category on the file tab and opens the activity it starts. */
    private static CategoryActivity open(MiDriveFamilyActivity main, String label) throws Exception {
        assertTrue(Screens.click(main, label));
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DriveHost.settle();
        return activity;
    }
}
