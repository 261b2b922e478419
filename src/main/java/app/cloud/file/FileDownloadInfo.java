/*
 * One download task as stored and passed around by the transfer code. It implements TransferTask,
 * serializes with toJson, and is rebuilt by FileDownloadInfoParser.parse, which reads the same
 * keys back. Its identity is getKey, built from sha1 and fileId, so TaskQueue treats two infos
 * with equal values there as the same task even if name, path or time differ. filePath, time and
 * errInfo stay mutable so a queued task can be updated in place.
 */
package app.cloud.file;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadInfo implements TransferTask {

    public final String fileId;

    public final String fileName;

    public final String sha1;

    /**
     * May be null; the parser leaves it null when file_path is absent.
     */
    public String filePath;

    public final boolean isCloudDocument;

    public final boolean isBackground;

    /**
     * 以下字段不参与生成key
     */
    public final long size;

    /**
     * Sort key in TaskQueue, newest first; changing it after insertion takes effect only at the
     * next sort.
     */
    public long time;

    public final String coverUrl;

    public ErrorInfo errInfo;

    public FileDownloadInfo(String fileId, String fileName, String filePath, String sha1, boolean isCloudDocument, boolean isBackground, long size, long time, String coverUrl, ErrorInfo errInfo) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.sha1 = sha1;
        this.isCloudDocument = isCloudDocument;
        this.isBackground = isBackground;
        this.size = size;
        this.time = time;
        this.coverUrl = coverUrl;
        this.errInfo = errInfo;
    }

    @Override
    public void setErrInfo(ErrorInfo errInfo) {
        this.errInfo = errInfo;
    }

    @Override
    public String getSha1() {
        return sha1;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setTime(long newTime) {
        this.time = newTime;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("fileId", fileId);
            jo.put("file_name", fileName);
            jo.put("file_path", filePath);
            jo.put("sha1", sha1);
            // isCloudDocument is stored as a boolean under file_type, and the parser reads it back
            // from that same key.
            jo.put("file_type", isCloudDocument);
            jo.put("is_background", isBackground);
            jo.put("size", size);
            jo.put("time", time);
            jo.put("cover_url", coverUrl);
            // The key is left out when there is no error, and the parser reads its absence back as
            // null.
            if (errInfo != null) {
                jo.put("err_info", errInfo.toJson());
            }
            return jo;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ErrorInfo getErrInfo() {
        return errInfo;
    }

    @Override
    public long getTime() {
        return this.time;
    }

    /**
     * Example: sha1 abc and fileId 42 give abc_42. A null part appears as the text null.
     */
    @Override
    public String getKey() {
        return sha1 + "_" + fileId;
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
        return coverUrl;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    @NonNull
    @Override
    public String toString() {
        return "FileDownloadInfo{" +
                "fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", sha1='" + sha1 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isCloudDocument=" + isCloudDocument +
                ", isBackground=" + isBackground +
                ", time=" + time +
                ", size=" + size +
                ", coverUrl='" + coverUrl + '\'' +
                ", errInfo:" + errInfo + '}';
    }

    public static class FileDownloadInfoParser {

        /**
         * fileId, file_name, sha1, file_type, is_background, size and time are required.
         * file_path, cover_url and err_info are optional and become null when absent.
         */
        public static FileDownloadInfo parse(JSONObject jo) throws JSONException {
            String fileId = jo.getString("fileId");
            String fileName = jo.getString("file_name");
            String filePath = null;
            if (jo.has("file_path")) {
                filePath = jo.getString("file_path");
            }
            String sha1 = jo.getString("sha1");
            boolean isCloudDocument = jo.getBoolean("file_type");
            boolean isBackground = jo.getBoolean("is_background");
            long size = jo.getLong("size");
            long time = jo.getLong("time");

            String coverUrl = null;
            if (jo.has("cover_url")) {
                coverUrl = jo.getString("cover_url");
            }

            ErrorInfo errInfo = null;
            if (jo.has("err_info")) {
                // err_info is read as text, then parsed as its own JSON object before
                // ErrorInfoParser reads the code.
                JSONObject jo2 = new JSONObject(jo.getString("err_info"));
                errInfo = ErrorInfo.ErrorInfoParser.parse(jo2);
            }

            return new FileDownloadInfo(fileId, fileName, filePath, sha1, isCloudDocument, isBackground, size, time, coverUrl, errInfo);
        }
    }


}
