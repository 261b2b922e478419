/*
 * Fetches the recommendation detail for one item id on a background thread and delivers it to a
 * callback. doInBackground wraps the returned RecordGroup in a SuccessResult, or the caught
 * exception in an ErrorResult, and stores it. onPostExecute then hands that stored result to the
 * callback if one is set.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.RecordGroup;
import exception.FolderException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;

public class SingleItemTask extends GenericAsyncTask<Void, Void, Void> {
    private final NetworkChecker checker;
    /**
     * The id is fixed at construction, so each item needs its own task.
     */
    private final String itemId;
    private Callback callback;
    private GenericAsyncTaskSlot result;

    public SingleItemTask(Context appContext, String itemId) {
        checker = NetworkChecker.create(appContext.getApplicationContext());
        this.itemId = itemId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Interruption, folder and network failures all become an ErrorResult, so the callback
        // sees them instead of the task failing.
        try {
            RecordGroup recommendDetail = FileApi.getRecommendDetail(checker, itemId);
            result = new SuccessResult(recommendDetail);
        } catch (InterruptedException e) {
            result = new ErrorResult(e);
        } catch (FolderException e) {
            result = new ErrorResult(e);
        } catch (NetworkChecker.NetworkException e) {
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

    /**
     * Clearing the callback before cancel keeps any pending result from being delivered.
     */
    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    public interface Callback {
        void onResult(GenericAsyncTaskSlot result);
    }

    public class SuccessResult extends GenericAsyncTaskSlot {

        public final RecordGroup result;

        public SuccessResult(RecordGroup result) {
            this.result = result;
        }
    }

    public class ErrorResult extends GenericAsyncTaskSlot {

        public final Throwable error;

        public ErrorResult(Throwable error) {
            this.error = error;
        }
    }
}
