/*
 * Creates the private folder through FileApi as a two-step BaseTask and keeps the resulting
 * FileItem. doStep returns the START step first, and on START execute makes the request, builds a
 * record from the returned id, logs the request time and waits one second. Interrupts and network
 * or folder errors are logged and rethrown through the base class helpers.
 */
package folder.task;

import android.content.Context;

import com.miui.newmidrive.R;

import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.retry.NetworkChecker;
import app.retry.NetworkChecker.NetworkException;
import app.thumbnailupload.FileApi;
import app.transfer4.BaseTask;
import app.util.StopWatch;

import exception.FolderException;

import app.log.Logger;

public class CreatePrivateFolderTask extends BaseTask {
    private FileItem result;
    private NetworkChecker networkChecker;
    private Context context;
    private StopWatch timer = new StopWatch();

    public CreatePrivateFolderTask(TaskParams params) {
        super(params);
        // The context is kept because createRecord needs it later to read the localized folder
        // name.
        context = params.context;
        networkChecker = NetworkChecker.create(context);
    }

    private void createRecord(String fileId) {
        long ts = System.currentTimeMillis();
        // The record sits under parent id "0", with all four timestamps taken from the same
        // instant.
        result = new FileItem(new FolderCategory(),
                fileId, "0", context.getString(R.string.private_folder_name), 0, ts, ts, ts, ts,
                null, null, false, null,false);
    }

    private void execute() throws NetworkException, InterruptedTaskException {
        try {
            // lets the NetworkException catch below compile
            if (false) {
                throw (NetworkException) null;
            }
            timer.reset();
            String returnFileId = FileApi.createPrivateFolder(networkChecker);
            createRecord(returnFileId);
            timer.logSection("CreatePrivateFolderTask request time");
            // An interrupt during this one-second wait goes to the interrupted path even though
            // result is already set.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.error(e);
            throwAsInterrupted(e);
        } catch (NetworkChecker.NetworkException | FolderException e) {
            Logger.error(e);
            throwAsNetworkException(e);
        }
    }

    @Override
    protected TaskStep doStep(TaskStep step) throws NetworkException, InterruptedTaskException {
        // Null starts the task at START, START runs the request and ends with null, and any other
        // step throws.
        if (step == null) {
            return PrivateFolderStartState.START;
        } else if (PrivateFolderStartState.START == step) {
            execute();
        } else {
            throw new IllegalStateException("should not reach here");
        }
        return null;
    }

    public FileItem getResult() {
        return result;
    }

    private static class PrivateFolderStartState extends TaskStep {
        private static final PrivateFolderStartState START = new PrivateFolderStartState("START_FILE_OPERATION");

        private PrivateFolderStartState(String name) {
            super(name);
        }
    }
}
