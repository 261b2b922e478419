/*
 * Loads a cloud folder's children across one or more pages and converts them into one FileItem
 * list, as a single-step task. With cacheFirst and category ALL it prefers the index cache and
 * refetches page 1 when the cache is thin. Otherwise it requests pages 1 to pageCount in order and
 * stops when a page reports no more data. A network failure under category ALL falls back to
 * whatever page IndexCache holds, and other failures become BaseTask exceptions.
 */
package app.filetask;

import android.content.Context;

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

public class MultiPageFileInfoTask extends ValueTask<FileListResult> {
    private final String dirPath;
    private final int pageCount;
    private final String category;
    private final String parentPath;
    private final int pageSize;
    private final SortType sortOrder;
    private final NetworkChecker networkChecker;
    private final Context context;
    private final PrivacyStatus filter;
    private FileListResult result;
    private StopWatch stopwatch = new StopWatch();
    /**
     * Takes effect only together with category ALL; for other categories, pages are always
     * requested from the network.
     */
    private final boolean cacheFirst;
    private final int listLimit;

    public MultiPageFileInfoTask(BaseTask.TaskParams params, String dirPath, String parentPath, int pageCount, int pageSize, String category, int listLimit, boolean cacheFirst,
                                 SortType sortType, PrivacyStatus filter) {
        super(params);
        this.dirPath = dirPath;
        this.parentPath = parentPath;
        this.pageCount = pageCount;
        this.pageSize = pageSize;
        this.category = category;
        this.sortOrder = sortType;
        this.listLimit = listLimit;
        this.cacheFirst = cacheFirst;
        this.filter = filter;
        this.context = params.context;
        this.networkChecker = NetworkChecker.create(context);
    }

    private RecordPage requestPage(int pageNumber) throws FolderException, InterruptedException, NetworkChecker.NetworkException {
        RecordPage recordPage = FileApi.getChildrenFileInfo(networkChecker, dirPath, parentPath, pageNumber, pageSize, category, sortOrder.key, filter.value);
        applyPrivateFolderName(recordPage);
        return recordPage;
    }

    /**
     * Any non-null cached page is accepted here, whatever sort key it was stored with.
     */
    private void handleCacheMiss(NetworkChecker.NetworkException e) throws BaseTask.NetworkException {
        if (FileFilter.ALL.value.equals(category)) {
            RecordPage recordPage = null;
            try {
                recordPage = IndexCache.load(dirPath, category);
            } catch (SpecificException e1) {
                Logger.error(e1);
                BaseTask.throwAsNetworkException(e);
            }
            if (recordPage == null) {
                BaseTask.throwAsNetworkException(e);
            }
            storeResult(recordPage);
        } else {
            BaseTask.throwAsNetworkException(e);
        }
    }

    private void storeResult(RecordPage operateFirstPage) {
        // The renaming runs again here because pages loaded straight from IndexCache have not
        // passed through requestPage.
        applyPrivateFolderName(operateFirstPage);
        TaskListResult listResult = new TaskListResult(operateFirstPage.hasMore, operateFirstPage.records, operateFirstPage.pageNumber, operateFirstPage.allCount, operateFirstPage.order, TaskListResult.DataSource2.NETWORK);
        // The last flag is always true here, whether or not the data went through the index cache.
        result = new FileListResult(convertToFileInfos(listResult), listResult.hasMore, listResult.allCount, true);
        Logger.info(result.items);
    }

    private List<FileItem> convertToFileInfos(TaskListResult second) {
        List<FileItem> fileInfos = new ArrayList<>();
        if (second != null && second.records != null) {
            for (CloudFileMeta node : second.records) {
                fileInfos.add(new FileItem(FileTypeUtils.createFileCategory(node.type, FileTypeUtils.getFileExtension(node.getName())),
                        node.id, node.parentId, node.getName(),
                        node.size, node.createTime, node.modifyTime,
                        node.localCreateTime, node.localModifyTime, null,
                        node.getCoverUrl(), false, node.sha1, node.isPrivacy()));
            }
        }
        return fileInfos;
    }

