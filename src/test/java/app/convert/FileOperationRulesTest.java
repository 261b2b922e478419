/*
 * Drives the file operation classes against the server and checks the result code and failure
 * reason each reports. Every operation is started and then awaited by polling a callback while the
 * main looper is idled, because callbacks arrive there. createFolder builds the folders the later
 * steps need. The last test depends on its step order: a copy, a clashing move, a rename, a
 * successful move, then a delete.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import testsupport.DriveHost;

/**
 * The file operations' rules, run against the stand-in server: a clashing folder name is refused,
 * a folder cannot be moved into itself, and move, copy, rename and delete change what the server
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationRulesTest {
    private Context context;
    private Account account;

    /** Records the finished operation; every callback arrives on the main looper. */
    private static class Callback implements FileOperation.OperationCallback {
        /**
         * Stays null until onFinished runs. await polls this field and treats a non-null value as
         * completion.
         */
        FileOperation finished;

        @Override
        public void onStarted(FileOperation operation) {
        }

        @Override
        public void onPending(FileOperation operation) {
        }

        @Override
        public void onFinished(FileOperation operation) {
            finished = operation;
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 20 ms each round so queued
     * callbacks can run. It fails with a message if nothing finished, and otherwise returns the
     * finished operation's result.
     */
    private static LoadResult await(Callback callback) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (callback.finished == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("operation did not finish", callback.finished);
        return callback.finished.getResult();
    }

    /**
     * Creates a folder and asserts success. It returns the operation's first file item, whose
     * fileId later steps use as a parent or destination.
     */
    private FileItem createFolder(String parentId, String name) throws InterruptedException {
        Callback callback = new Callback();
        CreateFolderOperation operation = new CreateFolderOperation(context, parentId, name, callback, account);
        operation.start();
        assertEquals(LoadResult.ResultCode.RESULT_CODE_SUCCESSED, await(callback).resultCode);
        return operation.getFileItems().iterator().next();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        account = DriveHost.signIn(context);
    }

    @Test
    public void aClashingFolderNameIsRefused() throws Exception {
        // The first Docs succeeds through the helper, so the second request with the same parent
        // and name meets an existing folder.
        createFolder("0", "Docs");
        Callback callback = new Callback();
        new CreateFolderOperation(context, "0", "Docs", callback, account).start();
        LoadResult result = await(callback);
        assertEquals(LoadResult.ResultCode.RESULT_CODE_FAILED, result.resultCode);
        assertEquals(PageError.NAME_CONFLICT, result.failedReason);
    }

    @Test
    public void aFolderCannotMoveIntoItsOwnSubfolder() throws Exception {
        FileItem outer = createFolder("0", "Outer");
        FileItem inner = createFolder(outer.fileId, "Inner");
        Callback callback = new Callback();
        // Type 1 is a move. Inner sits under Outer, so moving Outer into Inner would put it inside
        // its own subtree.
        new MoveOperation(context, Collections.singleton(outer), 1, inner.fileId, callback, account).start();
        LoadResult result = await(callback);
        assertEquals(LoadResult.ResultCode.RESULT_CODE_FAILED, result.resultCode);
        assertEquals(PageError.FILE_MOVE_COPY_SUB_PATH, result.failedReason);
    }

    @Test
    public void moveCopyRenameAndDeleteSucceed() throws Exception {
        FileItem a = createFolder("0", "A");
        FileItem b = createFolder("0", "B");

        Callback copy = new Callback();
        MoveOperation copyOperation = new MoveOperation(context, Collections.singleton(a), 2, b.fileId, copy, account);
        copyOperation.start();
        assertEquals(LoadResult.ResultCode.RESULT_CODE_SUCCESSED, await(copy).resultCode);
        // Passing 2 in place of 1 makes the same class run as a copy, as getType confirms.
        assertEquals(FileOperation.OperationType.COPY, copyOperation.getType());

        Callback move = new Callback();
        new MoveOperation(context, Collections.singleton(a), 1, b.fileId, move, account).start();
        // The copy already put an "A" into B, so the move clashes there.
        LoadResult moved = await(move);
        assertEquals(PageError.FILE_MOVE_COPY_EXIST, moved.failedReason);

        Callback rename = new Callback();
        // After the rename, A is called A2, so its name no longer clashes with the copied "A"
        // inside B.
        new RenameTask(context, a, "A2", rename, account).start();
        assertEquals(LoadResult.ResultCode.RESULT_CODE_SUCCESSED, await(rename).resultCode);

        Callback move2 = new Callback();
        // The same move that failed earlier now succeeds, because only the name changed between
        // the two attempts.
        new MoveOperation(context, Collections.singleton(a), 1, b.fileId, move2, account).start();
        assertEquals(LoadResult.ResultCode.RESULT_CODE_SUCCESSED, await(move2).resultCode);

        // Deleting B takes the moved A with it.
        Set<FileItem> targets = new HashSet<>(Collections.singleton(b));
        Callback delete = new Callback();
        DeleteOperation deleteOperation = new DeleteOperation(context, targets, delete, account);
        deleteOperation.start();
        assertEquals(LoadResult.ResultCode.RESULT_CODE_SUCCESSED, await(delete).resultCode);
        // Only a sanity check that progress is non-negative once the delete has finished.
        assertTrue(deleteOperation.getProgress() >= 0);
    }
}
