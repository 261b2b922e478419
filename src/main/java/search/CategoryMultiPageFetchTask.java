/*
 * Loads a category's files into one FileListResult, either by walking several network pages or
 * from the local database with a network top-up. With useDatabase false, it requests pages 1 to
 * pageCount in order and stops early once a page reports no more data. The TaskListResult built
 * from the last fetched page is what setResult receives. With useDatabase true, it reads the
 * cached page and replaces it with network page 1 when the cache is missing or has fewer than 200
 * records. A NetworkChecker failure on either path falls back to the cached page. doStep drives
 * this in the same two-step START sequence as CategoryFileTask.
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
import app.util.StopWatch;

public class CategoryMultiPageFetchTask extends ValueTask<FileListResult> {

    private final String type;
    private final String keyword;
    private final SortType order;
    /**
     * With useDatabase false, this is the number of pages to request starting at page 1, and it
     * must be positive. Database results also record it as their page number.
     */
    private final int pageCount;
    private final int limit;
    private final int coverLevel;
    private final boolean useDatabase;
    private StopWatch stopwatch = new StopWatch();
    private FileListResult result;
    private NetworkChecker networkChecker;

    public CategoryMultiPageFetchTask(BaseTask.TaskParams baseContext,
                                      String type,
                                      SortType order,
                                      int pageCount,
                                      int limit,
                                      String keyword,
                                      int coverLevelm,
                                      boolean useDatabase) {
        // Unlike CategoryFileTask, the constructor validates nothing. pageCount is checked only on
        // the network-only path.
        super(baseContext);
        this.type = type;
        this.order = order;
        this.pageCount = pageCount;
        this.limit = limit;
        this.keyword = keyword;
        this.coverLevel = coverLevelm;
        networkChecker = NetworkChecker.create(baseContext.context);
        this.useDatabase = useDatabase;
    }

    /**
     * pageNumber is 1-based, because the loop passes pageNumber + 1.
     */
    private TaskListResult fetchPage(int pageNumber) throws FolderException, InterruptedException, NetworkChecker.NetworkException {
        return FileApi.searchCategory(networkChecker, type, null, null, null, order.key, pageNumber, limit, keyword);
    }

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
     * Fallback after a NetworkChecker failure. A database error or a null page passes the original
     * network cause to throwAsNetworkException. Unlike CategoryFileTask, the cached page's order
     * is not compared with the requested one.
     */
    private void loadFromDatabase(NetworkChecker.NetworkException cause) throws BaseTask.NetworkException {
        RecordPage page = null;
        try {
            page = CloudFileApi.getFromDatabase(type);
        } catch (SpecificException e) {
            Logger.logException(e);
            BaseTask.throwAsNetworkException(cause);
        }

        if (page == null) {
            BaseTask.throwAsNetworkException(cause);
        }

        // pageCount is recorded as the page number, for example 3 for a three-page request.
        TaskListResult runTimeResult = new TaskListResult(page.hasMore, page.records, pageCount, page.allCount,
            page.order, TaskListResult.DataSource2.DATABASE);

        this.setResult(runTimeResult);
    }

    private void setResult(TaskListResult taskResult) {
        List<FileItem> runTimeItems = convertItems(taskResult);
        this.result = new FileListResult(runTimeItems, taskResult.hasMore, taskResult.allCount, true);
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
            // Reset before either path runs, so the logged section times the whole load, including
            // any top-up.
            stopwatch.reset();
            TaskListResult runTimeResult = null;
            if (!useDatabase) {
                // This check sits inside the try, but no catch clause below handles
                // IllegalArgumentException, so it propagates out of the method.
                if (pageCount <= 0) {
                    throw new IllegalArgumentException("pageCount must greater than zero");
                }
                // With pageCount 3, this fetches pages 1, 2 and 3. If page 2 reports hasMore
                // false, the loop stops and page 3 is never requested.
                for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
                    TaskListResult sourceResult = fetchPage(pageNumber + 1);

                    RecordPage page = CloudFileApi.getFromNetwork(type, sourceResult);

                    // The order comes from the raw sourceResult here, while the database top-up
                    // below takes it from page.order.
                    runTimeResult = new TaskListResult(page.hasMore, page.records, page.pageNumber, page.allCount,
                        sourceResult.order, TaskListResult.DataSource2.NETWORK);

                    if (runTimeResult.hasMore == false) {
                        break;
                    }
                }
            } else {
                // A SpecificException from this read skips the top-up and fails the task through
                // the last catch clause.
                RecordPage recordPage = CloudFileApi.getFromDatabase(type);
                if (recordPage != null) {
                    runTimeResult = new TaskListResult(recordPage.hasMore, recordPage.records, pageCount,
                        recordPage.allCount, recordPage.order, TaskListResult.DataSource2.DATABASE);
                }
                // Network page 1 replaces the cache when the cache is absent or too small. For
                // example, 150 cached records trigger the fetch, while 200 or more keep the cached
                // page.
                if(runTimeResult == null || runTimeResult.records.isEmpty() || runTimeResult.records.size() < 200) {
                    TaskListResult sourceResult = fetchPage(1);
                    RecordPage page = CloudFileApi.getFromNetwork(type, sourceResult);

                    runTimeResult = new TaskListResult(page.hasMore, page.records, page.pageNumber, page.allCount,
                        page.order, TaskListResult.DataSource2.NETWORK);
                }
            }

            // runTimeResult is non-null here. On the network path, pageCount > 0 guarantees at
            // least one loop pass, and on the database path a null result always triggers the
            // fetch.
            this.setResult(runTimeResult);
            stopwatch.logSection("CategoryMultiPageFetchTask request time");
        } catch (InterruptedException e) {
            Logger.logException(e);
            BaseTask.throwAsInterrupted(e);
        } catch (NetworkChecker.NetworkException e) {
            // Covers network failures on both paths, including the top-up after a successful
            // database read.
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
        // the load.
        if (step == null) {
            return StartSignal.START;
        }

        if (StartSignal.START == step) {
            fetchFromNetwork();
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
