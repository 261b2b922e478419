/*
 * Reads the job store off the main thread in doInBackground; onPostExecute then runs on the main
 * thread, stores the result and only after that calls the listener, which can read it through
 * getResult. A listener set after the task has finished is never called, but the result still
 * waits in getResult.
 */
package app.filetask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import app.cloud.file.SessionJobInfo;
import app.cloud.file.TaskStatus;
import app.filelist.FileTask.TaskType;
import app.util.TransferTaskMapper;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

/**
 * Loads the finished jobs of one transfer type for the done list: at most limit of them, the
 * latest finished first, with how many there are in all.
 */
public class SuccessQueryTask extends AsyncTask<Void, Void, SuccessQueryTask.SuccessQueryResult> {
    private final TaskType transferType;
    private final int limit;
    private SuccessQueryListener listener;
    private SuccessQueryResult result;

    public SuccessQueryTask(Context context, TaskType transferType, int limit) {
        this.transferType = transferType;
        this.limit = limit;
    }

    @Override
    protected SuccessQueryResult doInBackground(Void... voids) {
        TransferStore store = TransferJobManager.createJobStore(transferType);
        // The page to show, at most limit jobs; the total below is counted separately over the
        // successful jobs.
        List<SessionJobInfo> files = store.listPageByState(limit);
        int total = store.countByState(SessionJobInfo.JobStatus.SUCCESS);
        // Bytes cover only the loaded page: with limit 20 and 50 finished jobs, the sizes of just
        // 20 jobs are summed.
        long bytes = 0;
        for (SessionJobInfo info : files) {
            bytes += info.transferInfo.getSize();
        }
        TaskStatus status = new TaskStatus(TransferTaskMapper.toTaskType(transferType), total,
                bytes, 0, true);
        // hasMore compares the page with the total: 20 loaded of 50 gives true, 12 loaded of 12
        // gives false.
        return new SuccessQueryResult(files, status, total, files.size() < total);
    }

    /**
     * Null until onPostExecute has run.
     */
    public SuccessQueryResult getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(SuccessQueryResult successQueryResult) {
        // Set first, so a listener that calls getResult sees this value rather than null.
        this.result = successQueryResult;
        if (listener != null) {
            listener.onQueryFinished(this);
        }
    }

    public void setListener(SuccessQueryListener listener) {
        this.listener = listener;
    }

    public static class SuccessQueryResult {
        public final List<SessionJobInfo> files;
        /**
         * Count and bytes of the loaded page, count replaced by the total.
         */
        public final TaskStatus status;
        public final int total;
        public final boolean hasMore;

        public SuccessQueryResult(List<SessionJobInfo> files, TaskStatus status, int total,
                                  boolean hasMore) {
            this.files = files;
            this.status = status;
            this.total = total;
            this.hasMore = hasMore;
        }
    }

    public interface SuccessQueryListener {
        void onQueryFinished(SuccessQueryTask task);
    }
}
