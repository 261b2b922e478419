/*
 * Looks up the server-side directory path of one FileItem and stores it on that item. start
 * creates a DetailTask for the item's fileId and runs it on AsyncTask's thread pool, then calls
 * onStarted. The task fetches a FolderInfo in doInBackground, catching every listed failure into a
 * DetailResult, and onPostExecute on the main thread writes the path into the item, clears
 * runningTask, sets result and calls onFinished. cancel interrupts the task and marks the result
 * canceled; a cancelled AsyncTask calls onCancelled instead of onPostExecute, so no onFinished
 * follows.
 */
package app.convert;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.FolderInfo;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RequestException;
import app.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 文件详情操作
 *
 */
public class DetailOperation extends FileOperation<FileItem> {

    private FileItem item;
    private OperationCallback callback;

    private Context context;
    /**
     * Not volatile like the other operations; it is assigned in start and cleared in onPostExecute
     * or cancel.
     */
    private DetailTask runningTask;
    private LoadResult result;

    public DetailOperation(Context context, FileItem item, OperationCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public OperationType getType() {
        return OperationType.DETAIL;
    }

    @Override
    public LoadResult getResult() {
        return result;
    }

    @Override
    public Set<FileItem> getFileItems() {
        // Builds a new one-element set on every call, holding the same FileItem instance that
        // onPostExecute updates.
        Set<FileItem> itemSet = new HashSet<>();
        itemSet.add(this.item);
        return itemSet;
    }

    @Override
    public boolean isRunning() {
        return runningTask != null;
    }

    @Override
    public void cancel() {
        DetailTask task = runningTask;
        if (task != null && !task.isCancelled()) {
            // cancel(true) interrupts the background thread, which can surface as the
            // InterruptedException caught in doInBackground.
            task.cancel(true);
            result = LoadResult.canceled();
        }

        runningTask = null;
    }

    public void start() {
        runningTask = new DetailTask(context, item.fileId);
        runningTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        callback.onStarted(this);
    }

    class DetailTask extends AsyncTask<Void, Void, DetailTask.DetailResult> {
        private final Context context;
        private final String fileId;

        public DetailTask(Context context, String fileId) {
            this.context = context;
            this.fileId = fileId;
        }

        @Override
        protected DetailResult doInBackground(Void... params) {
            try {
                FolderInfo folderInfo = FileApi.getDirPath(this.context, NetworkChecker.create(this.context.getApplicationContext()), this.fileId);
                // Success is encoded as a null error in DetailResult; onPostExecute branches on
                // that field alone.
                return new DetailResult(folderInfo.path, null);
            } catch (InterruptedException | NetworkChecker.NetworkException | HttpException | RequestException | JsonParseException | WrappedException | ErrorResult e) {
                Logger.error(e);
                return new DetailResult(null, e);
            }
        }

        @Override
        protected void onPostExecute(DetailResult result) {
            super.onPostExecute(result);
            // The path is written before the branch, so on failure the item's path is set to null.
            item.setFilePath(result.resultPath);
            runningTask = null;
            if (result.error != null) {
                DetailOperation.this.result = LoadResult.failed(mapError(result.error));
            } else {
                DetailOperation.this.result = LoadResult.success();
            }
            callback.onFinished(DetailOperation.this);
        }

        /**
         * Only network failures get a PageError; every other caught exception produces a failed
         * result with a null PageError.
         */
        private PageError mapError(Throwable stopCause) {
            PageError pageError = null;
            if(stopCause instanceof NetworkChecker.NetworkException) {
                pageError = PageError.NETWORK_NOT_AVAILABLE;
            }
            return pageError;
        }

        /**
         * Carries either the fetched path or the caught exception from the background thread to
         * onPostExecute.
         */
        class DetailResult {

            public final String resultPath;
            public final Exception error;

            public DetailResult(String resultPath, Exception error) {
                this.resultPath = resultPath;
                this.error = error;
            }
        }
    }
}
