/*
 * Searches for a keyword across several pages and merges their records into one FileItem list.
 * doStep answers a null step with START, then on START fetches the pages and returns null to
 * finish. pageCount here is the number of pages to request, starting at page 1, and the loop stops
 * early once a page reports no more results. getResult gives the merged FileListResult, or null
 * before a fetch has succeeded.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;

import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.StopWatch;
import app.cloud.file.CloudFileMeta;
import app.cloud.file.TaskListResult;
import app.filelist.FileItem;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.file.FileTypeUtils;
import exception.FolderException;
import app.log.Logger;

public class MultiPageSearchTask extends ValueTask<FileListResult> {
    private final String keyword;
    private final String folder;
    private final SortType sortType;
    /**
     * The maximum number of requests; fetchPages rejects zero or less.
     */
    private final int pageCount;
    private final String sortOrder;
    private final int flags;
    private final int pageSize;
    private NetworkChecker networkChecker;
    private FileListResult result;
    /**
     * Reset once before the loop, so the logged time covers all pages together.
     */
    private StopWatch timer = new StopWatch();
    public MultiPageSearchTask(BaseTask.TaskParams params,
                               String keyword, String folder,
                               SortType sortType,
                               int pageCount,
                               int pageSize,
                               String sortOrder,
                               int flags) {
        super(params);
        this.keyword = keyword;
        this.folder = folder;
        this.sortType = sortType;
        this.pageCount = pageCount;
        this.pageSize = pageSize;
        this.sortOrder = sortOrder;
        this.flags = flags;
        this.networkChecker = NetworkChecker.create(params.context);
    }

    private static class StartState extends BaseTask.TaskStep {
        private static final StartState START = new StartState("START_SEARCH_FILE");
        private StartState(String name) {
            super(name);
        }
    }

    /**
     * A null response or a null record list gives an empty list. Each record maps to one FileItem,
     * whose category comes from the record's type and the extension of its name.
     */
    private List<FileItem> toSearchItems(TaskListResult results) {
        List<FileItem> searchFileItemList = new ArrayList<>();
        if (results != null && results.records != null) {
            for (CloudFileMeta fileSearch : results.records) {
                FileItem searchFileItem = new FileItem(FileTypeUtils.createFileCategory(fileSearch.type, FileTypeUtils.getFileExtension(fileSearch.getName())),
                        fileSearch.id, fileSearch.parentId, fileSearch.getName(), fileSearch.size, fileSearch.createTime, fileSearch.modifyTime,
                        fileSearch.localCreateTime, fileSearch.localModifyTime, null, fileSearch.getCoverUrl(), false, fileSearch.sha1, fileSearch.isFolder());
                searchFileItemList.add(searchFileItem);
            }
        }
        return searchFileItemList;
    }

    private void applyResult(TaskListResult results) {
        List<FileItem> searchFileItemList = toSearchItems(results);
        // data comes from fetchPages, so allCount here is the number of merged records.
        result = new FileListResult(searchFileItemList, results.hasMore, results.allCount, false);
    }

    /**
     * For example, with pageCount 3, if page 1 reports hasMore true and page 2 reports false,
     * pages 1 and 2 are requested, page 3 is never requested, and the result holds both pages'
     * records.
     */
    private void fetchPages() throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        timer.reset();
        try {
            // Holds the merged result so far; after a completed loop it is never null, because
            // pageCount is at least one and so one page is always merged.
            TaskListResult data = null;
            if (pageCount <= 0) {
                // Thrown before any request is sent.
                throw new IllegalArgumentException("pageCount must greater than zero");
            }
            // pages are numbered from 1; results of all fetched pages are merged
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                TaskListResult results = FileApi.searchCategory(networkChecker, keyword, folder, null, null, sortType.key, pageIndex + 1, pageSize, sortOrder);
                // The merged list is rebuilt each page by copying the earlier files. For example,
                // pages of 20 and 15 files give a total of 35. allCount is the merged count, not the
                // server's total. hasMore, pageNumber, order and source come from the latest
                // page.
                List<CloudFileMeta> pageResults = new ArrayList<>();
                if (data != null) {
                    pageResults.addAll(data.records);
                }
                // Unlike toSearchItems, this assumes results and its records are non-null.
                pageResults.addAll(results.records);
                data = new TaskListResult(results.hasMore, pageResults, results.pageNumber, pageResults.size(), results.order, results.source);
                // A page with no more results ends the loop before pageCount is reached.
                if (!data.hasMore) {
                    break;
                }
            }
            // Receives the merged records from all fetched pages, with hasMore taken from the last
            // page requested.
            applyResult(data);
            timer.logSection("SearchMultiPageFetchTask request time");
        } catch (InterruptedException e) {
            // Logged before conversion so the original cause is recorded; pages already fetched
            // are discarded and result is left unset.
            Logger.error(e);
            BaseTask.throwAsInterrupted(e);
        } catch (FolderException | NetworkChecker.NetworkException e) {
            Logger.error(e);
            BaseTask.throwAsNetworkException(e);
        }
    }

    @Override
    protected BaseTask.TaskStep doStep(BaseTask.TaskStep currentStep) throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        // A null step marks a task that has not started yet.
        if (currentStep == null) {
            return StartState.START;
        } else if (StartState.START == currentStep) {
            fetchPages();
            return null;
        } else {
            // Any step other than START was not produced by this task.
            throw new IllegalStateException("should not reach here");
        }
    }

    @Override
    public FileListResult getResult() {
        return result;
    }

}
