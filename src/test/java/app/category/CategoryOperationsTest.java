/*
 * Renames a document from the documents category through its selection mode, then searches from
 * the same category. The test uploads three files, opens the category from the main screen,
 * long-presses a file, renames it with a new extension, and accepts the extension warning. It then
 * reads the folder back from the server to check the new name, and checks the list on screen.
 * Finally it opens search from the category's search box and checks that a query matching two file
 * names shows only the document.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CategoryActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import com.miui.newmidrive.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.cloud.file.RecordPage;
import app.preview.DriveFiles;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * From a category, a file is renamed on the server through the selection mode (a new extension
 * asks first), and the search
 * box opens a search that finds only the category's kind.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryOperationsTest {

    @Test
    public void renamesAFileAndSearchesWithinTheCategory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        // The report goes into Work and the other two files go under "0". The server check after
        // the rename can then list Work alone, where summary.txt is the only record.
        String work = FileApi.createFolder(checker, "0", "Work");
        DriveFiles.upload(checker, work, "report.docx", "report.docx".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, "0", "budget.xlsx", "budget.xlsx".getBytes(StandardCharsets.UTF_8));
        DriveFiles.upload(checker, "0", "bass.mp3", "bass.mp3".getBytes(StandardCharsets.UTF_8));
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, "Documents"));
        // Clicking Documents only records the start intent on the main screen. The category screen
        // is built from that intent so it runs with the same extras.
        CategoryActivity documents = Robolectric.buildActivity(CategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        DriveHost.settle();

        // A long press puts the list into selection mode with report.docx selected, which gives
        // the rename action a target.
        ActionModes.longPress(documents, "report.docx");
        Screens.save("category-selection", documents);
        ActionModes.choose(documents, R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Changing .docx to .txt changes the extension, and that is what makes a second,
        // confirming dialog appear after the first is accepted.
        ActionModes.findType(dialog.getWindow().getDecorView(), EditText.class).setText("summary.txt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's posted work, so the confirmation
        // dialog exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // A new extension is confirmed first.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.save("category-rename", documents);
        assertTrue(Screens.texts(documents).contains(app.getString(R.string.rename_ext_confirm_dialog_desc)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DriveHost.settle();
        // Page 1 with up to 50 records, sorted by name. Work holds one file, so index 0 is the
        // renamed one.
        RecordPage inWork = FileApi.getChildrenFileInfo(checker, work, "/", 1, 50, "", "NAME", "ALL");
        assertEquals("summary.txt", inWork.records.get(0).getName());
        List<String> texts = Screens.texts(documents);
        Screens.save("category-renamed", documents);
        // The message lists the screen's texts, which shows what the list held if the assertion
        // fails.
        assertTrue(texts.toString(), texts.contains("summary.txt") && !texts.contains("report.docx"));

        assertTrue(documents.findViewById(R.id.search_stub).performClick());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(documents).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(android.R.id.input)).setText("b");
        // Typing "b" matches both budget.xlsx and bass.mp3 by name. Settling lets the search
        // request finish and the results draw.
        DriveHost.settle();
        texts = Screens.texts(search);
        Screens.save("category-search", search);
        assertTrue(texts.toString(), texts.contains("budget.xlsx"));
        // bass.mp3 also contains "b", so its absence shows the search is limited to the category's
        // kind.
        assertFalse(texts.toString(), texts.contains("bass.mp3"));
    }
}
