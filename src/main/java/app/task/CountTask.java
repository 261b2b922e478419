/*
 * Fetches a sync status from the server on a background thread and hands the outcome to a callback
 * when done. doInBackground stores either a SuccessResult holding the status or an ErrorResult
 * holding the caught exception in a field. onPostExecute then passes that field to the callback if
 * one is set.
 */
package app.task;

import android.content.Context;

import app.cloud.file.SyncStatus;
import exception.FolderException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;

public class CountTask extends GenericAsyncTask<Void, Void, Void> {

    private final NetworkChecker checker;
    private Callback callback;
    private GenericAsyncTaskSlot result;

    public CountTask(Context appContext) {
        checker = NetworkChecker.create(appContext.getApplicationContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SyncStatus status = FileApi.getRecommendStatus(checker);
            result = new SuccessResult(status);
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
            callback.onQueryResult(result);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the callback before cancelling keeps a late result from reaching the former caller.
     */
    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    public interface Callback {
        void onQueryResult(GenericAsyncTaskSlot result);
    }

    public class SuccessResult extends GenericAsyncTaskSlot {

        public final SyncStatus result;

        public SuccessResult(SyncStatus result) {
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
