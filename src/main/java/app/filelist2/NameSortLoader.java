/*
 * Supplies a local folder listing sorted by name to BaseLoadMoreLoader as a single request with no
 * paging. createRequest ignores both the state and the given page id and queries the last page's
 * id in the chosen direction; failures carry no reason.
 */
package app.filelist2;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.file.LocalFileQueryTask2;
import app.util.Preconditions;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;

public class NameSortLoader extends BaseLoadMoreLoader {
    private SortType sortType;
    private boolean ascending;
    private BaseTask.TaskParams taskContext;

    /**
     * The sort direction is fixed at construction and has no setter.
     */
    public NameSortLoader(Context context, boolean ascending, Account account) {
        this.sortType = SortType.NAME;
        Preconditions.checkNotNull(context, "context is null");
        this.taskContext = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());
        this.ascending = ascending;
    }

    @Override
    ValueTask<FileListResult> createRequest(String pageId) {
        return new LocalFileQueryTask2(this.taskContext, this.getLastPageInfo().getPageId(), this.sortType, this.ascending);
    }

    @Override
    LoadResult.FailureReason mapFailureReason(Throwable throwable) {
        return null;
    }

    /**
     * Takes effect on the next request created.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }
}
