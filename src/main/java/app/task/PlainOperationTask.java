/*
 * Sends a recommendation status update to the server on a background thread and reports whether it
 * succeeded. doInBackground stores the outcome in a field, and onPostExecute gives it to the
 * callback's onPostResult. The success result carries no data, and the error result carries the
 * caught exception.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import exception.FolderException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;

public class PlainOperationTask extends GenericAsyncTask<Void, Void, Void> {

    private final NetworkChecker checker;
    private Callback callback;
    private GenericAsyncTaskSlot result;

    public PlainOperationTask(Context appContext) {
        checker = NetworkChecker.create(appContext.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Any of the three checked exceptions from the update becomes an ErrorResult rather
            // than escaping the background thread.
            FileApi.updateRecommendStatus(checker);
            result = new SuccessResult();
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
        super.onPostExecute(aVoid);
        if (callback != null) {
            callback.onPostResult(result);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The callback is cleared first so that a cancelled update reports nothing to it.
     */
    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    public interface Callback {
        void onPostResult(GenericAsyncTaskSlot result);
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
