package app.cloud;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

import app.cloud.file.ProgressInfo;

/**
 * What the transfer lists ask of either side, uploads (CloudBackupSessionHelper) or downloads
 * (TransferManager). SessionStore.get picks the side by task type.
 */
public interface CloudBackupApi {
    /**
     * Removes the jobs with these keys, stopping them if they run.
     */
    AsyncTask removeTasks(Context context, List<String> keys, SessionTaskCallback callback);

    /**
     * The running session's progress by job key, or null with no session.
     */
    Map<String, ProgressInfo> getTaskMap();
}
