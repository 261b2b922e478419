/*
 * Singleton download side of the transfer lists. Every job change goes through SessionStore with
 * type DOWNLOAD and is wrapped by then. Once the background store write finishes, the callback
 * runs on the main thread, prods the session, and only then calls the caller's callback. Calls
 * that pass an account may start a session; calls with a null account only ask an existing session
 * to sync. getSession, download and resumeTransfers throw unless they are called on the main
 * thread.
 */
package app.cloud;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;
import app.log.Logger;
import app.session.BaseSession;
import app.session.DownloadSession;
import app.session.JobSession;
import app.session2.DownloadManager;
import app.session3.DownloadSessionParams;
import app.util.ThreadChecks;

import java.util.List;
import java.util.Map;

/**
 * The download twin of CloudBackupSessionHelper: queues download jobs through SessionStore, then
 * drives the download session held by DownloadManager. Operations that name an account resume or
 * create the account's session; the others only ask a running session to sync.
 */
public class TransferManager implements CloudBackupApi {

    /**
     * Holder is loaded on the first call, and class initialization creates INSTANCE exactly once,
     * even with several threads.
     */
    public static TransferManager getInstance() {
        return Holder.INSTANCE;
    }

    public static DownloadSession getSession() {
        ThreadChecks.throwIfNotMainThread("TransferManager must be called in main thread");
        return findSession();
    }

    /**
     * DownloadManager may hold a session of some other kind; any session that is not a
     * DownloadSession is treated as absent.
     */
    private static DownloadSession findSession() {
        BaseSession session = DownloadManager.getInstance().getSession();
        return session instanceof DownloadSession ? (DownloadSession) session : null;
    }

    /**
     * With no running session there is nothing to sync, and the store change is picked up by
     * whichever session is started next, so this only logs.
     */
    private static void syncSession() {
        JobSession session = findSession();
        if (session != null) {
            session.requestJobStatusSync();
        } else {
            Logger.warn("session is not exist. ");
        }
    }

    /**
     * A running session is asked to load new jobs; with none, a fresh session is started for this
     * account.
     */
    private static void resumeOrCreateSession(Context context, Account account) {
        JobSession session = findSession();
        if (session != null) {
            session.requestNewJobLoad();
        } else {
            DownloadManager.getInstance().startSession(context, new DownloadSessionParams(account));
        }
    }

    /**
     * Wraps the caller's callback, which may be null, so the session is told first.
     */
    private static SessionTaskCallback then(final Context context, final Account account,
                                            final SessionTaskCallback callback) {
        // Runs in the store task's onPostExecute on the main thread, so the session is touched
        // only there; it is prodded even when success is false.
        return new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                // Pause and remove pass a null account, so they never start a session; they can
                // only sync one that runs.
                if (account != null) {
                    resumeOrCreateSession(context, account);
                } else {
                    syncSession();
                }
                // The caller's callback comes after the session has been told, so by then the
                // session has already been asked to load or sync.
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        };
    }

    /**
     * Jobs are written as ONGOING first; the session is then resumed or created, so it finds them
     * when it loads.
     */
    public AsyncTask download(Context context, Account account, List<TransferTask> tasks,
                              SessionTaskCallback callback) {
        ThreadChecks.throwIfNotMainThread("TransferManager must be called in main thread");
        return SessionStore.addTasks(context, FileTask.TaskType.DOWNLOAD, tasks,
                then(context, account, callback));
    }

    /**
     * A null account here keeps a pause from starting a session just to stop a job.
     */
    public AsyncTask pauseTask(Context context, String key, SessionTaskCallback callback) {
        return SessionStore.pauseTask(context, FileTask.TaskType.DOWNLOAD, key,
                then(context, null, callback));
    }

    public AsyncTask resumeTask(Context context, Account account, String key,
                                SessionTaskCallback callback) {
        return SessionStore.resumeTask(context, FileTask.TaskType.DOWNLOAD, key,
                then(context, account, callback));
    }

    public AsyncTask retryTask(Context context, Account account, String key,
                               SessionTaskCallback callback) {
        return SessionStore.retryTask(context, FileTask.TaskType.DOWNLOAD, key,
                then(context, account, callback));
    }

    /**
     * progressMap holds the bytes done per job key, which the store saves with each paused job, as
     * getProgressMap returns them from the running session.
     */
    public AsyncTask pauseAll(Context context, Map<String, Long> progressMap,
                              SessionTaskCallback callback) {
        return SessionStore.pauseAll(context, FileTask.TaskType.DOWNLOAD, progressMap,
                then(context, null, callback));
    }

    public AsyncTask resumeAll(Context context, Account account, SessionTaskCallback callback) {
        return SessionStore.resumeAll(context, FileTask.TaskType.DOWNLOAD,
                then(context, account, callback));
    }

    /**
     * Writes nothing to the store and only wakes or starts the session, so jobs already queued
     * continue.
     */
    public void resumeTransfers(Context context, Account account) {
        ThreadChecks.throwIfNotMainThread("TransferManager must be called in main thread");
        resumeOrCreateSession(context, account);
    }

    /**
     * Null when no download session runs.
     */
    public Map<String, ProgressInfo> getProgressMap() {
        DownloadSession session = findSession();
        return session == null ? null : session.getProgressMap();
    }

    /**
     * Removal passes no account, so it only syncs a running session.
     */
    @Override
    public AsyncTask removeTasks(Context context, List<String> keys, SessionTaskCallback callback) {
        return SessionStore.removeTasks(context, FileTask.TaskType.DOWNLOAD, keys,
                then(context, null, callback));
    }

    @Override
    public Map<String, ProgressInfo> getTaskMap() {
        return getProgressMap();
    }

    /**
     * Private so that Holder is the only creator.
     */
    private TransferManager() {
    }

    private static class Holder {
        static final TransferManager INSTANCE = new TransferManager();
    }
}
