/*
 * Contract for a transfer job's name, path, size, hash, error and JSON form; getTime, setTime and
 * getKey come in through Downloadable.
 */
package app.cloud.file;

import org.json.JSONObject;

public interface TransferTask extends Downloadable {
    void setErrInfo(ErrorInfo errorInfo);

    String getSha1();

    String getFilePath();

    JSONObject toJson();

    ErrorInfo getErrInfo();

    String getName();

    long getSize();

    String getCoverUrl();

    String getFileId();
}
