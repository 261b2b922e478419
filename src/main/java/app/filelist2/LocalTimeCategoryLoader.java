/*
 * Supplies local file category queries sorted by local time to BaseLoadMoreLoader, in pages of
 * 200. createRequest always reads the last page info, whatever page id it is given, and no failure
 * is ever mapped to a reason.
 */
package app.filelist2;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.file.LocalFileQueryTask;
import app.filelist.FileException;
import app.filelist.PageState;
import app.util.Preconditions;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;

public class LocalTimeCategoryLoader extends BaseLoadMoreLoader {
    private SortType sortType;
    private int pageSize;
    private BaseTask.TaskParams taskContext;
    private FileException fileCategory;

    /**
     * The account is passed through without a null check, unlike the context and the category.
     */
    public LocalTimeCategoryLoader(Context context, FileException fileCategory, Account account) {
        this.sortType = SortType.LOCAL_TIME;
        this.pageSize = 200;
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileCategory, "fileCategory is null");
        this.taskContext = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());
        this.fileCategory = fileCategory;
    }

    @Override
    ValueTask<FileListResult> createRequest(String pageId) {
        PageState pageState = this.getLastPageInfo();
        Preconditions.checkNotNull(pageState, "current pageInfo is null");
        // A whole-page refresh re-queries everything loaded so far from offset 0; otherwise only
        // the latest page is read. Example: with current page 3, a refresh uses offset 0 and limit
        // 600, and a load-more uses offset 400 and limit 200.
        return this.getState() == State.STATE_WHOLE_PAGE_REFRESH ? new LocalFileQueryTask(this.taskContext, this.fileCategory, this.sortType, 0, this.pageSize * pageState.getCurrentPageNum()) : new LocalFileQueryTask(this.taskContext, this.fileCategory, this.sortType, (pageState.getCurrentPageNum() - 1) * this.pageSize, this.pageSize);
    }

    @Override
    LoadResult.FailureReason mapFailureReason(Throwable throwable) {
        return null;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Affects only requests created after the call.
     */
    public void setFileCategory(FileException fileCategory) {
        this.fileCategory = fileCategory;
    }
}
