/*
 * Fetches one page of files in a category, optionally filtered by a keyword, and converts the
 * records into FileItem objects. doStep works as a two-step machine: null yields START, and START
 * runs fetchFromNetwork and returns null as the next step. The network path searches through
 * FileApi, passes the raw result through CloudFileApi.getFromNetwork and stores a FileListResult.
 * If NetworkChecker reports a failure, the task falls back to the category's cached database page,
 * but only when that page's order matches the requested one. getResult stays null until the fetch
 * has succeeded.
 */
package search;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudFileApi;
import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.cloud.file.TaskListResult;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.filelist.FileItem;
import app.file.FileTypeUtils;
import exception.FolderException;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import util.error.SpecificException;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.Preconditions;
import app.util.StopWatch;

public class CategoryFileTask extends ValueTask<FileListResult> {

    private final String type;
    private final String keyword;
    private final SortType order;
    private final int pageNo;
    private final int limit;
    private final int coverLevel;
    /**
     * Reset before each network fetch and logged only after it succeeds, so it times the network
     * path alone.
     */
    private StopWatch stopwatch = new StopWatch();
    private FileListResult result;
    private NetworkChecker networkChecker;
    /**
     * Set to true once a database read returns and cleared on the network path. setResult copies
     * its current value into the FileListResult.
     */
    private boolean loadedFromDatabase;

    public CategoryFileTask(BaseTask.TaskParams baseContext,
                            String type,
                            SortType order,
                            int pageNo,
                            int limit,
                            String keyword,
                            int coverLevel) {
        super(baseContext);
        Preconditions.checkNotNull(baseContext, "context is null");
        Preconditions.checkNotNull(type, "type is null");
        Preconditions.checkNotNull(order, "order is null");
        Preconditions.checkPositive(pageNo, "pageNo is null");
        Preconditions.checkPositive(limit, "limit is null");
        Preconditions.checkPositive(coverLevel, "coverLevel is null");
        this.type = type;
        this.order = order;
        this.pageNo = pageNo;
        this.limit = limit;
        this.keyword = keyword;
        this.coverLevel = coverLevel;
        networkChecker = NetworkChecker.create(baseContext.context);

    }

    private TaskListResult fetchPage() throws FolderException, InterruptedException, NetworkChecker.NetworkException {
        // order.key is also the value that loadFromDatabase compares against a cached page's
        // order.
        return FileApi.searchCategory(networkChecker, type, null, null, null, order.key, pageNo, limit, keyword);
    }

    /**
     * Returns an empty list when the result or its records are null. Each item's category comes
     * from the record type plus the extension of the record name. The literal null and false
     * arguments are the same for every item.
     */
    private List<FileItem> convertItems(TaskListResult taskResult) {
        List<FileItem> fileItems = new ArrayList<>();
        if (taskResult != null && taskResult.records != null) {
            for (CloudFileMeta record : taskResult.records) {
                fileItems
                    .add(new FileItem(FileTypeUtils.createFileCategory(record.type, FileTypeUtils.getFileExtension(record.getName())), record.id,
                        record.parentId, record.getName(), record.size, record.createTime, record.modifyTime,
                        record.localCreateTime, record.localModifyTime, null, record.getCoverUrl(), false, record.sha1, record.isFolder()));
            }
        }

        return fileItems;
    }

    /**
     * Fallback after a NetworkChecker failure. A database error, a null page, or a page cached
     * under another sort order each passes the original network cause to throwAsNetworkException,
     * so callers see the network failure and not the database one. For example, requesting order A
     * while the cache holds order B fails rather than showing items in the wrong order.
     */
    private void loadFromDatabase(NetworkChecker.NetworkException cause) throws BaseTask.NetworkException {
        RecordPage page = null;
        try {
            page = CloudFileApi.getFromDatabase(type);
            // Must be set before setResult below, which reads it.
            loadedFromDatabase = true;
        } catch (SpecificException e) {
            Logger.logException(e);
            BaseTask.throwAsNetworkException(cause);
        }

        if (page == null || !page.order.equals(this.order.key)) {
            BaseTask.throwAsNetworkException(cause);
        }

        // Keeps the requested pageNo instead of a page number from the cache, and tags the source
        // as DATABASE.
        TaskListResult runTimeResult = new TaskListResult(page.hasMore, page.records, pageNo, page.allCount,
            page.order, TaskListResult.DataSource2.DATABASE);

        this.setResult(runTimeResult);
    }

    private void setResult(TaskListResult taskResult) {
        List<FileItem> runTimeItems = convertItems(taskResult);
        // Reads loadedFromDatabase at call time, so each caller sets that flag before calling this
        // method.
        this.result = new FileListResult(runTimeItems, taskResult.hasMore, taskResult.allCount, loadedFromDatabase);
    }

    private void fetchFromNetwork() throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        try {
            // Keeps the catch clauses below valid for the compiler.
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (NetworkChecker.NetworkException) null;
            }
            // Reset right before the request, so the logged section covers fetchPage,
            // getFromNetwork and the item conversion.
            stopwatch.reset();
            TaskListResult sourceResult = fetchPage();

            // The RecordPage built here supplies the page number, counts and order used below, not
            // the raw search result.
            RecordPage page = CloudFileApi.getFromNetwork(type, sourceResult);

            TaskListResult runTimeResult = new TaskListResult(page.hasMore, page.records, page.pageNumber, page.allCount,
                page.order, TaskListResult.DataSource2.NETWORK);

            // Cleared on the network path, so a network result carries false.
            loadedFromDatabase = false;

            this.setResult(runTimeResult);
            stopwatch.logSection("CategoryFileTask request time");
        } catch (InterruptedException e) {
            Logger.logException(e);
            BaseTask.throwAsInterrupted(e);
        } catch (NetworkChecker.NetworkException e) {
            Logger.logException(e);
            loadFromDatabase(e);
        } catch (FolderException | SpecificException e) {
            Logger.logException(e);
            BaseTask.throwAsNetworkException(e);
        }
    }

    @Override
    protected BaseTask.TaskStep doStep(BaseTask.TaskStep step) throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        // A null step means the task has not started, so it returns START and the next call runs
        // the fetch.
        if (step == null) {
            return StartSignal.START;
        }

        if (StartSignal.START == step) {
            fetchFromNetwork();
            // Returning null after the fetch means there is no further step.
            return null;
        }

        // This task produces no other step object, so any other value is rejected.
        throw new IllegalStateException("should not reach here");
    }

    @Override
    public FileListResult getResult() {
        return result;
    }

    /**
     * Private singleton step that doStep compares by identity.
     */
    private static class StartSignal extends BaseTask.TaskStep {
        private final static StartSignal START = new StartSignal("START_SEARCH_FILE");

        private StartSignal(String name) {
            super(name);
        }
    }
}
