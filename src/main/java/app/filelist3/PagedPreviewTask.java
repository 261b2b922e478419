/*
 * Fetches one page of remote file info for a given page id and name with a MultiPageFileInfoTask
 * on a private single-thread executor. It then narrows the list to files whose type shares the
 * class of the reference fileItem's type. The fetch asks for all files; narrowing happens only in
 * getResult, which wraps the filtered items in a new FileListResult on each call. start,
 * onStateChanged and cancel follow the same submit, report-once-on-STATE_DONE and clear lifecycle
 * as the other list tasks.
 */
package app.filelist3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist.PrivacyStatus;
import app.filelist2.FileListLoader;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filelist2.PageLoadCallback;
import app.filetask.MultiPageFileInfoTask;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.StopInfos;
import app.transfer4.ValueTask;
import app.util.Preconditions;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 远程获取文件列表，并只保留与当前文件同类型的文件
 */
public class PagedPreviewTask
        implements Task<FileListResult>, BaseTask.TaskListener {

    /**
     * Each instance owns its own single-thread executor for its fetch.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private ValueTask<FileListResult> task;

    private String pageId;
    private String pageName;
    private FileItem fileItem;
    private int pageNumber;
    private int limit;
    private SortType fileOrder;
    private PageLoadCallback listener;
    private PrivacyStatus privacyStatus;

    private BaseTask.TaskParams client;
    private boolean showAll;

    /**
     * Parameters
     *
     * @param context 上下文
     */
    public PagedPreviewTask(Context context, String pageId, String pageName,
            FileItem fileItem, int pageNumber, int limit, PageLoadCallback listener,
            SortType fileOrder, PrivacyStatus privacyStatus, Account account, boolean showAll) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        Preconditions.checkNotNull(fileItem, "fileItem is null");
        // Unlike the category list task, pageNumber must be positive here, so 0 is rejected.
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkNotNull(listener, "listener is null");
        Preconditions.checkNotNull(privacyStatus, "privacyStatus is null");

        this.client = new BaseTask.TaskParams(context.getApplicationContext(),
                account, new Handler());
        this.pageId = pageId;
        this.pageName = pageName;
        this.fileItem = fileItem;
        this.pageNumber = pageNumber;
        this.fileOrder = fileOrder;
        this.limit = limit;
        this.listener = listener;
        this.privacyStatus = privacyStatus;
        this.showAll = showAll;
    }

    /**
     * 将其他类型错误码，转换为页面可识别类型
     *
     * @param stopCause 错误码
     * @return 页面可识别错误类型码，为 null 时使用初始值
     */
    private LoadResult.FailureReason toErrorCode(Throwable stopCause) {
        // Same mapping as the category list task: network failures and ErrorResult codes 10008 and
        // 10015 get specific reasons, and everything else yields null.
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

    /** 过滤远程获取数据中不同类型的文件 */
    private List<FileItem> filterPreviewItems(List<FileItem> fileItems) {

        List<FileItem> previewItems = new ArrayList<FileItem>();

        for (int i = 0; i < fileItems.size(); i++) {
            // isInstance matches the class of the reference item's type or any subclass of it, and
            // an item whose type is null is dropped. For example, with a reference type of class
            // A, items typed A or a subclass of A are kept in their original order, and items of
            // unrelated classes are skipped.
            if (fileItem.type.getClass().isInstance(fileItems.get(i).type))
                previewItems.add(fileItems.get(i));
        }

        Logger.debug("preparePreviewData after filter: " + previewItems);
        return previewItems;
    }

    //////////////////////////
    // region TaskListener
    //////////////////////////

    @Override
    public void onStepChanged(BaseTask task) {
    }

    @Override
    public void onStateChanged(BaseTask task) {
        // Reporting happens before the task field is cleared, so getResult still works inside the
        // callback.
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
        // FileFilter.ALL fetches every type; the type narrowing is left to getResult.
        this.task = new MultiPageFileInfoTask(client,
                this.pageId, this.pageName, this.pageNumber,
                this.limit, FileListLoader.FileFilter.ALL.value,
                5, this.showAll, this.fileOrder, this.privacyStatus);
        task.setListener(this);
        this.executor.execute(task);
        /** 通知 listener 任务已启动 */
        this.listener.refresh();
    }

    @Override
    public FileListResult getResult() {
        FileListResult result = task.getResult();
        // Only items are filtered; hasMore, allCount and complete come from the unfiltered page.
        // If 5 of 20 fetched items match, items holds 5 entries while allCount keeps the fetched
        // value. A null result stays null.
        return result != null ? new FileListResult(filterPreviewItems(result.items), result.hasMore, result.allCount, result.complete):
                null;
    }

    // endregion Task

}
