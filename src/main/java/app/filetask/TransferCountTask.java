/*
 * Counts the ongoing transfer jobs for each requested TaskType on a background thread and delivers
 * the counts through a listener. onPostExecute stores the result before calling the listener with
 * the task, which reads the counts through getResult.
 */
package app.filetask;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import app.cloud.file.SessionJobInfo;
import app.filelist.FileTask.TaskType;
import app.util.Preconditions;
import transfer.store.TransferJobManager;

public class TransferCountTask extends AsyncTask<Void, Void, TransferCountTask.TransferCountResult> {
    private TransferCountResult result;
    private final TaskType[] transferTypes;
    private TransferCountListener listener;

    public TransferCountTask(TaskType... transferTypes) {
        // Rejects a null varargs array. An empty array is allowed and yields an empty map.
        Preconditions.checkNotNull(transferTypes, "transferTypeArrays can not be null. ");
        this.transferTypes = transferTypes;
    }

    @Override
    protected TransferCountResult doInBackground(Void... voids) {
        Map<TaskType, Integer> result = new HashMap<>();
        // Each type gets its own job store and one count of ONGOING jobs. A type listed twice is
        // counted twice, and its key keeps the last count.
        for (TaskType transferType : transferTypes) {
            result.put(transferType, TransferJobManager.createJobStore(transferType).countByState(SessionJobInfo.JobStatus.ONGOING));
        }
        return new TransferCountResult(result);
    }

    public TransferCountResult getResult() {
        return result;
    }

    @Override
    protected void onPostExecute(TransferCountResult transferCountResult) {
        super.onPostExecute(transferCountResult);
        this.result = transferCountResult;
        if (listener != null) {
            listener.onTransferCountLoaded(this);
        }

    }

    public void setListener(TransferCountListener listener) {
        this.listener = listener;
    }

    public static class TransferCountResult {

        public final Map<TaskType, Integer> counts;

        /**
         * The constructor is private, so results are created only by doInBackground.
         */
        private TransferCountResult(Map<TaskType, Integer> result) {
            this.counts = result;
        }
    }

    public interface TransferCountListener {
        void onTransferCountLoaded(TransferCountTask countTask);
    }
}
