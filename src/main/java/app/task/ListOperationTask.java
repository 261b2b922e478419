/*
 * Requests recommendation details for a list of ids on a background thread and reports only
 * success or failure to a callback. doInBackground fills the result field, and onPostExecute
 * passes it to the callback. execute runs the task on the shared thread pool executor.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import exception.FolderException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;

public class ListOperationTask extends GenericAsyncTask<Void, Void, Void> {

    private final NetworkChecker checker;
    private final List<String> items;
    private Callback callback;
    private GenericAsyncTaskSlot result;

    public ListOperationTask(Context appContext, List<String> items) {
        // The caller's list is kept as passed, not copied, and is read later on the background
        // thread.
        this.items = items;
        checker = NetworkChecker.create(appContext.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // SuccessResult carries no data, so callers learn only that the request completed.
            FileApi.getRecommendDetailsByIds(checker, items);
            result = new SuccessResult();
        } catch (InterruptedException | NetworkChecker.NetworkException | FolderException e) {
            result = new ErrorResult(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    public interface Callback {
        void onResult(GenericAsyncTaskSlot result);
    }

    public class SuccessResult extends GenericAsyncTaskSlot {

        public SuccessResult() {
        }
    }

    public class ErrorResult extends GenericAsyncTaskSlot {

        public final Throwable error;

        public ErrorResult(Throwable error) {
            this.error = error;
        }
    }
}
