/*
 * Holds the metadata of one cloud file or folder as read from JSON and written back to it. The
 * parser fills defaults for fields that may be missing. The type string decides, both in parsing
 * and in toJson, whether size, label and sha1 apply, since folders carry none of them. Only name
 * can change after construction.
 */
package app.cloud.file;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileMeta {
    public final String id;

    private String name;

    public final long modifyTime;

    public final long createTime;

    public final long localModifyTime;

    public final long localCreateTime;

    public final String type;

    public final String parentId;

    public final String revision;

    public final String status;

    public final long size;

    public final String label;

    public final String sha1;

    private String coverUrl;

    public final String privacyStatus;

    public CloudFileMeta(String id, String name, long modifyTime, long createTime, long localModifyTime, long localCreateTime, String type, String parentId, String revision, String status, long size, String label, String sha1, String coverUrl, String privacyStatus) {
        this.id = id;
        this.name = name;
        this.modifyTime = modifyTime;
        this.createTime = createTime;
        this.localModifyTime = localModifyTime;
        this.localCreateTime = localCreateTime;
        this.type = type;
        this.parentId = parentId;
        this.revision = revision;
        this.status = status;
        this.size = size;
        this.label = label;
        this.sha1 = sha1;
        this.coverUrl = coverUrl;
        this.privacyStatus = privacyStatus;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return "folder".equals(type);
    }

    /**
     * Compares against privacyStatus, which the parser sets to NORMAL when the JSON has none.
     */
    public boolean isPrivacy() {
        return privacyStatus.equals("PRIVACY");
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Local times are not written, so parsing this output gives localModifyTime and
     * localCreateTime equal to modifyTime and createTime.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("modifyTime", modifyTime);
        jo.put("createTime", createTime);
        jo.put("type", type);
        jo.put("parentId", parentId);
        jo.put("revision", revision);
        jo.put("status", status);
        jo.put("coverUrl", coverUrl);
        // Folders leave out size, label and sha1, matching the parser, which reads them only for
        // non-folders.
        if (!"folder".equals(type)) {
            jo.put("size", size);
            jo.put("label", label);
            jo.put("sha1", sha1);
        }
        jo.put("privacyStatus", privacyStatus);

        return jo;
    }

    public static class CloudFileMetaParser {

        public static CloudFileMeta parse(JSONObject jo) throws JSONException {
            long size = 0;
            String label = null;
            String sha1 = null;

            boolean isFolder = "folder".equals(jo.getString("type"));

            // For a file, a missing size becomes -1, which sets it apart from a folder's 0. label
            // and sha1 are still required and throw JSONException if absent.
            if (!isFolder) {
                if (jo.has("size")) {
                    size = jo.getLong("size");
                } else {
                    size = -1;
                }
                label = jo.getString("label");
                sha1 = jo.getString("sha1");
            }
            String coverUrl = null;
            if (jo.has("coverUrl")) {
                coverUrl = jo.getString("coverUrl");
            }

            // Local times fall back to the remote times, and privacyStatus falls back to NORMAL,
            // when their keys are absent; every other argument is required.
            return new CloudFileMeta(
                    jo.getString("id"),
                    jo.getString("name"),
                    jo.getLong("modifyTime"),
                    jo.getLong("createTime"),
                    jo.has("localModifyTime") ? jo.getLong("localModifyTime") : jo.getLong("modifyTime"),

                    jo.has("localCreateTime") ? jo.getLong("localCreateTime") : jo.getLong("createTime"),
                    jo.getString("type"),
                    jo.getString("parentId"),
                    jo.getString("revision"),
                    jo.getString("status"),
                    size,
                    label,
                    sha1,
                    coverUrl,
                    jo.has("privacyStatus")? jo.getString("privacyStatus") : "NORMAL");
        }

    }
}
