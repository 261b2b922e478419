/*
 * Creates one folder under a given parent through FileApi as a two-step BaseTask and keeps the
 * resulting FileItem for callers. doStep first hands back the START step, and on that step execute
 * makes the request, builds the record from the returned id and logs the request time. Interrupts
 * and network or folder errors are logged and then rethrown through the base class helpers.
 */
package folder.task;

import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.retry.NetworkChecker;
import app.retry.NetworkChecker.NetworkException;
import app.thumbnailupload.FileApi;
import app.transfer4.BaseTask;
import app.util.StopWatch;

import exception.FolderException;

import app.log.Logger;

public class CreateFolderTask extends BaseTask {
    private final String parentId;
    private final String folderName;
    private FileItem result;
    private NetworkChecker networkChecker;
    private StopWatch timer = new StopWatch();

    public CreateFolderTask(TaskParams params, String parentId, String folderName) {
        super(params);
        this.parentId = parentId;
        this.folderName = folderName;
        networkChecker = NetworkChecker.create(params.context);
    }

    /**
     * One timestamp is reused for all four time fields, so they match exactly.
     */
    private void createRecord(String fileId) {
        long ts = System.currentTimeMillis();
        result = new FileItem(new FolderCategory(),
                fileId, parentId, folderName, 0, ts, ts, ts, ts,
                null, null, false, null, false);
    }

    private void execute() throws NetworkException, InterruptedTaskException {
        try {
            // lets the NetworkException catch below compile
            if (false) {
                throw (NetworkException) null;
            }
            timer.reset();
            String returnFileId = FileApi.createFolder(networkChecker, parentId, folderName);
            createRecord(returnFileId);
            timer.logSection("CreateFolderTask request time");
            // Waits one second after the record is set, so an interrupt here is rethrown as an
            // interrupted-task error even though getResult already holds the item.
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
        // A null step means not started and yields START, after START the method returns null, and
        // any other step is rejected.
        if (step == null) {
            return FolderStartState.START;
        } else if (FolderStartState.START == step) {
            execute();
        } else {
            throw new IllegalStateException("should not reach here");
        }
        return null;
    }

    public FileItem getResult() {
        return result;
    }

    private static class FolderStartState extends TaskStep {
        private static final FolderStartState START = new FolderStartState("START_FILE_OPERATION");

        private FolderStartState(String name) {
            super(name);
        }
    }
}
