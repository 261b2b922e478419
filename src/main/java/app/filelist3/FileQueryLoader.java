/*
 * Loads one page of files for a preview, either as a search or as a folder listing, and reports
 * completion to a PageLoadCallback. start builds the task, registers this object as its listener
 * and queues it on the loader's own single-thread executor. onStateChanged acts only on the done
 * state and turns success or a mapped failure reason into a LoadResult. getResult keeps only the
 * items whose type shares the class of the reference file item. The expected order is: construct,
 * start, then getResult from inside the callback.
 */
package app.filelist3;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.file.FileTypeUtils;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.PrivacyStatus;
import app.filelist2.FileListLoader.FileFilter;
import app.filelist2.LoadResult;
import app.filelist2.LoadResult.FailureReason;
import app.filelist2.PageError;
import app.filelist2.PageLoadCallback;
import app.filetask.MultiPageFileInfoTask;
import app.retry.NetworkChecker.NetworkException;
import app.search.MultiPageSearchTask;
import app.transfer4.BaseTask;
import app.transfer4.BaseTask.TaskState;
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

public class FileQueryLoader implements Task<FileListResult>, BaseTask.TaskListener {
    private ValueTask<FileListResult> task;
    private final Executor executor = Executors.newSingleThreadExecutor();

    private BaseTask.TaskParams client;

    private String pageId;
    private String pageName;
    private FileCategory folder;
    private FileItem fileItem;
    private String queryString;
    private int pageNumber;
    private SortType fileOrder;
    private int limit;
    private PageLoadCallback listener;

    public FileQueryLoader(Context context, String pageId, String pageName, FileCategory folder, FileItem fileItem, String queryString,
            int pageNumber, int limit, SortType fileOrder, PageLoadCallback listener, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        Preconditions.checkNotNull(fileItem, "fileItem is null");
        Preconditions.checkNotNull(queryString, "queryString is null");
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkNotNull(fileOrder, "fileOrder is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(listener, "listener is null");

        // new Handler() binds to the calling thread's Looper, so the loader must be constructed on
        // a thread that has one.
        this.client = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());

        this.pageId = pageId;
        this.pageName = pageName;
        this.folder = folder;
        this.fileItem = fileItem;
        this.queryString = queryString;
        this.pageNumber = pageNumber;
        this.fileOrder = fileOrder;
        this.limit = limit;
        this.listener = listener;
    }

    /**
     * Only three cases map to a reason: a network failure, error code 10008 and error code 10015.
     * Any other error, or a null cause, yields null, and that null is still passed to
     * LoadResult.failed.
     */
    private FailureReason mapError(Throwable error) {
        if (error instanceof NetworkException) {
            return PageError.NETWORK_NOT_AVAILABLE;
        }

        if (error instanceof ErrorResult) {
            ErrorResult errorResult = (ErrorResult) error;

            if (errorResult.code == 10008) {
                return PageError.PARAM_ERROR;
            }

            if (errorResult.code == 10015) {
                return PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        }

        return null;
    }

    private void notifyError() {
        FailureReason reason = mapError(StopInfos.getStopCause(task.getStopInfo()));
        listener.onLoadResult(LoadResult.failed(reason));
    }

    @Override
    public void onStepChanged(BaseTask task) {

    }

    @Override
    public void onStateChanged(BaseTask task) {
        // Intermediate states are ignored. The listener is removed first so the finished task
        // sends no further callbacks. task is cleared only after onLoadResult, because getResult
        // reads through it and so must be called inside that callback.
        if (this.task.getState() == TaskState.STATE_DONE) {
            this.task.setListener(null);

            if (this.task.isSucceeded()) {
                listener.onLoadResult(LoadResult.success());
            } else {
                notifyError();
            }

            this.task = null;
        }
    }

    @Override
    public void cancel() {
        // The task's listener is removed before cancelling, so its final state change never
        // reaches onStateChanged.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
        }

        listener = null;
        task = null;
    }

    @Override
    public void start() {
        // A pageId of "search" runs a search on queryString within the category named for folder.
        // Any other pageId lists that page by id and name across all file types. Both tasks use
        // the same page number, limit and sort order.
        task = "search".equals(pageId)
                ? new MultiPageSearchTask(client, FileTypeUtils.getCategoryName(folder), queryString, fileOrder, pageNumber, limit, null, 5) :
                new MultiPageFileInfoTask(client, pageId, pageName, pageNumber, limit, 
                FileFilter.ALL.value, 5, false, fileOrder, PrivacyStatus.NORMAL);
        task.setListener(this);

        executor.execute(task);
        // refresh is called on the calling thread right after queuing, before the task has
        // finished.
        listener.refresh();
    }

    // Keeps only the files whose type matches the type of the reference file item
    private List<app.filelist.FileItem> filterByType(List<app.filelist.FileItem> files) {
        List<app.filelist.FileItem> items = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // isInstance keeps an item whose type is of the reference type's class or a subclass
            // of it. For example, with a reference of class X, an item of type X is kept and one
            // of an unrelated class is dropped.
            if (fileItem.type.getClass().isInstance(files.get(i).type)) {
                items.add(files.get(i));
            }
        }

        Logger.log("preparePreviewData after filter: " + items);
        return items;
    }

    @Override
    public FileListResult getResult() {
        FileListResult result = task.getResult();

        if (result != null) {
            // Only the items are filtered; hasMore and allCount come from the unfiltered result,
            // so allCount can exceed the number of items returned.
            return new FileListResult(filterByType(result.items), result.hasMore, result.allCount, result.complete);
        }

        return null;
    }
}
