/*
 * Holds the state of a started upload and serializes part of it to JSON.
 */
package app.transfer2;

import app.upload.UploadEncryptInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfo {
    private String kssString;
    private String awsString;
    private String uploadId;
    private String sha1;
    private long fileSize;
    private UploadEncryptInfo encryptInfo;
    private String mimeType;

    public UploadInfo(String kssString, String awsString, String uploadId, String sha1, long fileSize, UploadEncryptInfo encryptInfo, String mimeType) {
        this.kssString = kssString;
        this.awsString = awsString;
        this.uploadId = uploadId;
        this.sha1 = sha1;
        this.fileSize = fileSize;
        this.encryptInfo = encryptInfo;
        this.mimeType = mimeType;
    }

    /**
     * Returns null when encryption is not needed; encryptInfo must be non-null here and in toJson.
     */
    public String getEncryptInfoJson() throws JSONException {
        if (encryptInfo.isNeedEncrypt()){
            return encryptInfo.toJson().toString();
        }
        return null;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Writes kss only when kssString is set, parsing it as a JSON object, and writes encryptInfo
     * only when encryption is needed; awsString and mimeType are never written. org.json drops a
     * key whose put value is null, so a null uploadId or sha1 is simply absent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (kssString != null){
            json.put("kss",new JSONObject(kssString));
        }
        if (encryptInfo.isNeedEncrypt()){
            json.put("encryptInfo",encryptInfo.toJson());
        }
        json.put("uploadId", uploadId);
        json.put("size", fileSize);
        json.put("sha1", sha1);
        return json;
    }
}
