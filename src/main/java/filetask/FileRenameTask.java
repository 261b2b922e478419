/*
 * Renames one remote file as a two-step task that BaseTask drives through doStep. The first call,
 * with a null step, returns the start step. The second call sends the rename request through
 * FileApi and returns null, which ends the task. Request and folder errors are logged and rethrown
 * as the task's network exception. Interrupts are logged and rethrown as its interrupted
 * exception.
 */
package filetask;

import app.filelist.FileItem;
import exception.FolderException;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.BaseTask;
import app.util.StopWatch;

public class FileRenameTask extends BaseTask {
    private final FileItem request;
    private final String newName;
    private NetworkChecker networkChecker;
    private StopWatch timer = new StopWatch();

    public FileRenameTask(TaskParams params, FileItem request, String newName) {
        super(params);
        this.request = request;
        this.newName = newName;
        this.networkChecker = NetworkChecker.create(params.context);

    }

    private void renameFile() throws NetworkException, InterruptedTaskException {
        try {
            // Restarts the stopwatch so the logged section covers only the rename request.
            timer.reset();
            FileApi.setRename(networkChecker, request.fileId, newName);
            timer.logSection("FileReNameTask request time");
            // Holds the task for one second after a successful request; an interrupt here goes
            // through the same interrupted path as one during the request.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.error(e);
            throwAsInterrupted(e);
        } catch (FolderException | NetworkChecker.NetworkException e) {
            Logger.error(e);
            throwAsNetworkException(e);
        }
    }

    @Override
    protected TaskStep doStep(TaskStep state) throws NetworkException, InterruptedTaskException {
        if (state == null) {
            return StartState.startState;
        } else if (StartState.startState == state) {

            renameFile();
            return null;
        } else {
            // Any step other than null or the start step is outside this two-step sequence.
            throw new IllegalStateException("should not reach here");
        }
    }

    private static class StartState extends TaskStep {
        private static final StartState startState = new StartState("START_FILE_OPERATION");

        private StartState(String name) {
            super(name);
        }
    }

}
