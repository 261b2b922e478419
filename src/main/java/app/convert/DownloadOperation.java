/*
 * Hands a set of files to TransferManager for download and reports through OperationCallback.
 * startDownload first calls onStarted, then rejects the whole set with DOWNLOAD_CONTAIN_FOLDER if
 * any item is a folder, without starting anything. Otherwise it builds one FileDownloadInfo per
 * item and keeps the AsyncTask returned by TransferManager.download as runningTask; the
 * SessionTaskCallback clears it, records success or a failure with no PageError, and calls
 * onFinished. cancel cancels that AsyncTask with interruption and marks the result canceled.
 */
package app.convert;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.SessionTaskCallback;
import app.cloud.TransferManager;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.TransferTask;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.util.Preconditions;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 下载操作
 *
 */
public class DownloadOperation extends FileOperation<FileItem> {

    private Context context;
    private Account account;
    private Set<FileItem> files;
    private OperationCallback callback;

    /**
     * Holds the task returned by TransferManager; volatile because the completion callback and
     * cancel both clear it.
     */
    private volatile AsyncTask runningTask;
    private LoadResult result;

    public DownloadOperation(Context context, Account account, Set<FileItem> fileItems, OperationCallback callback) {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(account, "account is null");
        Preconditions.checkNotNull(fileItems, "fileItemList is null");
        Preconditions.checkNotNull(callback, "callback is null");

        this.context = context;
        this.account = account;
        this.files = fileItems;
        this.callback = callback;
    }

    @Override
    public OperationType getType() {
        return OperationType.DOWNLOAD;
    }

    @Override
    public LoadResult getResult() {
        return result;
    }

    @Override
    public Set<FileItem> getFileItems() {
        return files;
    }

    @Override
    public boolean isRunning() {
        return runningTask != null;
    }

    @Override
    public void cancel() {
        AsyncTask task = runningTask;
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            result = LoadResult.canceled();
        }

        runningTask = null;
    }

    public void startDownload() {
        callback.onStarted(this);

        // The folder check runs over the whole set before any download is built, so one folder in
        // the set blocks every file; onStarted has already been called, so the caller sees
        // onStarted then onFinished.
        for (FileItem item : files) {
            if (item.type instanceof FolderCategory) {
                result = LoadResult.failed(PageError.DOWNLOAD_CONTAIN_FOLDER);
                callback.onFinished(this);
                return;
            }
        }

        final List<TransferTask> infos = new ArrayList<TransferTask>();
        for(FileItem item : files) {
            // Each entry takes the item's id, title, path, sha1, size and cover URL, with the
            // current time as its timestamp.
            FileDownloadInfo info = new FileDownloadInfo(item.fileId, item.getTitle(), item.getFilePath(), item.sha1, false, false,
                    item.size, System.currentTimeMillis(), item.getCoverUrl(), null);

            Logger.info("info:"+info);
            infos.add(info);
        }

        runningTask = TransferManager.getInstance().download(context, account, infos, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask tsk, boolean ok) {
                runningTask = null;
                // A failed download carries a null PageError, so callers get no specific error for
                // it.
                result = ok ? LoadResult.success() : LoadResult.failed(null);
                callback.onFinished(DownloadOperation.this);
            }
        });
    }
}
