/*
 * Describes one transfer record of a cloud file and converts it to and from JSON. toJson writes
 * only the fields kept in the record JSON: id, name, path, hash, completion time and cover.
 * CloudFileInfoParser.parse takes the rest (key, type, size and access time) as arguments, so a
 * caller must supply those again when reading a record back. FileType maps between enum values and
 * the string labels stored as type, and getCachePaths pulls the path out of each stored record
 * string.
 */
package app.cloud.file;

import android.accounts.Account;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import appconfig.AppConfig;

public class CloudFileInfo {


    public final String identifyKey;

    public final String name;

    public final String fileId;

    public final String sha1;

    public final String path;

    public final String type;

    public final long size;

    public final long doneTime;

    public final long lastAccessTime;

    public final String coverUrl;


    public CloudFileInfo(String identifyKey, String name, String fileId, String sha1, String path, String type, long size, long doneTime, long lastAccessTime, String coverUrl) {
        this.identifyKey = identifyKey;
        this.name = name;
        this.fileId = fileId;
        this.sha1 = sha1;
        this.path = path;
        this.type = type;
        this.size = size;
        this.doneTime = doneTime;
        this.lastAccessTime = lastAccessTime;
        this.coverUrl = coverUrl;
    }

    /**
     * Turns JSONException into an unchecked IllegalStateException, so callers need no try block.
     */
    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("file_id", fileId);
            jo.put("name", name);
            jo.put("path", path);
            jo.put("sha1", sha1);
            jo.put("done_time", doneTime);
            jo.put("cover_url", coverUrl);
            return jo;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public String toString() {

        return CloudFileInfo.class.getSimpleName() + "{identifyKey:" + identifyKey + ", name" + name
                + ", fileID:" + fileId
                + ", sha1:" + sha1
                + ", path:" + path
                + ", type:" + type
                + ", size:" + size
                + ", doneTime" + doneTime
                + ", lastAccessTime" + lastAccessTime;
    }

    public enum FileType {
        UPLOAD("upload"), DOWNLOAD("download"), PREVIEW("preview"), DOCUMENT("document");

        public String label;

        FileType(String value) {
            this.label = value;
        }

        /**
         * Matches labels exactly and case-sensitively. Any other value, including null, ends in
         * IllegalStateException rather than a null result; for example "upload" gives UPLOAD while
         * "Upload" throws.
         */
        public static FileType fromValue(String value) {
            FileType[] fileTypes = FileType.values();
            for (FileType type : fileTypes) {
                if (type.label.equals(value)) {
                    return type;
                }
            }
            throw new IllegalStateException("should not run to there.");
        }

    }

    public static class CloudFileInfoParser {

        /**
         * file_id and cover_url may be absent and then become null. name, path, sha1 and done_time
         * are required, and a missing one throws JSONException.
         */
        public static CloudFileInfo parse(String identifyKey, JSONObject jo, String fileType, long size, long lastAccessTime) throws JSONException {
            String fileId = null;
            if (jo.has("file_id")) {
                fileId = jo.getString("file_id");
            }
            String tmpName = jo.getString("name");
            String tmpPath = jo.getString("path");
            String tmpSha1 = jo.getString("sha1");
            long tmpDoneTime = jo.getLong("done_time");
            String tmpCoverUrl = null;
            if (jo.has("cover_url")) {
                tmpCoverUrl = jo.getString("cover_url");
            }
            return new CloudFileInfo(identifyKey, tmpName, fileId, tmpSha1, tmpPath, fileType, size, tmpDoneTime, lastAccessTime, tmpCoverUrl);
        }

        /**
         * Returns an empty list when list is null or no account is set; each entry must be JSON
         * text containing path.
         */
        public static List<String> getCachePaths(List<String> list) throws JSONException {
            if (list == null) {
                return new ArrayList<>();
            }

            // The account is only tested for presence; nothing about it shapes the returned paths.
            Account account = AppConfig.getInstance().getAccount();
            if (account == null) {
                return new ArrayList<>();
            }

            List<String> result = new ArrayList<>();
            // Entries are parsed in order, so the result lines up with the input list. One
            // malformed entry makes the whole call throw JSONException, and no partial list is
            // returned.
            for (String jsonStr : list) {
                JSONObject jo = new JSONObject(jsonStr);
                // A record's path is the cached copy's whole local path (TransferTaskMapper.createRecord).
                result.add(jo.getString("path"));
            }

            return result;
        }
    }


}
