/*
 * Loads a list of pages one after another on a background thread and stores each result in the
 * matching page state. requestPages stores the ids and resets the index to -1. loadNextPage then
 * advances, skips ids that have no page state, and hands a task built by the subclass's
 * createRequest to the executor. Each task reports back through onStateChanged: on success it
 * merges the data and moves to the next page, and on failure it records a mapped reason. Running
 * past the last id counts as success. Each outcome ends in finishLoading, and getLoadResult
 * exposes the last one.
 */
package app.filelist2;

import app.filelist.PageState;
import app.util.Preconditions;
import app.log.Logger;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.StopInfos;
import app.transfer4.ValueTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BaseLoadMoreLoader extends PageController implements BaseTask.TaskListener {
    /**
     * A single worker thread, and a page is only submitted after the previous task has finished,
     * so pages load strictly in order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Tasks submitted and not yet done; cancelLoad detaches and cancels whatever is here.
     */
    private Set<BaseTask> runningTasks = new HashSet<>();
    /**
     * Index into pageIds of the page being loaded; it is -1 before the first advance.
     */
    private int pageIndex;
    private String[] pageIds;
    private String currentPageId;
    private LoadResult loadResult;

    private void handleLoadCanceled() {
        Logger.debug("onLoadDataCanceled");
        // Only a canceled load-more calls prevPage on the last page info; other states leave the
        // page info untouched.
        if (this.getState() == State.STATE_PULL_LOAD_MORE) {
            this.getLastPageInfo().prevPage();
        }
        this.loadResult = LoadResult.canceled();
        this.finishLoading();
    }

    private void handleLoadFailed(BaseTask task) {
        Logger.debug("onLoadDataFailed");
        // The task's stop cause is turned into a subclass-specific reason, which may be null.
        this.loadResult = LoadResult.failed(this.mapFailureReason(StopInfos.getStopCause(task.getStopInfo())));
        this.finishLoading();
    }

    private void handleLoadSuccess() {
        Logger.debug("onLoadDataSuccess");
        this.loadResult = LoadResult.success();
        this.finishLoading();
    }

    /**
     * Recursion skips ids that have no page state, and running past the end means every page was
     * handled. Example: with ids {a, b} and no state for a, index 0 skips to 1 and b is requested;
     * after b succeeds, index 2 reaches handleLoadSuccess.
     */
    private void loadNextPage() {
        ++this.pageIndex;
        Logger.debug("startLoadNextPage: " + this.pageIndex);
        if (this.pageIndex < this.pageIds.length) {
            PageState pageState = this.findPageInfo(this.pageIds[this.pageIndex]);
            Logger.debug("mCurrentLoadDataPageIndex: " + this.pageIndex + ", mCurrentLoadDataPageId: " + this.pageIds[this.pageIndex] + ", getPageByPageId: " + pageState);
            if (pageState == null) {
                this.loadNextPage();
            } else {
                // currentPageId is set here so that updateCacheData writes the result into the
                // page this task fetched.
                final BaseTask dataRequest = this.createRequest(this.currentPageId = this.pageIds[this.pageIndex]);
                dataRequest.setListener(this);
                this.runningTasks.add(dataRequest);
                this.executor.execute(dataRequest);
            }
        } else {
            this.handleLoadSuccess();
        }

    }

    private void updateCacheData(BaseTask baseTask) {
        // The cast holds because every task run here comes from createRequest, which returns a
        // ValueTask of FileListResult.
        FileListResult result = ((ValueTask<FileListResult>) baseTask).getResult();
        Logger.debug("updateCacheData: " + result);
        PageState pageState = this.findPageInfo(this.currentPageId);
        // A null result, or a page removed in the meantime, is only logged; onStateChanged still
        // goes on to the next page.
        if (result != null && pageState != null) {
            // A load-more result is appended unless it already holds the full list.
            if (this.getState() == State.STATE_PULL_LOAD_MORE && !result.complete) {
                pageState.appendData(result.items);
            } else {
                pageState.replaceData(result.items);
            }

            pageState.setHasMore(result.hasMore);
            pageState.setAllCount(result.allCount);
        } else {
            Logger.warn("requestResult or pageInfo is null: " + this.currentPageId);
        }
    }

    public LoadResult getLoadResult() {
        return this.loadResult;
    }

    /**
     * Builds the task for one page id; the subclasses choose the query from getState and the page
     * info.
     */
    abstract ValueTask<FileListResult> createRequest(String pageId);

    /**
     * Returns null when the cause has no specific reason.
     */
    abstract LoadResult.FailureReason mapFailureReason(Throwable cause);

    @Override
    public void onStepChanged(BaseTask baseTask) {
    }

    @Override
    public void onStateChanged(BaseTask baseTask) {
        Logger.debug(baseTask.getState());
        // Only the final state is acted on, and the listener is detached first so a finished task
        // cannot call back again.
        if (BaseTask.TaskState.STATE_DONE == baseTask.getState()) {
            baseTask.setListener(null);
            if (baseTask.isSucceeded()) {
                this.updateCacheData(baseTask);
                this.loadNextPage();
            } else {
                this.handleLoadFailed(baseTask);
            }

            // The task is removed after the next one has been queued, so for a moment the set
            // holds both.
            this.runningTasks.remove(baseTask);
        }

    }

    @Override
    void requestPages(String... pageIds) {
        // A null array throws; an empty array finishes at once with success.
        Preconditions.checkNotNull(pageIds, "pageId is null");
        Logger.debug("CurrentPageId = " + this.getLastPageInfo().getPageId() + ", currentPageState: " + this.getState() + ", load data PageIds = " + Arrays.toString(pageIds));
        this.pageIds = pageIds;
        // Starts at -1 because loadNextPage increments before it reads the index.
        this.pageIndex = -1;
        this.loadNextPage();
    }

    public void cancelLoad() {
        // Listeners are cleared before cancel so that a canceled task cannot report back through
        // onStateChanged.
        for (BaseTask task : this.runningTasks) {
            task.setListener(null);
            task.cancel();
        }
        this.runningTasks.clear();
        this.handleLoadCanceled();
    }
}
