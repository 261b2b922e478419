/*
 * Fetches one page of a cloud folder's children and converts it into FileItem objects, as a
 * single-step task. doStep hands out ChildrenRequestState first and runs fetchChildren when that
 * step comes back. fetchChildren requests the page, renames root-folder records, passes pages of
 * category ALL through IndexCache and stores the result. Failures are routed by type: error code
 * 11006 under ALL is retried after a delay, a network failure under ALL falls back to the cached
 * page, and every other failure is rethrown as a BaseTask exception.
 */
package app.filetask;

import android.content.Context;
import android.os.SystemClock;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.cloud.file.TaskListResult;
import app.error.ErrorResult;
import app.error.WrappedException;
import exception.FolderException;
import app.file.FileTypeUtils;
import app.filelist.FileItem;
import app.filelist.PrivacyStatus;
import app.filelist2.FileListLoader.FileFilter;
import app.index.IndexCache;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.StopWatch;
import util.error.SpecificException;

public class ChildrenFileInfoTask extends ValueTask<FileListResult> {
    private final String dirPath;
    private final int pageNumber;
    private final String category;
    private final String parentPath;
    private final int pageSize;
    private final SortType sortOrder;
    private final int limit;
    private final NetworkChecker networkChecker;
    private final Context context;
    private final PrivacyStatus filter;
    private FileListResult result;
    private StopWatch stopwatch = new StopWatch();
    private int retryCount;
    /**
     * Delays in milliseconds before each retry of a code 11006 failure; the array length caps
     * retries at three.
     */
    private static final int[] RETRY_DELAYS_MS = {100, 500, 1000};
    /**
     * Set once the index cache has been written or read, and passed into the result so callers can
     * tell the list went through IndexCache.
     */
    private boolean indexCacheUsed;

    public ChildrenFileInfoTask(BaseTask.TaskParams params, String dirPath, String parentPath, int pageNumber, String category,
                                int pageSize, int limit, SortType sortType, PrivacyStatus filter) {
        super(params);
        this.dirPath = dirPath;
        this.parentPath = parentPath;
        this.pageNumber = pageNumber;
        this.category = category;
        this.pageSize = pageSize;
        this.sortOrder = sortType;
        this.limit = limit;
        this.filter = filter;
        this.context = params.context;
        this.networkChecker = NetworkChecker.create(context);
    }

    private void applyPrivateFolderName(RecordPage recordPage) {
        if (recordPage != null && recordPage.records != null) {
            List<CloudFileMeta> records = recordPage.records;
            for (CloudFileMeta record : records) {
                // Records that FileTypeUtils identifies as the root folder node get the localized
                // private folder name, and the record is changed in place.
                if (FileTypeUtils.isRootFolderNode(record)) {
                    record.setName(context.getString(R.string.private_folder_name));
                }
            }
        }
    }

    private RecordPage requestChildrenInfo() throws FolderException, InterruptedException, NetworkChecker.NetworkException {
        RecordPage recordPage = FileApi.getChildrenFileInfo(networkChecker, dirPath, parentPath, pageNumber, pageSize, category, sortOrder.key, filter.value);
        applyPrivateFolderName(recordPage);
        return recordPage;
    }

    private void handleCacheMiss(NetworkChecker.NetworkException e) throws BaseTask.NetworkException {
        // Only category ALL has cached index pages. Any other category rethrows the original
        // network exception.
        if (FileFilter.ALL.value.equals(category)) {
            RecordPage recordPage = null;
            try {
                recordPage = IndexCache.load(dirPath, category);
                indexCacheUsed = true;
            } catch (SpecificException e1) {
                Logger.error(e1);
                BaseTask.throwAsNetworkException(e);
            }
            // A cached page is used only if one exists and it was stored with the same sort key as
            // this request, so a list cached in name order is not shown under a size sort.
            // Otherwise the original network exception is raised.
            if (recordPage == null || !recordPage.order.equals(sortOrder.key)) {
                BaseTask.throwAsNetworkException(e);
            }
            storeResult(recordPage);
        } else {
            BaseTask.throwAsNetworkException(e);
        }
    }

