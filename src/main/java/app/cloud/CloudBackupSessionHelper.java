/*
 * Routes every upload-task change through SessionStore with the UPLOAD task type. When
 * SessionStore reports completion, it brings the upload session held by UploadManager up to date,
 * then forwards the result to the caller's callback. Operations that can add runnable work
 * (upload, resume, retry) call resumeOrCreateSession, which asks an existing session to load new
 * jobs or starts one for the given account. Remove and pause call syncSession instead, which only
 * asks an existing session to sync its job status. Every session lookup goes through findSession,
 * so only a TransferPresenter held by UploadManager counts as a session.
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
import app.session.JobSession;
import app.session.TransferPresenter;
import app.session2.UploadManager;
import app.session3.UploadSessionParams;
import app.util.ThreadChecks;

import java.util.List;
import java.util.Map;

/**
 * Singleton entry point that queues upload tasks through SessionStore and then drives the upload
 * session held by UploadManager. Only getBackupSession, uploadFilesForAccount and resumeTransfers
 * enforce the main thread; they throw when called from any other thread.
 */
public class CloudBackupSessionHelper implements CloudBackupApi {

    /**
     * Wraps the caller's callback so the session step runs first, whatever the success flag. The
     * caller then receives the same task and flag, and a null callback is allowed.
     */
    private static AsyncTask startUpload(final Context context, final Account account, List<TransferTask> tasks,
                                         final SessionTaskCallback callback) {
        return SessionStore.addTasks(context, FileTask.TaskType.UPLOAD, tasks, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.resumeOrCreateSession(context, account);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    private static void checkMainThread() {
        ThreadChecks.throwIfNotMainThread("CloudBackupSessionHelper must be called in main thread");
    }

    public static CloudBackupSessionHelper getInstance() {
        return Holder.INSTANCE;
    }

    public static TransferPresenter getBackupSession() {
        checkMainThread();
        return findSession();
    }

    /**
     * Unlike resumeOrCreateSession, this never creates a session. With none present it only logs a
     * warning, so paused or removed tasks reach only a session that is already running.
     */
    private static void syncSession(Context context) {
        JobSession session = findSession();
        if (session != null) {
            session.requestJobStatusSync();
        } else {
            Logger.warn("session is not exist. ");
        }
    }

    /**
     * A null result from findSession leads to a fresh session built from the account. That
     * includes the case where UploadManager holds a session of some other type.
     */
    private static void resumeOrCreateSession(Context context, Account account) {
        JobSession session = findSession();
        if (session != null) {
            session.requestNewJobLoad();
        } else {
            createSession(context, account);
        }
    }

    /**
     * Narrows UploadManager's current session with instanceof, so a null session and a
     * non-TransferPresenter session both yield null, and callers must handle null.
     */
    private static TransferPresenter findSession() {
        BaseSession session = UploadManager.getInstance().getSession();
        if (session instanceof TransferPresenter) {
            return (TransferPresenter) session;
        } else {
            return null;
        }
    }

    /**
     * The returned session is not kept here; later calls find it again through
     * UploadManager.getInstance().getSession().
     */
    private static BaseSession createSession(Context context, Account account) {
        UploadSessionParams sessionParams = new UploadSessionParams(account);
        return UploadManager.getInstance().startSession(context, sessionParams);
    }

    @Override
    public AsyncTask removeTasks(final Context context, List<String> keys, final SessionTaskCallback callback) {
        // Removal ends with syncSession rather than resumeOrCreateSession, so removing tasks never
        // starts a session.
        return SessionStore.removeTasks(context, FileTask.TaskType.UPLOAD, keys, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.syncSession(context);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    /**
     * Returns null rather than an empty map when no TransferPresenter session exists, so callers
     * must null-check before reading task states.
     */
    @Override
    public Map<String, ProgressInfo> getTaskMap() {
        TransferPresenter session = findSession();
        if (session != null) {
            return session.getTaskStates();
        } else {
            return null;
        }
    }

    /**
     * Throws before queuing anything when called off the main thread. Otherwise it returns the
     * AsyncTask produced by SessionStore.addTasks.
     */
    public AsyncTask uploadFilesForAccount(Context context, Account account, List<TransferTask> tasks, SessionTaskCallback callback) {
        checkMainThread();
        Logger.debug("");
        return startUpload(context, account, tasks, callback);
    }

    /**
     * Bypasses SessionStore and acts on the session at once, so tasks already stored start being
     * processed without queuing anything new.
     */
    public void resumeTransfers(Context context, Account account) {
        checkMainThread();
        resumeOrCreateSession(context, account);
    }

    /**
     * The progress map goes to SessionStore unchanged. Afterwards only an already existing session
     * is asked to sync its status.
     */
    public AsyncTask pauseAll(final Context context, Map<String, Long> progressMap, final SessionTaskCallback callback) {
        return SessionStore.pauseAll(context, FileTask.TaskType.UPLOAD, progressMap, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.syncSession(context);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    public AsyncTask pauseTask(final Context context, String key, final SessionTaskCallback callback) {
        return SessionStore.pauseTask(context, FileTask.TaskType.UPLOAD, key, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.syncSession(context);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    /**
     * Account-bearing variants such as this one, retryTask and resumeTask all end by
     * resuming or creating the session, the same way startUpload does.
     */
    public AsyncTask resumeAll(final Context context, final Account account, final SessionTaskCallback callback) {
        return SessionStore.resumeAll(context, FileTask.TaskType.UPLOAD, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.resumeOrCreateSession(context, account);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    public AsyncTask retryTask(final Context context, final Account account, String key, final SessionTaskCallback callback) {
        return SessionStore.retryTask(context, FileTask.TaskType.UPLOAD, key, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.resumeOrCreateSession(context, account);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    public AsyncTask resumeTask(final Context context, final Account account, String key, final SessionTaskCallback callback) {
        return SessionStore.resumeTask(context, FileTask.TaskType.UPLOAD, key, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean success) {
                CloudBackupSessionHelper.resumeOrCreateSession(context, account);
                if (callback != null) {
                    callback.onTaskComplete(task, success);
                }
            }
        });
    }

    /**
     * The private constructor keeps Holder.INSTANCE as the only instance.
     */
    private CloudBackupSessionHelper() {
    }

    /**
     * The JVM initialises Holder only on first access from getInstance, so exactly one instance is
     * created lazily without explicit locking.
     */
    private static class Holder {
        public static final CloudBackupSessionHelper INSTANCE = new CloudBackupSessionHelper();
    }
}
