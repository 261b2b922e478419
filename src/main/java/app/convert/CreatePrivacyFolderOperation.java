/*
 * Creates the private folder through a CreatePrivateFolderTask, which needs no parent id or name,
 * and reports through OperationCallback. start queues the task on this operation's single-thread
 * executor and calls onStarted; onStateChanged acts only on STATE_DONE, storing a one-item set and
 * a success result, or an empty set and a mapped failure, then calls onFinished. runningTask marks
 * an active task for isRunning and is cleared by both cancel and completion. Results are null
 * until one of those happens.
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
import folder.task.CreatePrivateFolderTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CreatePrivacyFolderOperation extends FileOperation<FileItem> implements BaseTask.TaskListener {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private BaseTask.TaskParams taskManager;

    private OperationCallback callback;

    /**
     * volatile so a null written by cancel or completion is visible to isRunning on other threads.
     */
    private volatile CreatePrivateFolderTask runningTask;
    private LoadResult result;
    private Set<FileItem> resultItems;

    public CreatePrivacyFolderOperation(Context context, OperationCallback callback, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.callback = callback;
        // The Handler binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        taskManager = new BaseTask.TaskParams(context, account, new Handler());
    }

    @Override
    public OperationType getType() {
        return OperationType.CREATE_PRIVACY_FOLDER;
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
        CreatePrivateFolderTask task = runningTask;
        // Detaching the listener first keeps the task's final state change from overwriting the
        // canceled result.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
            result = LoadResult.canceled();
        }

        runningTask = null;
    }

    public void start() {
        // A new task is created on every start, so each call queues a separate request.
        runningTask = new CreatePrivateFolderTask(taskManager);
        runningTask.setListener(this);
        executor.execute(runningTask);
        callback.onStarted(this);
    }

    @Override
    public void onStateChanged(BaseTask task) {
        if (BaseTask.TaskState.STATE_DONE != task.getState()) {
            return;
        }

        runningTask.setListener(null);
        if (runningTask.isSucceeded()) {
            // The result set always has the single FileItem the task produced when it succeeded.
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
     * Network exceptions map to NETWORK_NOT_AVAILABLE and four ErrorResult codes to their
     * PageError; any other cause or code gives null.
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
            else if (error.code == 10015) {
                pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        }

        return pageError;
    }
}
