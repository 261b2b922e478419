/*
 * Lists local files through a LocalFileQueryTask run on a private single-thread executor, with an
 * EmptyFilter and SortType.LOCAL_TIME ordering, and reports completion to a PageLoadCallback. The
 * lifecycle has three steps. start submits the query and calls refresh. onStateChanged reports
 * success or failure once the query is done and then clears it. cancel drops both the query and
 * the callback.
 */
package app.filelist3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.file.LocalFileQueryTask;
import app.filelist.EmptyFilter;
import app.filelist2.LoadResult;
import app.filelist2.PageLoadCallback;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.StopInfos;
import app.util.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 获取本地文件列表的任务，按本地时间排序
 */
public class LocalFileTask
        implements Task<FileListResult>, BaseTask.TaskListener {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private LocalFileQueryTask task;

    private BaseTask.TaskParams client;
    private int limit;
    private PageLoadCallback listener;

    public LocalFileTask(Context context, int limit, PageLoadCallback listener, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        // The limit must be above zero and is handed to the query unchanged on every start.
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(listener, "listener is null");

        this.client = new BaseTask.TaskParams(context.getApplicationContext(),
                account, new Handler());
        this.limit = limit;
        this.listener = listener;
    }

    /**
     * 将其他类型错误码，转换为页面可识别类型
     *
     * @param stopCause 错误码
     * @return 页面可识别错误类型码，为 null 时使用初始值
     */
    private LoadResult.FailureReason toErrorCode(Throwable stopCause) {
        // Always null, so a failed local query is reported with the page's default reason.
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
        // Reacts only to STATE_DONE; earlier state changes are ignored.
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
        final LocalFileQueryTask task = this.task;
        if (task != null) {
            // A query that is already cancelled is not cancelled again, but the fields are cleared
            // either way.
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
        // A fresh query is built on every start from the stored limit, and the filter is created
        // with a null argument.
        this.task = new LocalFileQueryTask(client,
                new EmptyFilter(null), SortType.LOCAL_TIME, 0, this.limit);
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
