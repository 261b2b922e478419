/*
 * Moves or copies a set of FileItems into the folder parentId and reports through
 * OperationCallback. start picks the server action and the reported OperationType from moveType,
 * builds a MoveCopyTask, registers this object as its state and progress listener, queues it on
 * this operation's single-thread executor and calls onStarted. onProgress stores progress and
 * calls onPending; onStateChanged acts only on STATE_DONE, and on failure also keeps the task's
 * MoveCopyResult in fileInfo. getFileItems uses fileInfo to narrow the returned items to those the
 * result names, so it should be read after onFinished.
 */
package app.convert;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filetask.MoveCopyResult;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.StopInfos;
import app.util.Preconditions;
import fileop.MoveCopyRequest;
import fileop.MoveCopyTask;
import app.log.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MoveOperation extends FileOperation<FileItem> implements BaseTask.TaskListener, MoveCopyTask.ProgressListener {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private BaseTask.TaskParams taskManager;

    /**
     * Set only inside start, so getType returns null before start runs and also when moveType is
     * neither 1 nor 2.
     */
    private OperationType type;
    private Set<FileItem> fileItems;
    private String parentId;
    private int moveType;
    private OperationCallback callback;
    private int progress;

    private volatile MoveCopyTask runningTask;
    private LoadResult result;

    /**
     * Assigned only on failure, inside the mapError call; after a success it keeps whatever value
     * it had, initially null.
     */
    private MoveCopyResult fileInfo;

    public MoveOperation(Context context, Set<FileItem> fileItems, int type, String parentId, OperationCallback callback, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileItems, "fileItemList is null");
        Preconditions.checkNotNull(type, "type is null");
        Preconditions.checkNotNull(parentId, "parentId is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.fileItems = fileItems;
        this.moveType = type;
        this.parentId = parentId;
        this.callback = callback;
        // The Handler binds to the constructing thread's Looper, so this must run on a thread that
        // has one.
        taskManager = new BaseTask.TaskParams(context, account, new Handler());
    }

    @Override
    public OperationType getType() {
        return type;
    }

    @Override
    public LoadResult getResult() {
        return result;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public Set<FileItem> getFileItems() {
        Logger.info(fileInfo);
        // When the failed task returned items, only the input items whose fileId matches one of
        // them are returned; e.g. input {A, B, C} with result items [B] gives {B}. Otherwise the
        // full input set is returned.
        if(fileInfo != null && fileInfo.data != null && fileInfo.data.items != null && !fileInfo.data.items.isEmpty()){
            Set<FileItem> files = new HashSet<FileItem>();
            for(MoveCopyResult.Item file: fileInfo.data.items) {
                for(FileItem item: fileItems) {
                    if(item.fileId.equals(file.fileId)) {
                        files.add(item);

                        // A match moves on to the next result item, so each result entry adds at
                        // most one input item.
                        break;
                    }
                }
            }

            return files;
        }

        return fileItems;
    }

    @Override
    public boolean isRunning() {
        return runningTask != null;
    }

    @Override
    public void cancel() {
        MoveCopyTask task = runningTask;
        // Removing the listener first keeps the task's final state change from replacing the
        // canceled result.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
            result = LoadResult.canceled();
        }

        runningTask = null;
    }

    public void start() {
        MoveCopyRequest.Action type = null;
        // moveType 2 copies, 1 moves
        if (moveType == 2) {
            type = MoveCopyRequest.Action.NEW_COPY;
            this.type = OperationType.COPY;
        } else if (moveType == 1) {
            type = MoveCopyRequest.Action.MOVE;
            this.type = OperationType.MOVE;
        }
        runningTask = new MoveCopyTask(taskManager, parentId, fileItems, type);
        runningTask.setListener(this);
        runningTask.setProgressListener(this);
        executor.execute(runningTask);
        callback.onStarted(this);
    }

    @Override
    public void onProgress(int progress) {
        this.progress = progress;
        callback.onPending(this);
    }

    @Override
    public void onStateChanged(BaseTask task) {
        if (BaseTask.TaskState.STATE_DONE != task.getState()) {
            return;
        }

        runningTask.setListener(null);
        // The assignment to fileInfo sits inside the failure branch of the ternary, so it runs
        // only when the task did not succeed.
        result = runningTask.isSucceeded() ? LoadResult.success() : LoadResult.failed(
                mapError(StopInfos.getStopCause(runningTask.getStopInfo()), fileInfo = runningTask.getResult()));


        runningTask = null;
        callback.onFinished(this);
    }

    @Override
    public void onStepChanged(BaseTask task) {
    }

    /**
     * Besides the network case, ErrorResult codes map to fixed PageErrors; 11004 and 11002 both
     * give FILE_NO_EXIST. An ErrorResult with any other code becomes FILE_MOVE_COPY_NO_DELETE only
     * when the result lists items, otherwise null, as are causes of any other type.
     */
    private PageError mapError(Throwable stopCause, MoveCopyResult fileInfo) {
        PageError pageError = null;

        if(stopCause instanceof NetworkChecker.NetworkException) {
            pageError = PageError.NETWORK_NOT_AVAILABLE;
        }  else if (stopCause instanceof ErrorResult) {
            ErrorResult error = (ErrorResult) stopCause;

            if (error.code == 10006) {
                pageError = PageError.COPY_STORAGE_FULL;
            } else if (error.code == 11004) {
                pageError = PageError.FILE_NO_EXIST;
            } else if(error.code == 11003){
                pageError = PageError.FILE_MOVE_COPY_EXIST;
            }
            else if (error.code == 10008) {
                pageError = PageError.PARAM_ERROR;
            }
            else if (error.code == 11002) {
                pageError = PageError.FILE_NO_EXIST;
            }
            else if (error.code == 11010) {
                pageError = PageError.FILE_MOVE_COPY_SUB_PATH;
            }
            else if (error.code == 10015) {
                pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            } else if (fileInfo != null && fileInfo.data != null && fileInfo.data.items != null && !fileInfo.data.items.isEmpty()) {
                pageError = PageError.FILE_MOVE_COPY_NO_DELETE;
            }
        }

        return pageError;
    }
}
