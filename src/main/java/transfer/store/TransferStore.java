package transfer.store;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import app.cloud.file.SessionJobInfo;
import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;
import app.storage.SessionJobDatabase;

/**
 * The jobs of one transfer type in SessionJobDatabase. Calls are serialised on the shared
 * database; a stored row that cannot be parsed fails the call with IllegalStateException.
 * Every change of a job's state is told to the listeners on the main thread.
 */
public class TransferStore {
    private final SessionJobDatabase db;
    private final FileTask.TaskType type;
    private final List<TransferJobManager.TransferListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TransferStore(SessionJobDatabase db, FileTask.TaskType type) {
        this.db = db;
        this.type = type;
    }

    public void addListener(TransferJobManager.TransferListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TransferJobManager.TransferListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TransferJobManager.TransferListener listener : listeners) {
                    listener.onStateChanged(type);
                }
            }
        });
    }

    public List<SessionJobInfo> listByIds(List<String> keys) {
        synchronized (db) {
            try {
                return db.getJobsByKeys(type, keys);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * At most limit ONGOING jobs, oldest added first.
     */
    public List<SessionJobInfo> listPage(int limit) {
        synchronized (db) {
            try {
                return db.getOngoingJobsLimited(type, limit);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Every ONGOING, PAUSE and FAIL job, oldest added first.
     */
    public List<SessionJobInfo> listAll() {
        synchronized (db) {
            try {
                return db.getUnfinishedJobs(type);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * At most limit SUCCESS jobs, the latest finished first.
     */
    public List<SessionJobInfo> listPageByState(int limit) {
        synchronized (db) {
            try {
                return db.getSuccessJobs(type, limit);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public List<SessionJobInfo> queryJobs(int limit) {
        return listPageByState(limit);
    }

    public int countByState(JobStatus status) {
        synchronized (db) {
            return db.countByStatus(type, status);
        }
    }

    public void markSuccess(TransferTask task) {
        setInfoAndStatus(task, JobStatus.SUCCESS);
    }

    public void markFailed(TransferTask task) {
        setInfoAndStatus(task, JobStatus.FAIL);
    }

    private void setInfoAndStatus(TransferTask task, JobStatus status) {
        synchronized (db) {
            db.updateJobInfoAndStatus(type, status, task, System.currentTimeMillis());
        }
        notifyChanged();
    }

    /**
     * Saves the transferred bytes of each job, keyed by job key.
     */
    public void saveSizes(Map<String, Long> progressMap) {
        synchronized (db) {
            db.updateProgresses(type, progressMap, System.currentTimeMillis());
        }
    }

    public void updateTotals(Map<String, Long> progressMap) {
        saveSizes(progressMap);
    }

    /**
     * Rewrites the stored task, keeping its status and progress.
     */
    public void updateProgress(TransferTask task) {
        synchronized (db) {
            db.updateJobInfo(type, task, System.currentTimeMillis());
        }
    }

    /**
     * Adds the tasks as ONGOING jobs in one transaction; a task whose key is stored already
     * replaces that job.
     */
    public void addJobs(List<TransferTask> tasks) {
        synchronized (db) {
            db.beginTransaction();
            try {
                long now = System.currentTimeMillis();
                for (TransferTask task : tasks) {
                    db.insertJob(type, new SessionJobInfo(task, JobStatus.ONGOING, now, now, 0));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        notifyChanged();
    }

    /**
     * Sets the status of the jobs with these keys. Returns the number of jobs changed.
     */
    public int setStatus(List<String> keys, JobStatus status) {
        int count = 0;
        synchronized (db) {
            db.beginTransaction();
            try {
                long now = System.currentTimeMillis();
                for (String key : keys) {
                    count += db.updateJobStatus(type, key, status, now);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        notifyChanged();
        return count;
    }

    /**
     * Pauses every ONGOING job after saving the given progress. Returns the number paused.
     */
    public long pauseAll(Map<String, Long> progressMap) {
        long count;
        synchronized (db) {
            db.beginTransaction();
            try {
                count = db.pauseOngoing(type, progressMap, System.currentTimeMillis());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        notifyChanged();
        return count;
    }

    /**
     * Makes every PAUSE and FAIL job ONGOING again. Returns the number resumed.
     */
    public long resumeAll() {
        long count;
        synchronized (db) {
            count = db.resumePaused(type, System.currentTimeMillis());
        }
        notifyChanged();
        return count;
    }
}
