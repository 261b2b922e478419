/*
 * Holds upload request values that are fixed at construction, with getters and a toString that
 * prints every field.
 */
package app.transfer2;

import app.upload.UploadEncryptInfo;

import org.json.JSONException;

public class RequestUploadParameter {
    private String kssString;
    private String awsString;
    private String sha1;
    private String fileName;
    private long fileSize;
    private String name;
    private String mimeType = null;
    private UploadEncryptInfo encryptInfo;

    /**
     * mimeType is the only field not set by the constructor, so it stays null. encryptInfo must be
     * non-null because getEncryptInfo dereferences it.
     */
    public RequestUploadParameter(String kssString, String awsString, String fileName, String sha1,long fileSize, String name, UploadEncryptInfo encryptInfo) {
        this.kssString = kssString;
        this.awsString = awsString;
        this.sha1 = sha1;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.name = name;
        this.encryptInfo = encryptInfo;
    }

    /**
     * Returns encryptInfo serialized as JSON text only when it reports that encryption is needed;
     * otherwise returns null.
     */
    public String getEncryptInfo() throws JSONException {
        if (encryptInfo.isNeedEncrypt()) {
            return encryptInfo.toJson().toString();
        }

        return null;
    }

    public String getFileName() {
        return name;
    }

    public String getSha1() {
        return fileName;
    }

    public String getKssString() {
        return kssString;
    }

    /**
     * Builds the string from every field, including the kss and aws strings and the encryptInfo's
     * own toString.
     */
    @Override
    public String toString() {
        return "RequestUploadParameter{" +
                "mKssString='" + kssString + '\'' +
                ", mAwsString='" + awsString + '\'' +
                ", mFileSHA1='" + fileName + '\'' +
                ", mFileSize=" + fileSize +
                ", mFileName='" + name + '\'' +
                ", mFileMimeType='" + mimeType + '\'' +
                ", mEncryptInfo=" + encryptInfo +
                '}';
    }
}
