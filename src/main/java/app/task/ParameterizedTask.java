/*
 * Loads one page of a recommendation listing on a background thread, given a page number and a
 * cursor, and returns it to a callback. doInBackground stores either a SuccessResult holding the
 * SourceListing or an ErrorResult holding the caught exception. onPostExecute forwards that stored
 * result once the work completes.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.SourceListing;
import exception.FolderException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;

public class ParameterizedTask extends GenericAsyncTask<Void, Void, Void> {

    private final NetworkChecker checker;
    /**
     * page and cursor are fixed at construction and passed unchanged to getRecommendList, so
     * loading another page means creating a new task.
     */
    private final int page;
    private final String cursor;
    private Callback callback;
    private GenericAsyncTaskSlot result;

    public ParameterizedTask(Context appContext, int page, String cursor) {
        checker = NetworkChecker.create(appContext.getApplicationContext());
        this.page = page;
        this.cursor = cursor;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SourceListing ls = FileApi.getRecommendList(checker, page, cursor);
            result = new SuccessResult(ls);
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
            callback.onResult(result);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so several of these tasks can run at the same time.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The callback is dropped before cancelling, so no result is delivered to it afterwards.
     */
    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    public interface Callback {
        void onResult(GenericAsyncTaskSlot result);
    }

    public class SuccessResult extends GenericAsyncTaskSlot {

        public final SourceListing result;

        public SuccessResult(SourceListing result) {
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
