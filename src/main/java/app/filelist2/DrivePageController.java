/*
 * Builds the network task that fetches one page of a drive folder listing or of a keyword search,
 * and turns task failures into page error values. createRequest picks among four task types using
 * two tests: whether a whole-page refresh is in progress, and whether the page id is the literal
 * "search". It reads the page stack and the load state through findPageInfo, getLastPageInfo and
 * getState. The sort order, page size and keyword held here go into the tasks that use them.
 */
package app.filelist2;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.file.FileTypeUtils;
import app.filelist.FileCategory;
import app.filelist.PageState;
import app.filelist.PrivacyStatus;
import app.retry.NetworkChecker;
import app.error.ErrorResult;
import app.search.FileSearchTask;
import app.search.MultiPageSearchTask;
import app.filetask.ChildrenFileInfoTask;
import app.filetask.MultiPageFileInfoTask;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.Preconditions;

public class DrivePageController extends BaseLoadMoreLoader {

    /**
     * Built once from the application context, so the tasks do not hold an activity context; new
     * Handler() binds to the looper of the thread running the constructor.
     */
    private BaseTask.TaskParams client;

    /**
     * Only the search tasks use this, through its FileTypeUtils category name; folder listings
     * ignore it.
     */
    private FileCategory parent;

    /**
     * setKeyword affects only tasks built after the change, not one already created.
     */
    private String keyword;

    private SortType sortOrder = SortType.MODIFY_TIME;

    /**
     * Items requested per page and passed to every task; the whole-refresh position arithmetic
     * below uses a literal 200, not this field.
     */
    private int pageSize = 200;

    public DrivePageController(Context context, FileCategory parent, String keyword, Account account) {
        Preconditions.checkNotNull(context, "context is null");
        client = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());
        this.parent = parent;
        this.keyword = keyword;
    }

    @Override
    @SuppressWarnings("unchecked")
    ValueTask<FileListResult> createRequest(String pageId) {
        ValueTask task;
        // The page id must already be in the stack, since every branch below dereferences
        // pageState without a null check; a search page therefore needs a stack entry with id
        // "search".
        PageState pageState = findPageInfo(pageId);
        if (getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH) {
            if ("search".equals(pageId)) {
                task = new MultiPageSearchTask(client, FileTypeUtils.getCategoryName(parent), keyword,
                        sortOrder, pageState.getCurrentPageNum(), pageSize, null, 3);
            } else {
                // The top page is refetched with its current page number as the count, covering
                // everything loaded for it so far.
                if (pageId.equals(getLastPageInfo().getPageId())) {
                    task = new MultiPageFileInfoTask(client, pageId, pageState.getPageName(),
                            pageState.getCurrentPageNum(), pageSize, FileListLoader.FileFilter.ALL.value, 3, false, sortOrder, PrivacyStatus.NORMAL);
                } else {
                    // reload every page up to the one holding the current position
                    int curPage = (pageState.getPagePosition() + 20) / 200 + 1;
                    // curPage is (pagePosition + 20) / 200 + 1, so position 390 gives 410 / 200 +
                    // 1 = 3; with only 2 pages loaded this cap lowers it to 2, so no page beyond
                    // those already fetched is requested.
                    if (curPage > pageState.getCurrentPageNum()) curPage = pageState.getCurrentPageNum();
                    task = new MultiPageFileInfoTask(client, pageId, pageState.getPageName(),
                            curPage, pageSize, FileListLoader.FileFilter.ALL.value, 3, false, sortOrder, PrivacyStatus.NORMAL);
                }
            }
        } else {
            // Outside a whole-page refresh, one page at the current page number is fetched instead
            // of a multi-page batch.
            if ("search".equals(pageId)) {
                task = new FileSearchTask(client, FileTypeUtils.getCategoryName(parent), keyword,
                        sortOrder, pageState.getCurrentPageNum(), pageSize, null, 3);
            } else {
                // pageState.getPageId() equals pageId here, because findPageInfo matched on it.
                task = new ChildrenFileInfoTask(client, pageState.getPageId(), pageState.getPageName(),
                        pageState.getCurrentPageNum(), FileListLoader.FileFilter.ALL.value, pageSize, 3, sortOrder, PrivacyStatus.NORMAL);
            }
        }
        return task;
    }

    @Override
    LoadResult.FailureReason mapFailureReason(Throwable throwable) {
        // Stays null for any throwable that is neither a NetworkException nor an ErrorResult.
        LoadResult.FailureReason failureReason = null;

        if (throwable instanceof NetworkChecker.NetworkException) {
            failureReason = PageError.NETWORK_NOT_AVAILABLE;
        } else if (throwable instanceof ErrorResult) {
            int code = ((ErrorResult) throwable).code;
            // Only three server codes are mapped; any other ErrorResult code also returns null.
            switch (code) {
                case 11006:
                    failureReason = PageError.GET_INDEX_CACHE_ERROR;
                    break;

                case 10008:
                    failureReason = PageError.PARAM_ERROR;
                    break;

                case 10015:
                    failureReason = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
                    break;
            }
        }

        return failureReason;
    }

    public SortType getSortOrder() {
        return sortOrder;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
