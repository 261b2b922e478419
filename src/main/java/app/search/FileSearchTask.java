/*
 * Runs a keyword search through FileApi.searchCategory as a two-step task and turns the returned
 * records into FileItem entries. doStep answers a null step with START, then on START makes the
 * request and returns null to finish. getResult gives the FileListResult that applyResult stored,
 * or null before a request has succeeded. Interruption and folder or network failures are logged,
 * then handed to BaseTask's converters for the task's own exception types.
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

/**
 * Single-request search in folder for keyword, using sortType's key. pageCount is sent as the page
 * number itself, not as a number of pages. flags is stored but not read.
 */
public class FileSearchTask extends ValueTask<FileListResult> {
    private final String keyword;
    private final String folder;
    private final SortType sortType;
    private final int pageCount;
    private final String sortOrder;
    private final int flags;
    private final int pageSize;
    /**
     * Built once from the task's context and passed to the search request.
     */
    private NetworkChecker networkChecker;
    private FileListResult result;

    /**
     * Reset just before the request, so the logged section covers only the request and the
     * conversion of its results.
     */
    private StopWatch timer = new StopWatch();
    public FileSearchTask(BaseTask.TaskParams params,
                          String keyword,
                          String folder,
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

    /**
     * The single START instance is the only step this task produces; doStep compares it by
     * identity, so the private constructor keeps any other instance from matching.
     */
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
            for (CloudFileMeta file : results.records) {
                FileItem searchFileItem = new FileItem(FileTypeUtils.createFileCategory(file.type, FileTypeUtils.getFileExtension(file.getName())),
                        file.id, file.parentId, file.getName(), file.size, file.createTime, file.modifyTime,
                        file.localCreateTime, file.localModifyTime, null, file.getCoverUrl(), false, file.sha1, file.isFolder());
                searchFileItemList.add(searchFileItem);
            }
        }
        return searchFileItemList;
    }

    private void applyResult(TaskListResult results) {
        List<FileItem> searchFileItemList = toSearchItems(results);
        // The response's hasMore and allCount are passed through unchanged alongside the converted
        // items.
        result = new FileListResult(searchFileItemList, results.hasMore, results.allCount, false);
    }

    private void fetchPage() throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        try {
            timer.reset();
            // sortType must be non-null because its key is read here; pageCount is sent as the
            // page to fetch.
            TaskListResult results = FileApi.searchCategory(networkChecker, keyword, folder, null, null, sortType.key, pageCount, pageSize, sortOrder);
            applyResult(results);
            timer.logSection("FileSearchTask request time");
        } catch (InterruptedException e) {
            // Logged before conversion so the original cause is recorded even if the caller drops
            // it.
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
            fetchPage();
            // Returning null tells the task loop there are no further steps.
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
