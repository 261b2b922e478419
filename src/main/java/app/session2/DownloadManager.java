/*
 * Binds the generic session manager to download sessions as a lazily created singleton. It names
 * the store by the DOWNLOAD task type, creates DownloadSession objects and parses stored params
 * from JSON. On completion it either starts a fresh session with the same params or shows a done
 * toast.
 */
package app.session2;

import android.content.Context;
import android.widget.Toast;

import app.filelist.FileTask;
import app.log.Logger;
import app.session.BaseSession;
import app.session.DownloadSession;
import app.session.JobSession;
import app.session3.DownloadSessionParams;

import com.miui.newmidrive.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager extends SessionManager<DownloadSessionParams> {
    @Override
    protected String getSessionType() {
        return FileTask.TaskType.DOWNLOAD.name();
    }

    @Override
    protected BaseSession createSession(DownloadSessionParams downloadSessionParams, BaseSession.SessionListener listener) {
        Logger.log("Create download session.");
        return new DownloadSession(downloadSessionParams, listener);
    }

    /**
     * Runs in a main-thread post after finishSession has already emptied the current session, so
     * the restart here is allowed to create a new one.
     */
    @Override
    protected void onSessionComplete(Context context, BaseSession baseSession) {
        Logger.log("Download Session complete.");
        // 下载完成
        DownloadSession session = (DownloadSession) baseSession;
        Set<JobSession.JobOperation> operations = session.getOperations();
        // Any BaseJobOperation left in the finished session triggers a restart with the same
        // params; an empty set falls through to the toast.
        for (JobSession.JobOperation operation : operations) {
            if (operation instanceof JobSession.BaseJobOperation) {
                DownloadSessionParams sessionParams = (DownloadSessionParams) session.getSessionParams();
                restartSession(context, sessionParams);
                return;
            }
        }

        Toast.makeText(context, R.string.download_done, Toast.LENGTH_SHORT).show();
    }

    private void restartSession(Context context, DownloadSessionParams params) {
        startSession(context, params);
    }

    @Override
    protected DownloadSessionParams parseSessionParams(String storeJson) throws JSONException {
        return DownloadSessionParams.Parser.fromJson(new JSONObject(storeJson));
    }

    /**
     * The holder defers building the instance until getInstance first runs, and class
     * initialization builds it once.
     */
    private static class InstanceHolder {
        public static final DownloadManager INSTANCE = new DownloadManager();
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return DownloadManager.InstanceHolder.INSTANCE;
    }
}
