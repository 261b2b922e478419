/*
 * Deletes a list of item ids on the server in batches and reports start, progress and result
 * through a callback. doInBackground splits the ids into chunks and submits each chunk as a file
 * operation. It then polls the returned server task until it ends before moving on, so batches run
 * one after another. The latest polled TaskStatus is kept in a shared field and becomes the
 * success payload. Any checked failure ends the run and is stored as an ErrorResult.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import exception.FolderException;
import app.filetask.TaskStatus;
import app.log.Logger;
import app.fileop.TaskInfo;
import app.error.WrappedException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.transfer4.GenericAsyncTask;
import app.util.StopWatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTask extends GenericAsyncTask<Void, Void, Void> {

    private final NetworkChecker checker;
    /**
     * A copy of the caller's list, taken in the constructor, so later changes by the caller do not
     * affect the batches.
     */
    private final List<String> items;
    private Callback callback;
    private GenericAsyncTaskSlot result;
    /**
     * pollUntilDone writes this on each poll, and it is read once all batches finish. It stays
     * null if no batch was polled, for example with an empty id list, and then the success result
     * carries null.
     */
    private TaskStatus status;
    private StopWatch stopWatch = new StopWatch();

    public DeleteTask(Context appContext, List<String> items) {
        this.items = new ArrayList(items);
        checker = NetworkChecker.create(appContext.getApplicationContext());
    }

    /**
     * Wraps each id as an object with an "id" key inside one JSON array and sends its string form
     * in a single file operation call. The returned TaskInfo supplies the task id, deadline and
     * poll interval that pollUntilDone uses.
     */
    private TaskInfo submitDelete(List<String> subItems) throws FolderException, JSONException, InterruptedException, NetworkChecker.NetworkException {
        JSONArray jarray = new JSONArray();
        for (int i = 0; i < subItems.size(); i++) {
            String itemId = subItems.get(i);
            JSONObject jobj = new JSONObject();
            jobj.put("id", itemId);
            jarray.put(jobj);
        }
        return FileApi.fileOperation(checker, jarray.toString(),
                TaskInfo.OperateType.PPT_TO_PDF_SAVE);
    }

    // Polls the server task until it succeeds, fails or its deadline passes.
    private void pollUntilDone(TaskInfo result, int loop, int taskCount) throws FolderException, InterruptedException, NetworkChecker.NetworkException {
        // The deadline is compared with wall-clock milliseconds before every poll, so a task past
        // its deadline throws even if its last status was running.
        while (true) {
            if (System.currentTimeMillis() > result.deadline) {
                throw new app.error.ErrorResult(-1, "query_task", null, null, "query time out");
            }
            status = FileApi.getTaskStatus(checker, result.taskId);
            Logger.log(status);
            if ("FAILED".equals(status.state)) {
                throw new app.error.ErrorResult(status.error.code, "query_task", null, null, status.error.message);
            }
            if ("SUCCESS".equals(status.state)) {
                return;
            }
            if ("RUNNING".equals(status.state)) {
                if (callback != null) {
                    // The overall percent is the share of finished batches plus this batch's part.
                    // With taskCount 3, loop 1 and server progress 50, it is 100/3 × 1.5 = 50.
                    // onProgress is called on the background thread, not through publishProgress.
                    int progress = (int) (100.0f / taskCount * (loop + status.progress / 100.0f));
                    Logger.log("progress: " + progress);
                    callback.onProgress(progress);
                }
                SystemClock.sleep(result.pollInterval);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            stopWatch.reset();
            // Items are submitted in batches of 1000.
            int count = items.size() / 1000;
            int rest = items.size() % 1000;
            // With 2500 ids, count is 2, rest is 500 and taskCount is 3. taskCount is count + 1
            // only when rest is not 0.
            int taskCount = rest > 0 ? count + 1 : count;
            for (int i = 0; i < count; i++) {
                List<String> subItems = items.subList(i * 1000, (i + 1) * 1000);
                TaskInfo result = submitDelete(subItems);
                // A null TaskInfo skips polling for that batch, and the loop goes on to the next
                // one.
                if (result != null) {
                    pollUntilDone(result, i, taskCount);
                }
            }
            if (rest > 0) {
                List<String> subItems = items.subList(count * 1000, items.size());
                TaskInfo result = submitDelete(subItems);
                if (result != null) {
                    pollUntilDone(result, count, taskCount);
                }
            }
            stopWatch.logSection("FileDeleteTask request time");
            result = new SuccessResult(status);
        } catch (InterruptedException e) {
            result = new ErrorResult(e);
        } catch (NetworkChecker.NetworkException e) {
            result = new ErrorResult(e);
        } catch (FolderException e) {
            result = new ErrorResult(e);
        } catch (JSONException e) {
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
     * Clearing the callback first also stops the progress calls made from the polling loop.
     */
    public void cancelTask() {
        setCallback(null);
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart is sent before any batch is submitted.
        if (callback != null) {
            callback.onStart();
        }
    }

    public interface Callback {
        void onResult(GenericAsyncTaskSlot result);

        void onStart();
        void onProgress(int progress);
    }

    public class SuccessResult extends GenericAsyncTaskSlot {

        public final TaskStatus result;

        public SuccessResult(TaskStatus result) {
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
