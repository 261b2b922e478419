/*
 * Exercises FileApi's folder calls against the server, after a sign-in that runs before each test.
 * Two folders are created and one is renamed. The name-sorted root listing must then show Notes
 * followed by Papers. A rename onto an existing name must fail with an ErrorResult carrying its
 * own code, and so must a folder name containing a slash.
 */
package app.thumbnailupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cloud.file.RecordPage;
import app.error.ErrorResult;
import app.retry.NetworkChecker;
import testsupport.DriveHost;

/**
 * The app's requests to the drive server over real HTTP on loopback: signed, encrypted, checked by
 * the stand-in server, and answered from its state.
 */
@RunWith(RobolectricTestRunner.class)
public class FileApiTest {

    private NetworkChecker checker;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        checker = NetworkChecker.create(app);
    }

    @Test
    public void createListRenameAndRefuseAClash() throws Exception {
        String id = FileApi.createFolder(checker, "0", "Docs");
        FileApi.createFolder(checker, "0", "Notes");
        FileApi.setRename(checker, id, "Papers");

        // Page 1 of up to 50 root entries, sorted by NAME. Papers comes after Notes because N
        // sorts before P.
        RecordPage page = FileApi.getChildrenFileInfo(checker, "0", "/", 1, 50, "", "NAME", "ALL");
        assertEquals(2, page.records.size());
        assertEquals("Notes", page.records.get(0).getName());
        assertEquals("Papers", page.records.get(1).getName());

        try {
            FileApi.setRename(checker, id, "Notes");
            // fail runs only if no exception was thrown. Its AssertionError is not an ErrorResult,
            // so the catch does not swallow it.
            fail("a clashing name must be refused");
        } catch (ErrorResult e) {
            assertEquals(11005, e.code);
        }
        try {
            FileApi.createFolder(checker, "0", "a/b");
            fail("a bad name must be refused");
        } catch (ErrorResult e) {
            assertEquals(10002, e.code);
        }
    }
}