    private void handleRequestError(FolderException e) throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        // Retries run only for category ALL and an ErrorResult with code 11006. retryCount is
        // never reset, so the task makes at most three retries in total. Failures at counts 0, 1
        // and 2 wait 100, 500 and 1000 ms and call fetchChildren again, and a fourth failure is
        // rethrown.
        if (FileFilter.ALL.value.equals(category) && e instanceof ErrorResult && ((ErrorResult) e).code == 11006) {
            Logger.error("get index cache error, retry: " + retryCount);
            if (retryCount < RETRY_DELAYS_MS.length) {
                SystemClock.sleep(RETRY_DELAYS_MS[retryCount]);
                retryCount++;
                fetchChildren();
            } else {
                BaseTask.throwAsNetworkException(e);
            }
        } else {
            BaseTask.throwAsNetworkException(e);
        }
    }

    private void storeResult(RecordPage recordPage) {
        // hasMore, allCount and the page number come from the record page, whether it came from
        // the network or from the cache.
        TaskListResult listResult = new TaskListResult(recordPage.hasMore, recordPage.records, recordPage.pageNumber, recordPage.allCount, recordPage.order, TaskListResult.DataSource2.NETWORK);
        result = new FileListResult(convertToFileInfos(listResult), listResult.hasMore, listResult.allCount, indexCacheUsed);
    }

    private List<FileItem> convertToFileInfos(TaskListResult second) {
        List<FileItem> fileInfos = new ArrayList<>();
        if (second != null && second.records != null) {
            for (CloudFileMeta node : second.records) {
                // Each node's category comes from its type and the extension of its name. The path
                // slot is null and the flag after the cover URL is false, unlike locally scanned
                // items.
                fileInfos.add(new FileItem(FileTypeUtils.createFileCategory(node.type, FileTypeUtils.getFileExtension(node.getName())),
                        node.id, node.parentId, node.getName(),
                        node.size, node.createTime, node.modifyTime,
                        node.localCreateTime, node.localModifyTime, null,
                        node.getCoverUrl(), false, node.sha1, node.isPrivacy()));
            }
        }
        return fileInfos;
    }

    private void fetchChildren() throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (NetworkChecker.NetworkException) null;
            }
            stopwatch.reset();
            RecordPage recordPage = requestChildrenInfo();
            if (FileFilter.ALL.value.equals(category)) {
                // The stored result uses the page that IndexCache.cache returns, not the page that
                // was fetched.
                recordPage = IndexCache.cache(dirPath, category, recordPage);
                indexCacheUsed = true;
            }
            storeResult(recordPage);
            stopwatch.logSection("ChildrenFileInfoTask request time");

        } catch (InterruptedException e) {
            Logger.error(e);
            BaseTask.throwAsInterrupted(e);
        } catch (FolderException e) {
            Logger.error(e);
            handleRequestError(e);
        } catch (NetworkChecker.NetworkException e) {
            Logger.error(e);
            handleCacheMiss(e);
        } catch (SpecificException e) {
            Logger.error(e);
            BaseTask.throwAsNetworkException(e);
        }
    }

    @Override
    protected BaseTask.TaskStep doStep(BaseTask.TaskStep lastStep) throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        // The step is compared by identity against the single INSTANCE. Null starts the task, the
        // returned step runs the fetch, and any other step is rejected.
        if (lastStep == null) {
            return ChildrenRequestState.INSTANCE;
        } else if (ChildrenRequestState.INSTANCE == lastStep) {
            fetchChildren();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    @Override
    public FileListResult getResult() {
        return result;
    }

    private static class ChildrenRequestState extends BaseTask.TaskStep {
        private static final ChildrenRequestState INSTANCE = new ChildrenRequestState("REQUEST_CHILDREN_FILE_INFO");

        private ChildrenRequestState(String name) {
            super(name);
        }
    }
}
