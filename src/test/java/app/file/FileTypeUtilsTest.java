/*
 * Checks the pure rules that file lists and uploads rely on. The server's type string and
 * extension go into createFileCategory, and the result is read back as a category name or, for
 * documents, a document kind. Names are validated before sending, and every rejected name raises
 * one error code.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.filebrowser.NameValidator;
import cloud.obderia.error.ErrorWithCode;

/**
 * The rules the lists and uploads rest on: the server's type and extension give a file's category,
 * and a name is checked before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTypeUtilsTest {

    @Test
    public void serverTypesMapToCategoriesAndBack() {
        // A folder has no extension, so null is passed and the category still maps back to
        // "folder".
        assertEquals("folder", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("folder", null)));
        assertEquals("pic", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("pic", "jpg")));
        assertEquals("video", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("video", "mp4")));
        assertEquals("audio", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("audio", "mp3")));
        assertEquals("other", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("other", "zip")));
        assertEquals("doc", FileTypeUtils.getCategoryName(FileTypeUtils.createFileCategory("doc", "pdf")));
        // A type string outside the known set throws IllegalArgumentException rather than falling
        // back to "other".
        try {
            FileTypeUtils.createFileCategory("spreadsheet", "xls");
            fail("an unknown type is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void documentsAreSortedByExtension() {
        assertEquals("pdf", FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "pdf")));
        // Newer extensions fold into their older family: xlsx gives "xls", pptx gives "ppt" and
        // docx gives "doc". csv falls to "other", while txt gives no kind at all.
        assertEquals("xls", FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "xlsx")));
        assertEquals("ppt", FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "pptx")));
        assertEquals("doc", FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "docx")));
        assertEquals("other", FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "csv")));
        assertNull(FileTypeUtils.getDocTypeName(FileTypeUtils.createFileCategory("doc", "txt")));
    }

    @Test
    public void namesAreCheckedBeforeTheyAreSent() throws ErrorWithCode {
        NameValidator.checkName("Report (1).pdf");
        NameValidator.checkName("照片");
        // Rejected cases: empty, a leading space, only dots, a slash, a colon, and 161 characters.
        // The long name is built as 161 NUL characters, each replaced with 'x'.
        for (String bad : new String[] {"", " a", "...", "a/b", "a:b", new String(new char[161]).replace('\0', 'x')}) {
            try {
                NameValidator.checkName(bad);
                fail("refused: '" + bad + "'");
            } catch (ErrorWithCode e) {
                // Every rejected name reports the same code, 10002, whatever the reason it failed.
                assertEquals(10002, e.code);
            }
        }
        // A separate character check: hyphen, underscore and dot pass, while a question mark does
        // not.
        assertTrue(NameValidator.hasOnlyAllowedChars("a-b_c.txt"));
        assertFalse(NameValidator.hasOnlyAllowedChars("a?b"));
    }
}
