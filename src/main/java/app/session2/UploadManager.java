/*
 * Applies the same session policy to uploads through a lazily created singleton. Its store is
 * named by the UPLOAD task type and its sessions are TransferPresenter objects. On completion it
 * either restarts with the same params or shows an upload-done toast.
 */
package app.session2;

import android.content.Context;
import android.widget.Toast;

import app.filelist.FileTask;
import app.session.BaseSession;
import app.session.JobSession;
import app.session.TransferPresenter;
import app.session3.UploadSessionParams;

import com.miui.newmidrive.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager extends SessionManager<UploadSessionParams> {
    @Override
    protected String getSessionType() {
        return FileTask.TaskType.UPLOAD.name();
    }

    @Override
    protected BaseSession createSession(UploadSessionParams downloadSessionParams, BaseSession.SessionListener listener) {
        return new TransferPresenter(downloadSessionParams, listener);
    }

    /**
     * Posted to the main thread after the finished session has been cleared, which lets
     * restartSession start a new one.
     */
    @Override
    protected void onSessionComplete(Context context, BaseSession baseSession) {
        // 上传完成
        TransferPresenter session = (TransferPresenter) baseSession;
        Set<JobSession.JobOperation> operations = session.getOperations();
        // A remaining BaseJobOperation restarts the same params; otherwise, including when the set
        // is empty, the toast is shown.
        for (JobSession.JobOperation operation : operations) {
            if (operation instanceof JobSession.BaseJobOperation) {
                UploadSessionParams sessionParams = (UploadSessionParams) session.getSessionParams();
                restartSession(context, sessionParams);
                return;
            }
        }
        Toast.makeText(context, R.string.upload_done, Toast.LENGTH_SHORT).show();
    }

    private void restartSession(Context context, UploadSessionParams params) {
        startSession(context, params);
    }

    @Override
    protected UploadSessionParams parseSessionParams(String storeJson) throws JSONException {
        return UploadSessionParams.Parser.fromJson(new JSONObject(storeJson));
    }

    /**
     * Builds the instance on the first getInstance call through class initialization.
     */
    private static class InstanceHolder {
        public static final UploadManager INSTANCE = new UploadManager();
    }

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return UploadManager.InstanceHolder.INSTANCE;
    }
}
