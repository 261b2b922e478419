/*
 * Carries the state of one file upload. The file, progress listener, cancel checker, encryptor and
 * size limit are fixed at construction. The kss and aws strings, sha1, encryption info, mime type,
 * file name, parent encryption params and paused flag are set through setters, and read as null or
 * false until then.
 */
package app.transfer2;

import io.monitor.CancelChecker;
import upload.UploadFile;
import app.upload.UploadEncryptInfo;

public class UploadTask {
    private final UploadFile fileInfo;
    private final ProgressListener listener;
    private final CancelChecker callback;
    private final UploadEncryptInfo encryptor;
    /**
     * Stored as given; this class never compares the file size against it.
     */
    private final long fileSizeLimit;
    private String kssString;
    private String awsString;
    private String sha1;
    private String encryptInfo;
    private String mimeType;
    private String fileName;
    private boolean paused;
    private EncryptParams parentInfo;

    public UploadTask(UploadFile fileInfo, ProgressListener listener, CancelChecker callback, UploadEncryptInfo encryptor,long fileSizeLimit) {
        this.fileInfo = fileInfo;
        this.listener = listener;
        this.callback = callback;
        this.encryptor = encryptor;
        this.fileSizeLimit = fileSizeLimit;
    }

    /**
     * Encryption info as text set by setEncryptInfo, separate from the encryptor object passed at
     * construction.
     */
    public String getEncryptInfo() {
        return encryptInfo;
    }

    public UploadEncryptInfo getEncryptor() {
        return encryptor;
    }

    public String getUploadId() {
        // Upload id and size are read from UploadFile on each call, not copied at construction.
        return fileInfo.uploadId;
    }

    public long getFileSize() {
        return fileInfo.size;
    }

    public String getKssString() {
        return kssString;
    }

    public ProgressListener getListener() {
        return listener;
    }

    public UploadFile getFileInfo() {
        return fileInfo;
    }

    public String getSha1() {
        return sha1;
    }

    public String getAwsString() {
        return awsString;
    }

    public long getFileSizeLimit() {
        return fileSizeLimit;
    }

    public CancelChecker getCallback() {
        return callback;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public EncryptParams getParent() {
        return parentInfo;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setEncryptInfo(String encryptInfo) {
        this.encryptInfo = encryptInfo;
    }

    public void setKssString(String kssString) {
        this.kssString = kssString;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    /**
     * The flag only records state; this class takes no other action on it.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAwsString(String awsString) {
        this.awsString = awsString;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    /**
     * The parent EncryptParams is held by reference, so later changes to it show through
     * getParent.
     */
    public void setParent(EncryptParams parentInfo) {
        this.parentInfo = parentInfo;
    }
}