    private void applyPrivateFolderName(RecordPage recordPage) {
        if (recordPage != null && recordPage.records != null) {
            List<CloudFileMeta> records = recordPage.records;
            for (CloudFileMeta record : records) {
                if (FileTypeUtils.isRootFolderNode(record)) {
                    record.setName(context.getString(R.string.private_folder_name));
                }
            }
        }
    }

    private void fetchPages() throws BaseTask.NetworkException, BaseTask.InterruptedTaskException {
        RecordPage recordPage = null;
        try {
            if (false) {
                throw (InterruptedException) null;
            }
            if (false) {
                throw (NetworkChecker.NetworkException) null;
            }
            stopwatch.reset();
            // category.equals is called on the field, so category must not be null on either
            // branch.
            if (cacheFirst && category.equals(FileFilter.ALL.value)) {
                recordPage = IndexCache.load(dirPath, category);
                // 索引缓存为空或条目少于 200 时, 重新查询
                if (recordPage == null || recordPage.records.isEmpty() || recordPage.records.size() < 200) {
                    RecordPage operateFirstPage = requestPage(1);
                    // Only page 1 is refetched, and the page that the cache returns replaces the
                    // thin one.
                    recordPage = IndexCache.cache(dirPath, category, operateFirstPage);
                }
            } else {
                // This check runs only on the paging branch, so the cache-first path accepts any
                // pageCount.
                if (pageCount <= 0) {
                    throw new IllegalArgumentException("pageCount must greater than zero");
                }
                for (int index = 0; index < pageCount; index++) {
                    int pageNumber = index + 1;
                    RecordPage nextPage = requestPage(pageNumber);
                    // For ALL, each page is handed to IndexCache.cache and recordPage becomes
                    // whatever it returns, so merging across pages is left to the cache.
                    if (category.equals(FileFilter.ALL.value)) {
                        recordPage = IndexCache.cache(dirPath, category, nextPage);
                    } else {
                        // Other categories are merged here. Records accumulate in request order,
                        // and the new page takes the latest page's metadata with allCount set to
                        // the merged size. Example: with pageCount 3, pages of 50 records and page
                        // 2 reporting hasMore false, the result holds 100 records with allCount
                        // 100, and page 3 is never requested.
                        List<CloudFileMeta> list = new ArrayList<CloudFileMeta>();
                        if (recordPage != null) {
                            list.addAll(recordPage.records);
                        }
                        list.addAll(nextPage.records);
                        recordPage = new RecordPage(nextPage.pageId, nextPage.category,
                                nextPage.time, nextPage.name, list,
                                nextPage.pageNumber, nextPage.hasMore,
                                list.size(), nextPage.order);
                    }
                    // The loop stops before pageCount once the server reports no further page, and
                    // the final page's hasMore is what the result reports.
                    if (!recordPage.hasMore) {
                        break;
                    }
                }
            }
            storeResult(recordPage);
            stopwatch.logSection("FileMultiPageFetchTask request time");

        } catch (InterruptedException e) {
            Logger.error(e);
            BaseTask.throwAsInterrupted(e);
        } catch (FolderException e) {
            // Folder errors are rethrown at once, with no retry.
            Logger.error(e);
            BaseTask.throwAsNetworkException(e);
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
        // Uses the same two-call sequence as the other query tasks: null yields the request step,
        // and that step runs fetchPages and returns null.
        if (lastStep == null) {
            return MultiPageRequestState.INSTANCE;
        } else if (MultiPageRequestState.INSTANCE == lastStep) {
            fetchPages();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    @Override
    public FileListResult getResult() {
        return result;
    }

    private static class MultiPageRequestState extends BaseTask.TaskStep {
        private static final MultiPageRequestState INSTANCE = new MultiPageRequestState("REQUEST_CHILDREN_FILE_INFO");

        private MultiPageRequestState(String name) {
            super(name);
        }
    }
}
