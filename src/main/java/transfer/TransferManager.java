package transfer;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import app.transfer2.UploadTask;
import chunk.UploadResponse;

/**
 * Turns an upload task into the create and commit requests' parameters, and a create answer into
 * the block upload's description.
 */
public class TransferManager {
    private static volatile TransferManager instance;

    private TransferManager(Context context) {
    }

    public static TransferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void reportError(Throwable e) {
        Logger.error("TransferManager", e);
    }

    public RequestUploadParameter buildRequestParameter(UploadTask task) {
        String sha1 = task.getSha1() != null ? task.getSha1() : task.getFileInfo().sha1;
        return new RequestUploadParameter(task.getKssString(), task.getAwsString(), sha1, sha1,
                task.getFileSize(), task.getFileInfo().name, task.getEncryptor());
    }

    /**
     * data is the files/create answer's data: {"kss":{..},"uploadId":..}.
     */
    public UploadResponse parseResponse(JSONObject data) throws JSONException {
        return new UploadResponse(data.getJSONObject("kss"), data.optString("uploadId", null));
    }

    /**
     * After the blocks are sent, the task's file name holds the commit's kss.
     */
    public UploadInfo buildUploadInfo(UploadTask task) {
        String sha1 = task.getSha1() != null ? task.getSha1() : task.getFileInfo().sha1;
        return new UploadInfo(task.getFileName(), task.getAwsString(), task.getUploadId(), sha1,
                task.getFileSize(), task.getEncryptor(), task.getMimeType());
    }
}
