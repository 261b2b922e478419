package app.cloud;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;
import app.log.Logger;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

/**
 * The job changes the transfer lists ask for, each written to the type's TransferStore on a
 * background thread. The callback then runs on the main thread with whether the write went
 * through; the caller tells the running session afterwards.
 */
public class SessionStore {

    /**
     * The upload side for UPLOAD, the download side for any other type.
     */
    public static CloudBackupApi get(FileTask.TaskType type) {
        return type == FileTask.TaskType.UPLOAD
                ? CloudBackupSessionHelper.getInstance() : TransferManager.getInstance();
    }

    public static CloudBackupApi forType(FileTask.TaskType type) {
        return get(type);
    }

    /**
     * Adds the tasks as ONGOING jobs.
     */
    public static AsyncTask addTasks(Context context, FileTask.TaskType type,
                                       final List<TransferTask> tasks, SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.addJobs(tasks);
            }
        });
    }

    /**
     * Removes the jobs with these keys.
     */
    public static AsyncTask removeTasks(Context context, FileTask.TaskType type,
                                             final List<String> keys, SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.setStatus(keys, JobStatus.REMOVE);
            }
        });
    }

    /**
     * Pauses every ONGOING job, saving the transferred bytes given by job key.
     */
    public static AsyncTask pauseAll(Context context, FileTask.TaskType type,
                                                final Map<String, Long> progressMap, SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.pauseAll(progressMap);
            }
        });
    }

    /**
     * Pauses the job with this key.
     */
    public static AsyncTask pauseTask(Context context, FileTask.TaskType type, final String key,
                                      SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.setStatus(Collections.singletonList(key), JobStatus.PAUSE);
            }
        });
    }

    /**
     * Makes every paused or failed job ONGOING again.
     */
    public static AsyncTask resumeAll(Context context, FileTask.TaskType type,
                                          SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.resumeAll();
            }
        });
    }

    /**
     * Makes the failed job with this key ONGOING again.
     */
    public static AsyncTask retryTask(Context context, FileTask.TaskType type, final String key,
                                      SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.setStatus(Collections.singletonList(key), JobStatus.ONGOING);
            }
        });
    }

    /**
     * Makes the paused job with this key ONGOING again.
     */
    public static AsyncTask resumeTask(Context context, FileTask.TaskType type,
                                               final String key, SessionTaskCallback callback) {
        return run(type, callback, new StoreOperation() {
            @Override
            public void apply(TransferStore store) {
                store.setStatus(Collections.singletonList(key), JobStatus.ONGOING);
            }
        });
    }

    private static AsyncTask run(FileTask.TaskType type, SessionTaskCallback callback,
                                 StoreOperation operation) {
        return new StoreTask(TransferJobManager.createJobStore(type), operation, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private interface StoreOperation {
        void apply(TransferStore store);
    }

    private static class StoreTask extends AsyncTask<Void, Void, Boolean> {
        private final TransferStore store;
        private final StoreOperation operation;
        private final SessionTaskCallback callback;

        StoreTask(TransferStore store, StoreOperation operation, SessionTaskCallback callback) {
            this.store = store;
            this.operation = operation;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                operation.apply(store);
                return true;
            } catch (RuntimeException e) {
                Logger.error(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                callback.onTaskComplete(this, success);
            }
        }
    }
}
