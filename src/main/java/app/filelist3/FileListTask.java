/*
 * Fetches one page of remote files for a category by running a CategoryMultiPageFetchTask on a
 * private single-thread executor, and reports the outcome to a PageLoadCallback. start builds the
 * fetch, registers this object as its listener, submits it and then calls refresh on the callback.
 * When the fetch reaches STATE_DONE, onStateChanged detaches itself, reports success or a reason
 * from toErrorCode, and clears the task field. cancel stops a running fetch and drops both the
 * callback and the task.
 */
package app.filelist3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.file.FileTypeUtils;
import app.filelist.FileException;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filelist2.PageLoadCallback;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.StopInfos;
import app.transfer4.ValueTask;
import app.util.Preconditions;
import search.CategoryMultiPageFetchTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 分页获取文件列表的任务
 */
public class FileListTask
        implements Task<FileListResult>, BaseTask.TaskListener {
    /**
     * Each instance owns its own single-thread executor, so fetches started by one object run one
     * after another on a background thread.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private ValueTask<FileListResult> task;

    private FileException fileFilter;
    private int pageNumber;
    private int limit;
    private SortType fileOrder;
    private PageLoadCallback listener;

    private boolean showAll;

    private BaseTask.TaskParams client;

    /**
     * 用来获取文件列表的参数。
     */
    public FileListTask(Context context, FileException fileFilter,
                        int pageNumber, int limit, SortType fileOrder,
                        PageLoadCallback listener, Account account, boolean showAll) {
        Preconditions.checkNotNull(context, "context is null");
        // Only limit is range-checked here; pageNumber and fileFilter are stored without checks.
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkNotNull(listener, "listener is null");

        // Only the application context is kept, and new Handler() binds to the Looper of the
        // thread that runs this constructor.
        this.client = new BaseTask.TaskParams(context.getApplicationContext(),
                account, new Handler());
        this.fileFilter = fileFilter;
        this.pageNumber = pageNumber;
        this.limit = limit;
        this.fileOrder = fileOrder;
        this.listener = listener;
        this.showAll = showAll;
    }

    /**
     * 将其他类型错误码，转换为页面可识别类型
     *
     * @param stopCause 错误码
     * @return 页面可识别错误类型码，为 null 时使用初始值
     */
    private LoadResult.FailureReason toErrorCode(Throwable stopCause) {
        // A network failure, or an ErrorResult with code 10008 or 10015, gets its own page reason.
        // Any other cause yields null, so the page's default applies; this includes a null cause
        // and an ErrorResult with code 10009.
        if (stopCause instanceof NetworkChecker.NetworkException) {
            return PageError.NETWORK_NOT_AVAILABLE;
        } else if (stopCause instanceof ErrorResult) {
            ErrorResult e = (ErrorResult) stopCause;
            if (e.code == 10008) return PageError.PARAM_ERROR;
            else if (e.code == 10015)
                return PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
        }
        return null;
    }

    private void reportError() {
        LoadResult.FailureReason errorCode = toErrorCode(StopInfos.getStopCause(task.getStopInfo()));
        listener.onLoadResult(LoadResult.failed(errorCode));
    }


    //////////////////////////
    // region TaskListener
    //////////////////////////

    @Override
    public void onStepChanged(BaseTask task) {
    }

    @Override
    public void onStateChanged(BaseTask task) {
        // The state of the task field is checked, not the parameter. The result is reported before
        // the field is cleared, so the callback can still call getResult while handling it.
        if (this.task.getState() == BaseTask.TaskState.STATE_DONE) {
            this.task.setListener(null);
            if (this.task.isSucceeded()) {
                listener.onLoadResult(LoadResult.success());
            } else {
                reportError();
            }
            this.task = null;
        }
    }

    // endregion TaskListener


    //////////////////////
    // region Task
    //////////////////////

    @Override
    public void cancel() {
        final ValueTask<FileListResult> task = this.task;
        if (task != null) {
            // A task that is already cancelled is left alone, but the callback and task reference
            // are dropped in every case.
            if (!task.isCancelled()) {
                task.setListener(null);
                task.cancel();
            }
        }
        this.listener = null;
        this.task = null;
    }

    @Override
    public void start() {
        this.task = new CategoryMultiPageFetchTask(client,
                FileTypeUtils.getCategoryName(fileFilter), this.fileOrder, this.pageNumber,
                this.limit, null, 5, showAll);
        task.setListener(this);
        this.executor.execute(task);
        /** 通知 listener 任务已启动 */
        this.listener.refresh();
    }

    @Override
    public FileListResult getResult() {
        return task.getResult();
    }

    // endregion Task

}
