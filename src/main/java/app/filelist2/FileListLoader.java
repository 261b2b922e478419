/*
 * Supplies cloud folder page requests to BaseLoadMoreLoader and, separately, queries the privacy
 * folder on its own single-thread executor. createRequest uses a multi-page fetch for a whole-page
 * refresh and a single-page children fetch otherwise. Every request uses the sort type, the page
 * size of 200 and the file filter held here. mapFailureReason turns network errors and known
 * ErrorResult codes into PageError values. queryPrivacyFolder runs one query at a time and stores
 * the first folder found and the outcome before calling the listener; cancelLoad stops both the
 * page load and any privacy query.
 */
package app.filelist2;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.miui.newmidrive.R;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.PrivacyStatus;
import app.filetask.ChildrenFileInfoTask;
import app.filetask.MultiPageFileInfoTask;
import app.retry.NetworkChecker;
import app.util.Preconditions;
import app.log.Logger;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.StopInfos;
import app.transfer4.ValueTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileListLoader extends BaseLoadMoreLoader {
    /**
     * Defaults to modification time; setSortType only affects requests created afterwards.
     */
    private SortType sortType;
    private int pageSize;
    private FileFilter fileFilter;
    /**
     * Kept apart from the page executor, so a privacy query does not queue behind page loads.
     */
    private final Executor privacyExecutor;
    private BaseTask.TaskParams taskContext;
    /**
     * Non-null only while a privacy query is running, and it also serves as the guard against
     * starting a second query.
     */
    private ChildrenFileInfoTask privacyTask;
    private FileItem privacyFolder;
    private LoadResult privacyResult;

    public FileListLoader(Context context, Account account) {
        this(context, FileFilter.ALL, account);
    }

    public FileListLoader(Context context, FileFilter fileFilter, Account account) {
        this.sortType = SortType.MODIFY_TIME;
        this.pageSize = 200;
        this.privacyExecutor = Executors.newSingleThreadExecutor();
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileFilter, "fileFilter is null");
        Preconditions.checkNotNull(account, "account is null");
        // The application context is kept rather than the caller's; the no-argument Handler binds
        // to the calling thread's looper, so construction needs a thread that has one.
        this.taskContext = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());
        this.fileFilter = fileFilter;
    }

    @Override
    ValueTask<FileListResult> createRequest(String pageId) {
        PageController.State state = this.getState();
        PageState pageState = this.findPageInfo(pageId);
        ValueTask<FileListResult> result;
        if (state == State.STATE_WHOLE_PAGE_REFRESH) {
            // For the last (current) page, every page loaded so far is fetched again.
            if (pageId.equals(this.getLastPageInfo().getPageId())) {
                result = new MultiPageFileInfoTask(this.taskContext, pageId, pageState.getPageName(), pageState.getCurrentPageNum(), this.pageSize, this.fileFilter.value, 3, false, this.sortType, pageState.getPrivacyStatus());
            } else {
                // Pages needed to reach the stored position, capped at the loaded page count.
                int expectedPages = (pageState.getPagePosition() + 20) / this.pageSize + 1;
                // Example: position 390 with page size 200 gives (390 + 20) / 200 + 1 = 3 pages,
                // which is cut to 2 if only 2 pages have been loaded.
                if (expectedPages > pageState.getCurrentPageNum()) {
                    expectedPages = pageState.getCurrentPageNum();
                }

                result = new MultiPageFileInfoTask(this.taskContext, pageId, pageState.getPageName(), expectedPages, this.pageSize, this.fileFilter.value, 3, false, this.sortType, pageState.getPrivacyStatus());
            }
        } else {
            // Outside a whole-page refresh a single page is fetched, numbered by the page state's
            // current page number.
            result = new ChildrenFileInfoTask(this.taskContext, pageState.getPageId(), pageState.getPageName(), pageState.getCurrentPageNum(), this.fileFilter.value, this.pageSize, 3, this.sortType, pageState.getPrivacyStatus());
        }

        return result;
    }

    /**
     * Codes without a mapping, and any other throwable, give null.
     */
    @Override
    LoadResult.FailureReason mapFailureReason(Throwable throwable) {
        if (throwable instanceof NetworkChecker.NetworkException) {
            return PageError.NETWORK_NOT_AVAILABLE;
        } else if (throwable instanceof ErrorResult) {
            int errorCode = ((ErrorResult) throwable).code;
            if (errorCode == 11006) {
                return PageError.GET_INDEX_CACHE_ERROR;
            } else if (errorCode == 10008) {
                return PageError.PARAM_ERROR;
            } else if (errorCode == 10015) {
                return PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            } else {
                // 10014 is mapped here as well, unlike in ModifyTimeCategoryLoader.
                return errorCode == 10014 ? PageError.NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS : null;
            }
        } else {
            return null;
        }
    }

    public SortType getSortType() {
        return this.sortType;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Fetches the first page of folders under id "0" with privacy status and keeps the first item
     * as the privacy folder. A call made while a query is running is ignored with a warning, and
     * that call's listener is never notified.
     */
    public void queryPrivacyFolder(final PrivacyFolderListener listener) {
        Preconditions.checkNotNull(listener, "OnQueryPrivacyFolderListener is not null");
        if (this.privacyTask != null) {
            Logger.warn("privacy task has running, return ");
        } else {
            this.privacyTask = new ChildrenFileInfoTask(this.taskContext, "0", this.taskContext.context.getString(R.string.private_folder_name), 1, FileFilter.FOLDER.value, this.pageSize, 3, this.sortType, PrivacyStatus.PRIVACY);
            this.privacyTask.setListener(new BaseTask.TaskListener() {
                @Override
                public void onStepChanged(BaseTask baseTask) {
                }

                @Override
                public void onStateChanged(BaseTask baseTask) {
                    if (BaseTask.TaskState.STATE_DONE == baseTask.getState()) {
                        FileListLoader.this.privacyTask.setListener(null);
                        if (FileListLoader.this.privacyTask.isSucceeded()) {
                            FileListResult result = FileListLoader.this.privacyTask.getResult();
                            // A missing or empty list leaves any earlier privacyFolder in place,
                            // but the query still counts as a success.
                            if (result != null && result.items != null && !result.items.isEmpty()) {
                                FileListLoader.this.privacyFolder = result.items.get(0);
                            }

                            FileListLoader.this.privacyResult = LoadResult.success();
                        } else {
                            BaseTask.StopInfo stopInfo = baseTask.getStopInfo();
                            LoadResult.FailureReason reason = FileListLoader.this.mapFailureReason(StopInfos.getStopCause(stopInfo));
                            FileListLoader.this.privacyResult = LoadResult.failed(reason);
                        }

                        // Cleared before the listener runs, so onFinished can start a new query.
                        FileListLoader.this.privacyTask = null;
                        listener.onFinished();
                    }

                }
            });
            this.privacyExecutor.execute(this.privacyTask);
        }
    }

    public LoadResult getPrivacyResult() {
        return this.privacyResult;
    }

    public FileItem getPrivacyFolder() {
        return this.privacyFolder;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
        BaseTask task = this.privacyTask;
        // A task that is already canceled keeps whatever privacyResult was recorded before.
        if (task != null && !task.isCancelled()) {
            task.setListener(null);
            task.cancel();
            this.privacyResult = LoadResult.canceled();
        }

        // Cleared in every case, so the next queryPrivacyFolder call can start.
        this.privacyTask = null;
    }

    public interface PrivacyFolderListener {
        void onFinished();
    }

    /**
     * Each constant's value is the filter string handed to the file tasks.
     */
    public enum FileFilter {
        ALL(""),
        FOLDER("folder");

        public String value;

        FileFilter(String value) {
            this.value = value;
        }
    }
}
