package upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.UploadParams;

/**
 * The block upload of one file: which blocks are sent, and their commit metas. It is complete
 * when every block is with the service; getFileName then gives the commit's kss,
 * {"file_meta":..,"commit_metas":[{"commit_meta":..},..]}.
 */
public class UploadRequest {
    private final UploadState state;
    private final UploadParams params;
    private final String[] commitMetas;
    private String encryptKey;
    private String recordId;

    public UploadRequest(UploadState state, UploadParams params) {
        this.state = state;
        this.params = params;
        this.commitMetas = new String[state.getBlockCount()];
    }

    public void setUploadData(String uploadId) {
        state.getFile().uploadId = uploadId;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getRecordId() {
        return recordId;
    }

    public UploadState getState() {
        return state;
    }

    public UploadParams getParams() {
        return params;
    }

    /**
     * The next block still to send, or -1 when none is left.
     */
    public int nextBlock() {
        for (int i = 0; i < commitMetas.length; i++) {
            if (commitMetas[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public void setCommitMeta(int index, String commitMeta) {
        commitMetas[index] = commitMeta;
    }

    /**
     * Bytes of the blocks already with the service.
     */
    public long getUploadedSize() {
        long size = 0;
        for (int i = 0; i < commitMetas.length; i++) {
            if (commitMetas[i] != null) {
                size += state.getBlockSize(i);
            }
        }
        return size;
    }

    public boolean isCompleted() {
        return params.existed || nextBlock() == -1;
    }

    /**
     * True when the service gave no block to send to, so the upload must be requested again.
     */
    public boolean isPaused() {
        return !isCompleted() && (params.nodeUrls.isEmpty()
                || params.blockMetas.size() != commitMetas.length);
    }

    public String getFileName() {
        try {
            JSONArray metas = new JSONArray();
            for (String meta : commitMetas) {
                metas.put(new JSONObject().put("commit_meta", meta));
            }
            return new JSONObject().put("file_meta", params.fileMeta)
                    .put("commit_metas", metas).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
