package app.cloud;

import android.os.AsyncTask;

/**
 * Told when a session task (start, pause, resume, retry, upload...) has run; success is false
 * when the task failed.
 */
public interface SessionTaskCallback {
    void onTaskComplete(AsyncTask task, boolean success);
}
