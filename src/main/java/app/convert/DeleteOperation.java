/*
 * Deletes a set of FileItems by running a DeleteTask on this operation's single-thread executor
 * and reporting through OperationCallback. start registers this object both as the task's state
 * listener and progress listener, queues it and calls onStarted; each onProgress stores the value
 * and calls onPending, and onStateChanged acts only on STATE_DONE, setting result and calling
 * onFinished. getFileItems always returns the set passed to the constructor, whatever the outcome.
 * getDeleteDescription is a separate static helper that builds the text shown for a delete from
 * the account's member level.
 */
package app.convert;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.miui.newmidrive.R;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.StopInfos;
import app.util.Preconditions;
import fileop.DeleteTask;
import app.log.Logger;
import member.status.MemberInfoReader;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import miui.accounts.ExtraAccountManager;

/**
 * 删除操作
 *
 */
public class DeleteOperation extends FileOperation<FileItem> implements BaseTask.TaskListener, DeleteTask.ProgressListener {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private BaseTask.TaskParams taskManager;

    /**
     * The caller's set is kept as given and handed to DeleteTask, so it should not be changed
     * while the task runs.
     */
    private Set<FileItem> files;
    private OperationCallback callback;
    /**
     * Last value reported by the task through onProgress; it stays 0 until the first report.
     */
    private int progress;

    private volatile DeleteTask runningTask;
    private LoadResult result;

    public DeleteOperation(Context context, Set<FileItem> fileItems, OperationCallback callback, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileItems, "fileItemList is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.files = fileItems;
        this.callback = callback;
        // The Handler binds to the constructing thread's Looper, so the constructor must run on a
        // thread with one.
        taskManager = new BaseTask.TaskParams(context, account, new Handler());
    }

    @Override
    public OperationType getType() {
        return OperationType.DELETE;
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
        return files;
    }

    @Override
    public boolean isRunning() {
        return runningTask != null;
    }

    @Override
    public void cancel() {
        DeleteTask task = runningTask;
        // Removing the listener before cancelling stops the task's final state change from
        // replacing the canceled result.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
            result = LoadResult.canceled();
        }

        runningTask = null;
    }

    public void start() {
        runningTask = new DeleteTask(taskManager, files);
        runningTask.setListener(this);
        // Both listeners point at this object: state changes drive completion, progress reports
        // drive onPending.
        runningTask.setProgressListener(this);
        executor.execute(runningTask);
        callback.onStarted(this);
    }

    @Override
    public void onProgress(int progress) {
        this.progress = progress;
        // Every progress report produces an onPending call, so callers may receive many between
        // onStarted and onFinished.
        callback.onPending(this);
    }

    @Override
    public void onStateChanged(BaseTask task) {
        if (BaseTask.TaskState.STATE_DONE != task.getState()) {
            return;
        }

        runningTask.setListener(null);
        // Unlike the folder operations there is no item set to fill; only result changes, and a
        // failure carries the PageError from mapError, possibly null.
        result = runningTask.isSucceeded() ? LoadResult.success() : LoadResult.failed(
                mapError(StopInfos.getStopCause(runningTask.getStopInfo())));
        runningTask = null;
        callback.onFinished(this);
    }

    @Override
    public void onStepChanged(BaseTask task) {

    }

    /**
     * A NetworkException maps to NETWORK_NOT_AVAILABLE; an ErrorResult is matched on three codes;
     * every other cause or code yields null.
     */
    private PageError mapError(Throwable stopCause) {
        PageError pageError = null;

        if(stopCause instanceof NetworkChecker.NetworkException) {
            pageError = PageError.NETWORK_NOT_AVAILABLE;
        }  else if (stopCause instanceof ErrorResult) {
            ErrorResult error = (ErrorResult)stopCause;

            if (error.code == 11001) {
                pageError = PageError.DELETE_FILE_NULL;
            }
            else if (error.code == 10008) {
                pageError = PageError.PARAM_ERROR;
            }
            else if (error.code == 10015) {
                pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        }

        return pageError;
    }

    /**
     * The same count is passed to getQuantityString for plural selection and to String.format:
     * FirstLevel gives 60, SecondLevel 90, ThirdLevel 180, and any other level or a missing
     * account gives 30. For example a SecondLevel member gets the plural form chosen for 90 with
     * 90 filled in.
     */
    public static String getDeleteDescription(Context context) {
        String deleteDesc = "";

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Logger.error("no account");
            deleteDesc = String.format(context.getResources().getQuantityString(
                    R.plurals.operation_delete_desc_vip, 30, Integer.valueOf(30)), Integer.valueOf(30));
        } else {
            // The level is read fresh from MemberInfoReader on every call, so the text follows the
            // account's current member level.
            String vipLevel = MemberInfoReader.readMemberInfo(context, account).level;
            switch (vipLevel) {
                case "FirstLevel":
                    deleteDesc = String.format(context.getResources().getQuantityString(
                            R.plurals.operation_delete_desc_vip, 60, Integer.valueOf(60)), Integer.valueOf(60));
                    break;
                case "SecondLevel":
                    deleteDesc = String.format(context.getResources().getQuantityString(
                            R.plurals.operation_delete_desc_vip, 90, Integer.valueOf(90)), Integer.valueOf(90));
                    break;
                case "ThirdLevel":
                    deleteDesc = String.format(context.getResources().getQuantityString(
                            R.plurals.operation_delete_desc_vip, 180, Integer.valueOf(180)), Integer.valueOf(180));
                    break;
                default:
                    deleteDesc = String.format(context.getResources().getQuantityString(
                            R.plurals.operation_delete_desc_vip, 30, Integer.valueOf(30)), Integer.valueOf(30));
            }
        }
        return deleteDesc;
    }

}
