/*
 * Builds a preview list from local download records instead of the network. In the background, an
 * AsyncTask queries up to limit download jobs and sorts them with SessionJobComparator. Then, on
 * the main thread, it converts them to FileTask objects and keeps those matching the reference
 * item's type. It stores them as the result before reporting success. The callback is null-checked
 * because cancel clears it.
 */
package app.filelist3;

import android.os.AsyncTask;

import app.cloud.file.SessionJobInfo;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filelist2.LoadResult;
import app.filelist2.PageLoadCallback;
import app.transfer4.FileListResult;
import app.util.Preconditions;
import app.util.TaskUtils;
import app.log.Logger;
import transfer.store.TransferJobManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从本地下载记录中获取并排序
 */
public class PreviewTask implements Task<FileListResult> {
    private SortTask sortTask;
    private FileItem fileItem;
    private FileListResult result;
    private PageLoadCallback listener;

    public PreviewTask(FileItem fileItem, int limit, PageLoadCallback listener) {
        Preconditions.checkNotNull(fileItem, "fileItem is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(listener, "listener is null");

        this.fileItem = fileItem;
        // The AsyncTask is created once here, and an AsyncTask can be executed only a single time,
        // so start works once per instance.
        sortTask = new SortTask(limit);
        this.listener = listener;
    }

    @Override
    public void cancel() {
        final AsyncTask task = this.sortTask;
        if (task != null) {
            if (!task.isCancelled()) {
                // cancel(true) may interrupt the background query, and a cancelled AsyncTask skips
                // onPostExecute, so the result stays null.
                task.cancel(true);
            }
        }
        this.listener = null;
        this.sortTask = null;
    }

    @Override
    public void start() {
        sortTask.execute();
        if (this.listener != null) {
            this.listener.refresh();
        }

    }

    @Override
    public FileListResult getResult() {
        return result;
    }

    //////////
    // 本地获取并排序已下载文件数据的任务
    //////////
    private class SortTask extends AsyncTask<Void, Void, Void> {

        private final int limit;
        private List<SessionJobInfo> sessionJobInfos;

        public SortTask(int limit) {
            this.limit = limit;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (isCancelled()) return null;

            sessionJobInfos = TransferJobManager.createJobStore(FileTask.TaskType.DOWNLOAD).queryJobs(limit);
            // Sorting happens in place on the list returned by queryJobs, so that list must be
            // modifiable.
            Collections.sort(sessionJobInfos, new SessionJobInfo.SessionJobComparator());
            return null;
        }

        /** 过滤本地下载记录中不同类型的文件 */
        private void filterByType(List<FileTask> fileTasks) {

            List<FileItem> localFileItems = new ArrayList<>();

            /** 逐个加入到文件数据中 */
            for (int i = 0; i < fileTasks.size(); i++) {
                FileTask task = fileTasks.get(i);
                // Only tasks whose failure value is an instance of the reference type's class are
                // kept, and that failure value becomes the new item's type.
                if (fileItem.type.getClass().isInstance(fileTasks.get(i).failure)) {
                    FileItem item = new FileItem(task.failure, task.fileHash, null, task.localPath, task.totalBytes,
                            task.transferredBytes, task.transferredBytes, task.transferredBytes, task.transferredBytes, task.fileName, task.tag, true, null, false);

                    Logger.debug(item);
                    localFileItems.add(item);
                }
            }
            // The result is final: hasMore is false, allCount is 0 and complete is true, and it
            // replaces any earlier result.
            result = new FileListResult(localFileItems, false, 0, true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            filterByType(TaskUtils.toSessionJobs(FileTask.TaskType.DOWNLOAD, sessionJobInfos));

            if (listener != null) {
                listener.onLoadResult(LoadResult.success());
            }
            // Clearing sortTask after completion turns a later cancel into a no-op for the
            // AsyncTask.
            sortTask = null;
        }
    }
}
