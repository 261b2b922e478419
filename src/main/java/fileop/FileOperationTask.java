/*
 * Runs one file operation as a single task step: doStep first returns START, and on START it calls
 * execute. execute sends the subclass's records and operate type, then polls the server task's
 * status every pollInterval until SUCCESS, FAILED or the deadline. A subclass supplies
 * buildRecords and getOperateType, and it may keep failure details in onTaskFailed before the
 * ErrorResult is raised. An interrupt is passed to throwAsInterrupted, and folder, network and
 * JSON errors go to throwAsNetworkException.
 */
package fileop;

import app.error.ErrorResult;
import app.fileop.TaskInfo;
import app.filetask.TaskStatus;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.BaseTask;
import app.util.StopWatch;
import exception.FolderException;

/**
 * Sends one file operation to the server and polls the server task it starts until the task
 * succeeds, fails or passes its deadline. Progress goes to the listener on the listener thread.
 */
public abstract class FileOperationTask extends BaseTask {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Made once from params.context and passed to every FileApi call of this task.
     */
    private final NetworkChecker checker;
    /**
     * Reset at the start of execute and logged only when the server task succeeds, so it times
     * submission plus polling.
     */
    private final StopWatch timer = new StopWatch();
    private ProgressListener progressListener;

    FileOperationTask(TaskParams params) {
        super(params);
        checker = NetworkChecker.create(params.context);
    }

    /**
     * The operateRecords sent to the server.
     */
    abstract String buildRecords() throws org.json.JSONException;

    abstract TaskInfo.OperateType getOperateType();

    /**
     * Called with the last status of a failed server task, before the failure is raised.
     */
    void onTaskFailed(TaskStatus status) {
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    private void notifyProgress(final int progress) {
        postToListener(new Runnable() {
            @Override
            public void run() {
                // Read when the update runs on the listener thread, not when it was posted, so a
                // listener set or cleared in between decides who gets it. The local copy keeps the
                // null check and the call on the same object.
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    private void execute() throws NetworkException, InterruptedTaskException {
        try {
            timer.reset();
            // buildRecords runs before anything is sent, so a JSONException from it is reported
            // through throwAsNetworkException and the server never sees the request.
            TaskInfo info = FileApi.fileOperation(checker, buildRecords(), getOperateType());
            while (true) {
                // The deadline is checked before each status query, so a deadline that has already
                // passed fails with code -1 before any query is made.
                if (System.currentTimeMillis() > info.deadline) {
                    throw new ErrorResult(-1, "query_task", null, null, "query time out");
                }
                TaskStatus status = FileApi.getTaskStatus(checker, info.taskId);
                Logger.log(status);
                // The constant comes first, so a null state matches neither case and polling goes
                // on.
                if ("SUCCESS".equals(status.state)) {
                    notifyProgress(100);
                    break;
                }
                if ("FAILED".equals(status.state)) {
                    // Runs before the throw, so a subclass such as MoveCopyTask can record the
                    // failed items before the error leaves execute.
                    onTaskFailed(status);
                    throw new ErrorResult(status.error.code, "query_task", null, null, status.error.message);
                }
                // Intermediate progress is passed on as the server reports it; 100 is sent only on
                // SUCCESS.
                notifyProgress(status.progress);
                // An interrupt during this wait ends polling through the InterruptedException
                // branch below.
                Thread.sleep(info.pollInterval);
            }
            timer.logSection(getClass().getSimpleName() + " request time");
        } catch (InterruptedException e) {
            Logger.error(e);
            throwAsInterrupted(e);
        } catch (FolderException | NetworkChecker.NetworkException | org.json.JSONException e) {
            Logger.error(e);
            throwAsNetworkException(e);
        }
    }

    @Override
    protected TaskStep doStep(TaskStep step) throws NetworkException, InterruptedTaskException {
        // The first call yields the start step; the start step runs the operation and ends.
        if (step == null) {
            return StartStep.START;
        } else if (StartStep.START == step) {
            execute();
            return null;
        } else {
            // Only null and START are ever returned by this method, so any other step is a
            // programming error.
            throw new IllegalStateException("should not reach here");
        }
    }

    private static class StartStep extends TaskStep {
        /**
         * One shared instance, matched by identity in doStep.
         */
        private static final StartStep START = new StartStep("START_FILE_OPERATION");

        private StartStep(String name) {
            super(name);
        }
    }
}
