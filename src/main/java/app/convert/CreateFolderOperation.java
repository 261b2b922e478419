/*
 * Creates one folder named folderName under parentFileId and reports the outcome through
 * OperationCallback. start builds a CreateFolderTask, registers this object as its listener,
 * queues it on this operation's own single-thread executor and then calls onStarted.
 * onStateChanged ignores every state except STATE_DONE; at that point it fills result and
 * resultItems, clears runningTask and calls onFinished. runningTask is the shared marker of an
 * active task: isRunning reads it, and both cancel and completion clear it. result and resultItems
 * stay null until completion or cancel, so callers should read them from onFinished.
 */
package app.convert;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.StopInfos;
import app.util.Preconditions;
import folder.task.CreateFolderTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CreateFolderOperation extends FileOperation<FileItem> implements BaseTask.TaskListener {

    /**
     * The task runs off the caller's thread; because the executor is single-threaded, tasks queued
     * by this instance run one after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private BaseTask.TaskParams taskManager;
    private String parentFileId;
    private String folderName;

    private OperationCallback callback;

    /**
     * volatile so that the null written by cancel or by completion is seen by isRunning on other
     * threads.
     */
    private volatile CreateFolderTask runningTask;
    private LoadResult result;
    private Set<FileItem> resultItems;

    public CreateFolderOperation(Context context, String parentFileId, String folderName, OperationCallback callback, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(parentFileId, "parentFileId is null");
        Preconditions.checkNotNull(folderName, "folderName is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.parentFileId = parentFileId;
        this.folderName = folderName;
        this.callback = callback;
        // new Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, such as the main thread.
        taskManager = new BaseTask.TaskParams(context, account, new Handler());
    }

    @Override
    public OperationType getType() {
        return OperationType.CREATE_FOLDER;
    }

    @Override
    public LoadResult getResult() {
        return result;
    }

    @Override
    public Set<FileItem> getFileItems() {
        return resultItems;
    }

    @Override
    public boolean isRunning() {
        return runningTask != null;
    }

    @Override
    public void cancel() {
        CreateFolderTask task = this.runningTask;
        // The listener is removed before cancelling so that the task's own final state change does
        // not reach onStateChanged and replace the canceled result set here.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
            result = LoadResult.canceled();
        }

        this.runningTask = null;
    }

    public void start() {
        runningTask = new CreateFolderTask(taskManager, parentFileId, folderName);
        runningTask.setListener(this);
        executor.execute(runningTask);
        // onStarted comes after runningTask is assigned, so isRunning already returns true inside
        // that callback.
        callback.onStarted(this);
    }

    @Override
    public void onStateChanged(BaseTask task) {
        if (BaseTask.TaskState.STATE_DONE != task.getState()) {
            return;
        }

        runningTask.setListener(null);
        if (runningTask.isSucceeded()) {
            // On success the set holds exactly the one FileItem the task returned; on failure it
            // is an empty set rather than null.
            resultItems = new HashSet<>();
            resultItems.add(runningTask.getResult());
            result = LoadResult.success();
        } else {
            resultItems = Collections.emptySet();
            result = LoadResult.failed(mapError(StopInfos.getStopCause(runningTask.getStopInfo())));
        }

        runningTask = null;
        callback.onFinished(this);
    }

    @Override
    public void onStepChanged(BaseTask task) {

    }

    /**
     * A NetworkException becomes NETWORK_NOT_AVAILABLE and an ErrorResult is matched on its code;
     * a null cause, any other type or an unlisted code yields null, which is then passed to
     * LoadResult.failed.
     */
    private PageError mapError(Throwable stopCause) {
        PageError pageError = null;

        if(stopCause instanceof NetworkChecker.NetworkException) {
            pageError = PageError.NETWORK_NOT_AVAILABLE;
        }  else if (stopCause instanceof ErrorResult) {
            ErrorResult error = (ErrorResult)stopCause;

            if (error.code == 10008) {
                pageError = PageError.PARAM_ERROR;
            }
            else if (error.code == 10002) {
                pageError = PageError.NAME_ILLEGAL_CHAR;
            }
            else if (error.code == 11005) {
                pageError = PageError.NAME_CONFLICT;
            }
            else if (error.code == 11017) {
                pageError = PageError.NAME_IS_PRIVATE_SPACE_NAME;
            }
            else if (error.code == 10015) {
                pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        }

        return pageError;
    }
}
