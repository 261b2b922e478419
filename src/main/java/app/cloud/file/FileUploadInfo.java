/*
 * Describes one local file queued for upload and converts it to and from JSON. The constructor
 * fixes the name, path, parent, record id, size and background flag, while time, error, file id,
 * local id and the LocalFileInfo stay mutable. toJson writes the fields under snake_case keys and
 * adds nested objects only when they are present, and FileUploadInfoFactory.parse rebuilds an
 * instance from that shape. getSha1 reads through the LocalFileInfo, so it stays null until the
 * constructor supplies one or loadFileItemInfo loads it.
 */
package app.cloud.file;

import android.content.Context;

import app.config.DeviceMode;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadInfo implements TransferTask {
    /**
     * Read once when the class is initialized. Every instance takes its channel from here,
     * including instances rebuilt by parse, which ignores the stored channel key.
     */
    private static final String CHANNEL = DeviceMode.label;
    public final String fileName;
    public final String filePath;
    public final String parentId;
    public final String recordId;
    public final String channel;
    public final boolean isBackground;
    /**
     * Neither the constructor nor toJson touches this field, so it is null after parse until
     * setLocalId runs.
     */
    private String localId;
    private LocalFileInfo fileItemInfo;
    private ErrorInfo errInfo;
    private String fileId;

    private long time;
    public final long size;

    public FileUploadInfo(String fileName, String filePath, String parentId, String recordId, long time, long size,
                          boolean isBackground, LocalFileInfo fileItemInfo,
                          ErrorInfo errInfo, String fileId) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.parentId = parentId;
        this.recordId = recordId;
        this.time = time;
        this.size = size;
        this.isBackground = isBackground;
        this.channel = CHANNEL;
        this.fileItemInfo = fileItemInfo;
        this.errInfo = errInfo;
        this.fileId = fileId;
    }

    @Override
    public void setErrInfo(ErrorInfo errInfo) {
        this.errInfo = errInfo;
    }

    @Override
    public String getSha1() {
        // Null while no LocalFileInfo is attached; the constructor or loadFileItemInfo supplies
        // one.
        return fileItemInfo != null ? fileItemInfo.sha1 : null;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Writes time, which getTime returns. The final size field never changes after construction.
     */
    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("file_path", filePath);
            json.put("file_name", fileName);
            json.put("parent_id", parentId);
            json.put("channel", channel);
            json.put("record_id", recordId);
            json.put("time", time);
            json.put("is_background", isBackground);
            json.put("size", size);

            // Optional parts are written only when they are non-null, so a missing key means null,
            // which is how parse reads them back.
            if (fileItemInfo != null) {
                json.put("file_item_info", fileItemInfo.toJson());
            }
            if (errInfo != null) {
                json.put("err_info", errInfo.toJson());
            }
            if (fileId != null) {
                json.put("fileId", fileId);
            }

            return json;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and toJson needs no throws
            // clause for callers going through TransferTask.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ErrorInfo getErrInfo() {
        return errInfo;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getKey() {
        // The file path serves as the identity key, so two tasks for the same path share a key.
        return filePath;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    public void loadFileItemInfo(Context context) throws IOException {
        // Rereads the file's info and replaces the current value. If read throws, the assignment
        // never happens and the previous value is kept.
        fileItemInfo = LocalFileInfo.LocalFileInfoReader.read(context, filePath);
    }

    public LocalFileInfo getFileItemInfo() {
        return fileItemInfo;
    }

    public String getLocalId() {
        return localId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @Override
    public String toString() {
        return "FileUploadInfo{" +
                "fileName='" + fileName + '\'' +
                ", fileId='" + getFileId() + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isBackground='" + isBackground + '\'' +
                ", time='" + time + '\'' +
                ", size='" + size + '\'' +
                ", sha1='" + getSha1() + '\'' +
                ", coverUrl='" + getCoverUrl() + '\'' +
                ", mErrInfo=" + errInfo +
                '}';
    }

    public static class FileUploadInfoFactory {
        /**
         * file_name, file_path, parent_id, time, size and is_background are required, and
         * getString, getLong and getBoolean throw JSONException when they are absent. record_id,
         * file_item_info, err_info and fileId are optional and default to null.
         */
        public static FileUploadInfo parse(JSONObject jsonObject) throws JSONException {
            LocalFileInfo fileItemInfo = null;
            if (jsonObject.has("file_item_info")) {
                // The nested value is fetched as a string and reparsed into a JSONObject before
                // LocalFileInfoReader.fromJson turns it into a LocalFileInfo.
                fileItemInfo = LocalFileInfo.LocalFileInfoReader.fromJson(new JSONObject(jsonObject.getString("file_item_info")));
            }

            String recordId = null;
            if (jsonObject.has("record_id")) {
                recordId = jsonObject.getString("record_id");
            }

            ErrorInfo errInfo = null;
            if (jsonObject.has("err_info")) {
                errInfo = ErrorInfo.ErrorInfoParser.parse(new JSONObject(jsonObject.getString("err_info")));
            }

            String fileId = null;
            if (jsonObject.has("fileId")) {
                fileId = jsonObject.getString("fileId");
            }
            return new FileUploadInfo(
                    jsonObject.getString("file_name"),
                    jsonObject.getString("file_path"),
                    jsonObject.getString("parent_id"),
                    recordId,
                    jsonObject.getLong("time"),
                    jsonObject.getLong("size"),
                    jsonObject.getBoolean("is_background"),
                    fileItemInfo,
                    errInfo,
                    fileId
            );
        }
    }
}
