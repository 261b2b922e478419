/*
 * Supplies cloud queries for one file category, sorted by modification time, to BaseLoadMoreLoader
 * in pages of 200. createRequest converts the file type into category and document type names. It
 * picks a multi-page fetch for a whole-page refresh and a single-page fetch otherwise. Network
 * failures and known error codes map to PageError values.
 */
package app.filelist2;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.file.FileTypeUtils;
import app.filelist.FileException;
import app.retry.NetworkChecker;
import app.util.Preconditions;
import search.CategoryFileTask;
import search.CategoryMultiPageFetchTask;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;

public class ModifyTimeCategoryLoader extends BaseLoadMoreLoader {
    private SortType sortType;
    private int pageSize;
    private final BaseTask.TaskParams taskContext;
    private FileException fileType;

    public ModifyTimeCategoryLoader(Context context, FileException fileType, Account account) {
        this.sortType = SortType.MODIFY_TIME;
        this.pageSize = 200;
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(fileType, "fileType is null");
        this.taskContext = new BaseTask.TaskParams(context.getApplicationContext(), account, new Handler());
        this.fileType = fileType;
    }

    @Override
    ValueTask<FileListResult> createRequest(String pageId) {
        // Both branches ignore pageId and read the last page info; the same current page number
        // goes to the multi-page task on refresh and to the single-page task otherwise.
        return this.getState() == State.STATE_WHOLE_PAGE_REFRESH ? new CategoryMultiPageFetchTask(this.taskContext, FileTypeUtils.getCategoryName(this.fileType), this.sortType, this.getLastPageInfo().getCurrentPageNum(), this.pageSize, FileTypeUtils.getDocTypeName(this.fileType), 3, false) : new CategoryFileTask(this.taskContext, FileTypeUtils.getCategoryName(this.fileType), this.sortType, this.getLastPageInfo().getCurrentPageNum(), this.pageSize, FileTypeUtils.getDocTypeName(this.fileType), 3);
    }

    /**
     * Maps 11006, 10008 and 10015 only; every other code and every other throwable gives null.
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
            } else {
                return errorCode == 10015 ? PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS : null;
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
     * Takes effect on the next request created.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * Takes effect on the next request created; the category and document type names are derived
     * from it at that point.
     */
    public void setFileType(FileException fileType) {
        this.fileType = fileType;
    }
}
