// Part of the stand-in for the cloud drive server (see DriveServer): one user's folders and files,
// kept under a directory (state.json, file bodies by sha1 under blobs/, thumbnails under thumbs/).
package drive.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one user's drive as JSON records keyed by id, writing records and settings to state.json
 * through a temporary file after changes and reloading them in the constructor. The entry methods
 * lock the store, and deleted records stay in the map marked "deleted". Move, copy, delete and
 * slides-to-PDF requests run on a background thread that locks the store for each item and reports
 * through taskStatus. Uploads take three steps: createFile reuses a stored blob with the same sha1
 * or opens an upload, uploadBlock keeps each block whose sha1 matches, and commitFile joins the
 * blocks, checks the whole sha1 and adds the record; thumbnails go the same way.
 */
public class DriveStore {
    static final String ROOT = "0";
    /** The name of the private space folder in the root; no other root folder may take it. */
    static final String PRIVACY_FOLDER_NAME = "Private space";
    static final long QUOTA = 5L * 1024 * 1024 * 1024;

    private final File dir;
    private final String baseUrl;
    private final Map<String, JSONObject> records = new LinkedHashMap<>();
    private JSONObject settings = new JSONObject();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, String> downloadTokens = new HashMap<>();

    DriveStore(File dir, String baseUrl) throws IOException, JSONException {
        this.dir = dir;
        this.baseUrl = baseUrl;
        new File(dir, "blobs").mkdirs();
        new File(dir, "thumbs").mkdirs();
        new File(dir, "uploads").mkdirs();
        File state = new File(dir, "state.json");
        if (state.exists()) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
            JSONArray array = json.getJSONArray("records");
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                records.put(record.getString("id"), record);
            }
            settings = json.getJSONObject("settings");
        }
    }

    private void save() throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("records", new JSONArray(records.values()));
        json.put("settings", settings);
        File tmp = new File(dir, "state.json.tmp");
        Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---- records

    private static String typeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("jpe?g|png|gif|bmp|webp|heic|heif")) {
            return "pic";
        } else if (ext.matches("mp4|mkv|avi|mov|3gp|wmv|flv|webm")) {
            return "video";
        } else if (ext.matches("mp3|aac|flac|wav|ogg|m4a|amr|wma")) {
            return "audio";
        } else if (ext.matches("docx?|xlsx?|pptx?|pdf|txt|rtf|html?|wps|csv|key|pages|numbers")) {
            return "doc";
        }
        return "other";
    }

    private static boolean isNormal(JSONObject record) {
        return "normal".equals(record.optString("status"));
    }

    private static boolean isFolder(JSONObject record) {
        return "folder".equals(record.optString("type"));
    }

    private JSONObject normalRecord(String id, int code) throws DriveError {
        JSONObject record = records.get(id);
        if (record == null || !isNormal(record)) {
            throw new DriveError(code, "no such record: " + id);
        }
        return record;
    }

    /** The root, or a normal folder; 11002 otherwise. */
    private void checkFolder(String id, int code) throws DriveError {
        if (!ROOT.equals(id) && !isFolder(normalRecord(id, code))) {
            throw new DriveError(code, "not a folder: " + id);
        }
    }

    private String privacyOf(String folderId) {
        return ROOT.equals(folderId) ? "NORMAL" : records.get(folderId).optString("privacyStatus", "NORMAL");
    }

    private static void checkName(String name) throws DriveError {
        if (name == null || name.isEmpty() || !name.equals(name.trim()) || name.length() > 160
                || name.matches("^\\.*$") || name.matches(".*[\\\\/:*?\"<>|\\x00-\\x1f].*")) {
            throw new DriveError(10002, "invalid name: " + name);
        }
    }

    private JSONObject childNamed(String parentId, String name) {
        for (JSONObject record : records.values()) {
            if (isNormal(record) && parentId.equals(record.optString("parentId"))
                    && name.equalsIgnoreCase(record.optString("name"))) {
                return record;
            }
        }
        return null;
    }

    private void checkNewName(String parentId, String name, String selfId) throws DriveError {
        checkName(name);
        if (ROOT.equals(parentId) && PRIVACY_FOLDER_NAME.equalsIgnoreCase(name)
                && (selfId == null || !"PRIVACY".equals(records.get(selfId).optString("privacyStatus")))) {
            throw new DriveError(11017, "reserved name: " + name);
        }
        JSONObject other = childNamed(parentId, name);
        if (other != null && !other.optString("id").equals(selfId)) {
            throw new DriveError(11005, "name exists: " + name);
        }
    }

    private JSONObject newRecord(String parentId, String name, String type) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject record = new JSONObject();
        record.put("id", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        record.put("parentId", parentId);
        record.put("name", name);
        record.put("type", type);
        record.put("size", 0);
        record.put("revision", "1");
        record.put("status", "normal");
        record.put("createTime", now);
        record.put("modifyTime", now);
        record.put("privacyStatus", privacyOf(parentId));
        records.put(record.getString("id"), record);
        return record;
    }

    private static void touch(JSONObject record) throws JSONException {
        record.put("revision", String.valueOf(Long.parseLong(record.getString("revision")) + 1));
        record.put("modifyTime", System.currentTimeMillis());
    }

    /** A record as the app reads it; the thumbnail and encryption state stay inside. */
    private static JSONObject view(JSONObject record) throws JSONException {
        JSONObject json = new JSONObject(record.toString());
        json.remove("thumbnails");
        json.remove("encryptInfo");
        if (!isFolder(record)) {
            json.put("label", record.optString("type"));
        }
        return json;
    }

    private static Comparator<JSONObject> order(String order) {
        Comparator<JSONObject> byOrder;
        if ("NAME".equals(order)) {
            byOrder = Comparator.comparing(r -> r.optString("name").toLowerCase(Locale.ROOT));
        } else if ("SIZE".equals(order)) {
            byOrder = Comparator.comparingLong((JSONObject r) -> r.optLong("size")).reversed();
        } else if ("SIZE_ASC".equals(order)) {
            byOrder = Comparator.comparingLong(r -> r.optLong("size"));
        } else if ("LOCAL_TIME".equals(order)) {
            byOrder = Comparator.comparingLong((JSONObject r) -> r.optLong("localModifyTime", r.optLong("modifyTime"))).reversed();
        } else {
            byOrder = Comparator.comparingLong((JSONObject r) -> r.optLong("modifyTime")).reversed();
        }
        return Comparator.comparing((JSONObject r) -> !isFolder(r)).thenComparing(byOrder);
    }

    private static JSONObject page(List<JSONObject> list, String order, int pageNo, int limit) throws JSONException {
        list.sort(order(order));
        int from = Math.max(0, (pageNo - 1) * limit);
        JSONArray array = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + limit); i++) {
            array.put(view(list.get(i)));
        }
        JSONObject data = new JSONObject();
        data.put("hasMore", from + limit < list.size());
        data.put("allCount", list.size());
        data.put("records", array);
        return data;
    }

    synchronized JSONObject children(String parentId, int pageNo, int limit, String type, String order,
            String privacyStatus) throws DriveError, JSONException {
        checkFolder(parentId, 11002);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records.values()) {
            if (!isNormal(record) || !parentId.equals(record.optString("parentId"))) {
                continue;
            }
            if ("folder".equals(type) && !isFolder(record)) {
                continue;
            }
            String privacy = record.optString("privacyStatus", "NORMAL");
            if (("PRIVACY".equals(privacyStatus) || "NORMAL".equals(privacyStatus)) && !privacy.equals(privacyStatus)) {
                continue;
            }
            list.add(record);
        }
        return page(list, order, pageNo, limit);
    }

    synchronized JSONObject dirPath(String id) throws DriveError, JSONException {
        List<JSONObject> chain = new ArrayList<>();
        String current = id;
        while (!ROOT.equals(current)) {
            JSONObject record = normalRecord(current, 11002);
            chain.add(0, record);
            current = record.getString("parentId");
        }
        StringBuilder path = new StringBuilder();
        JSONArray array = new JSONArray();
        for (JSONObject record : chain) {
            path.append(path.length() == 0 ? "" : "/").append(record.getString("name"));
            array.put(view(record));
        }
        JSONObject data = new JSONObject();
        // The path from the root, "docs/a.txt", as the app shows it after a leading separator.
        data.put("path", path.toString());
        data.put("records", array);
        return data;
    }

    synchronized JSONObject fullRecords(JSONArray ids) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject record = records.get(ids.getString(i));
            if (record == null) {
                failed.put(ids.getString(i));
            } else {
                found.put(view(record));
            }
        }
        JSONObject data = new JSONObject();
        data.put("records", found);
        data.put("failedIds", failed);
        return data;
    }

    /**
     * type: a record type (pic, doc, video, audio, other; "folder" or none searches all);
     * queryString: a part of the name; startTime/endTime bound modifyTime; label: a document kind
     * (doc, xls, ppt, pdf, or other for the remaining documents).
     */
    synchronized JSONObject search(String type, String queryString, String startTime, String endTime, String order,
            int pageNo, int limit, String label) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records.values()) {
            if (!isNormal(record) || "PRIVACY".equals(record.optString("privacyStatus"))) {
                continue;
            }
            String name = record.optString("name").toLowerCase(Locale.ROOT);
            if (type != null && !"folder".equals(type) && !type.equals(record.optString("type"))) {
                continue;
            }
            if (label != null) {
                String kind = name.matches(".*\\.(docx?|xlsx?|pptx?|pdf)$") ? name.replaceAll(".*\\.(doc|xls|ppt|pdf)x?$", "$1") : "other";
                if (!"doc".equals(record.optString("type")) || !label.equals(kind)) {
                    continue;
                }
            }
            if (queryString != null && !name.contains(queryString.toLowerCase(Locale.ROOT))) {
                continue;
            }
            long time = record.optLong("modifyTime");
            if ((startTime != null && time < Long.parseLong(startTime)) || (endTime != null && time > Long.parseLong(endTime))) {
                continue;
            }
            list.add(record);
        }
        return page(list, order, pageNo, limit);
    }

    synchronized JSONObject createFolder(String parentId, String name) throws DriveError, JSONException, IOException {
        checkFolder(parentId, 11002);
        checkNewName(parentId, name, null);
        JSONObject record = newRecord(parentId, name, "folder");
        save();
        return view(record);
    }

    synchronized JSONObject createPrivacyFolder() throws JSONException, IOException {
        for (JSONObject record : records.values()) {
            if (isNormal(record) && ROOT.equals(record.optString("parentId")) && "PRIVACY".equals(record.optString("privacyStatus"))) {
                return view(record);
            }
        }
        JSONObject record = newRecord(ROOT, PRIVACY_FOLDER_NAME, "folder");
        record.put("privacyStatus", "PRIVACY");
        save();
        return view(record);
    }

    synchronized JSONObject rename(String id, String newName) throws DriveError, JSONException, IOException {
        JSONObject record = normalRecord(id, 11002);
        checkNewName(record.getString("parentId"), newName, id);
        record.put("name", newName);
        if (!isFolder(record)) {
            record.put("type", typeOf(newName));
        }
        touch(record);
        save();
        return view(record);
    }

    private long usedSpace() {
        long used = 0;
        for (JSONObject record : records.values()) {
            used += record.optLong("size");
        }
        return used;
    }

    synchronized JSONObject quota() throws JSONException {
        long trash = 0;
        for (JSONObject record : records.values()) {
            if (!isNormal(record)) {
                trash += record.optLong("size");
            }
        }
        JSONObject data = new JSONObject();
        data.put("total", QUOTA);
        data.put("used", usedSpace());
        data.put("trash", trash);
        data.put("warn", usedSpace() * 10 > QUOTA * 9);
        return data;
    }

    /**
     * The account's plan, kept with the user's settings: the free plan ("None" level) with QUOTA,
     * until another plan is stored.
     */
    synchronized JSONObject member() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("name", settings.optString("memberName", "Free"));
        data.put("level", settings.optString("memberLevel", "None"));
        return data;
    }

    // ---- server tasks: move, copy, delete, ppt to pdf

    private static class Task {
        String id;
        String operateType;
        String status = "RUNNING";
        int progress;
        int errCode;
        String errMessage;
        JSONArray failedRecords = new JSONArray();
        JSONArray resultIds = new JSONArray();
        /** For a PDF save: {pdfId, recommendName} of each PDF made. */
        JSONArray pdfIds = new JSONArray();
    }

    synchronized JSONObject fileOperation(String operateRecords, String operateType) throws DriveError, JSONException {
        final JSONArray items;
        try {
            items = new JSONArray(operateRecords);
        } catch (JSONException e) {
            throw new DriveError(10008, "bad operateRecords");
        }
        final String kind = operateType.toUpperCase(Locale.ROOT);
        if (!kind.matches(".*(MOVE|COPY|DELETE|PPT).*")) {
            throw new DriveError(10008, "bad operateType: " + operateType);
        }
        final Task task = new Task();
        task.id = UUID.randomUUID().toString();
        task.operateType = operateType;
        tasks.put(task.id, task);
        new Thread(() -> runTask(task, kind, items), "drive-task").start();
        JSONObject data = new JSONObject();
        data.put("taskId", task.id);
        data.put("expireTime", System.currentTimeMillis() + 10 * 60 * 1000);
        data.put("interval", 1000);
        return data;
    }

    private void runTask(Task task, String kind, JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            synchronized (this) {
                JSONObject item = items.optJSONObject(i);
                String id = item == null ? null : item.optString("id", null);
                try {
                    if (kind.contains("DELETE")) {
                        delete(normalRecord(id, 11001));
                        task.resultIds.put(id);
                    } else if (kind.contains("PPT")) {
                        task.pdfIds.put(savePdf(id));
                    } else {
                        String target = item.optString("parentId", null);
                        JSONObject record = normalRecord(id, 11002);
                        checkFolder(target, 11004);
                        for (String p = target; !ROOT.equals(p); p = records.get(p).optString("parentId")) {
                            if (p.equals(id)) {
                                throw new DriveError(11010, "target inside source");
                            }
                        }
                        if (childNamed(target, record.getString("name")) != null) {
                            throw new DriveError(11003, "name exists in target");
                        }
                        if (kind.contains("COPY")) {
                            if (usedSpace() + treeSize(record) > QUOTA) {
                                throw new DriveError(10006, "storage full");
                            }
                            task.resultIds.put(copy(record, target).getString("id"));
                        } else {
                            record.put("parentId", target);
                            setPrivacy(record, privacyOf(target));
                            touch(record);
                            task.resultIds.put(id);
                        }
                    }
                } catch (DriveError e) {
                    JSONObject failed = new JSONObject();
                    JSONObject from = new JSONObject();
                    try {
                        failed.put("errCode", e.code);
                        JSONObject record = id == null ? null : records.get(id);
                        from.put("id", id);
                        if (record != null) {
                            from.put("name", record.optString("name"));
                            from.put("type", record.optString("type"));
                            from.put("label", record.optString("type"));
                        }
                        failed.put("from", from);
                    } catch (JSONException ignored) {
                    }
                    task.failedRecords.put(failed);
                    if (task.errCode == 0) {
                        task.errCode = e.code;
                        task.errMessage = e.getMessage();
                    }
                } catch (JSONException e) {
                    task.failedRecords.put(new JSONObject());
                    task.errCode = 10008;
                    task.errMessage = e.toString();
                }
                task.progress = (i + 1) * 100 / items.length();
            }
        }
        synchronized (this) {
            try {
                save();
            } catch (IOException | JSONException e) {
                task.errCode = 500;
                task.errMessage = e.toString();
            }
            task.status = task.errCode == 0 ? "SUCCESS" : "FAILED";
        }
    }

    private List<JSONObject> childrenOf(String id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records.values()) {
            if (isNormal(record) && id.equals(record.optString("parentId"))) {
                list.add(record);
            }
        }
        return list;
    }

    private void delete(JSONObject record) throws JSONException {
        for (JSONObject child : childrenOf(record.getString("id"))) {
            delete(child);
        }
        record.put("status", "deleted");
        touch(record);
    }

    private void setPrivacy(JSONObject record, String privacy) throws JSONException {
        record.put("privacyStatus", privacy);
        for (JSONObject child : childrenOf(record.getString("id"))) {
            setPrivacy(child, privacy);
        }
    }

    private long treeSize(JSONObject record) {
        long size = record.optLong("size");
        for (JSONObject child : childrenOf(record.optString("id"))) {
            size += treeSize(child);
        }
        return size;
    }

    private JSONObject copy(JSONObject record, String target) throws JSONException {
        JSONObject copy = new JSONObject(record.toString());
        JSONObject fresh = newRecord(target, record.getString("name"), record.getString("type"));
        copy.put("id", fresh.getString("id"));
        copy.put("parentId", target);
        copy.put("revision", "1");
        copy.put("createTime", fresh.getLong("createTime"));
        copy.put("modifyTime", fresh.getLong("modifyTime"));
        copy.put("privacyStatus", fresh.getString("privacyStatus"));
        records.put(copy.getString("id"), copy);
        for (JSONObject child : childrenOf(record.getString("id"))) {
            copy(child, copy.getString("id"));
        }
        return copy;
    }

    synchronized JSONObject taskStatus(String taskId) throws DriveError, JSONException {
        Task task = tasks.get(taskId);
        if (task == null) {
            throw new DriveError(10008, "no such task: " + taskId);
        }
        JSONObject data = new JSONObject();
        data.put("taskId", task.id);
        data.put("status", task.status);
        data.put("operateType", task.operateType);
        data.put("progress", task.progress);
        JSONObject result = new JSONObject();
        result.put("ids", task.resultIds);
        if (task.pdfIds.length() > 0) {
            result.put("pdfIds", task.pdfIds);
        }
        data.put("taskResult", result);
        if ("FAILED".equals(task.status)) {
            data.put("errCode", task.errCode);
            data.put("errMessage", task.errMessage);
            data.put("failedRecords", task.failedRecords);
        }
        return data;
    }

    // ---- uploads: create (exists by sha1, or blocks to send), block upload, commit

    private static class Upload {
        String id;
        JSONObject request;
        /** The expected sha1 of each block, in order. */
        List<String> blockSha1s = new ArrayList<>();
        String sha1;
        /** For thumbnails: the record and "small" or "large". */
        String recordId;
        String thumbnailSize;
    }

    static String sha1Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private File blob(String sha1) {
        return new File(dir, "blobs/" + sha1.toLowerCase(Locale.ROOT));
    }

    private File thumb(String recordId, String size) {
        return new File(dir, "thumbs/" + recordId + "-" + size);
    }

    /**
     * The kss the app sends lists the blocks: {"block_infos":[{"sha1":..,"size":..},..]}; without
     * it the whole file is one block.
     */
    private JSONObject newUpload(Upload upload, String kss, long size) throws JSONException {
        upload.id = UUID.randomUUID().toString().replace("-", "");
        JSONArray blocks = kss == null ? null : new JSONObject(kss).optJSONArray("block_infos");
        if (blocks == null || blocks.length() == 0) {
            upload.blockSha1s.add(upload.sha1);
        } else {
            for (int i = 0; i < blocks.length(); i++) {
                upload.blockSha1s.add(blocks.getJSONObject(i).getString("sha1").toLowerCase(Locale.ROOT));
            }
        }
        uploads.put(upload.id, upload);
        JSONArray blockMetas = new JSONArray();
        for (int i = 0; i < upload.blockSha1s.size(); i++) {
            JSONObject meta = new JSONObject();
            meta.put("block_meta", upload.id + "-" + i);
            meta.put("is_existed", false);
            blockMetas.put(meta);
        }
        JSONObject kssReply = new JSONObject();
        kssReply.put("is_existed", false);
        kssReply.put("file_meta", upload.id);
        kssReply.put("block_metas", blockMetas);
        kssReply.put("node_urls", new JSONArray().put(baseUrl + "/kss/upload"));
        return kssReply;
    }

    private JSONObject thumbnailStatus(JSONObject record) throws JSONException {
        JSONObject thumbnails = record.optJSONObject("thumbnails");
        if (thumbnails == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        for (String size : new String[]{"small", "large"}) {
            info.put(size + "Status", thumb(record.getString("id"), size).exists() ? "custom" : thumbnails.optString(size, "none"));
            int edge = "small".equals(size) ? 270 : 1080;
            int width = thumbnails.optInt("width", edge);
            int height = thumbnails.optInt("height", edge);
            double scale = Math.min(1.0, (double) edge / Math.max(1, Math.min(width, height)));
            JSONObject sizeInfo = new JSONObject();
            sizeInfo.put("width", (int) Math.round(width * scale));
            sizeInfo.put("height", (int) Math.round(height * scale));
            sizeInfo.put("compressInt", 80);
            info.put(size + "SizeInfo", sizeInfo);
        }
        return info;
    }

    private JSONObject addFile(JSONObject request, String sha1, boolean clientThumbnails, String encryptInfo)
            throws DriveError, JSONException, IOException {
        String parentId = request.getString("parentId");
        String name = request.getString("fileName");
        checkFolder(parentId, 11002);
        checkNewName(parentId, name, null);
        JSONObject record = newRecord(parentId, name, typeOf(name));
        record.put("size", request.optLong("size"));
        record.put("sha1", sha1);
        if (request.has("localModifyTime")) {
            record.put("localModifyTime", request.getLong("localModifyTime"));
            record.put("localCreateTime", request.optLong("localCreateTime", request.getLong("localModifyTime")));
        }
        if (encryptInfo != null) {
            record.put("encryptInfo", new JSONObject(encryptInfo));
        }
        String type = record.getString("type");
        if ("pic".equals(type) || "video".equals(type)) {
            JSONObject thumbnails = new JSONObject();
            String status = clientThumbnails ? "none" : "useOriginal";
            thumbnails.put("small", status);
            thumbnails.put("large", status);
            JSONObject exif = request.optJSONObject("exifInfo");
            if (exif != null && exif.has("width") && exif.has("height")) {
                thumbnails.put("width", exif.getInt("width"));
                thumbnails.put("height", exif.getInt("height"));
            }
            record.put("thumbnails", thumbnails);
        }
        save();
        JSONObject data = view(record);
        JSONObject thumbnailStatus = thumbnailStatus(record);
        if (thumbnailStatus != null) {
            data.put("thumbnailStatusInfo", thumbnailStatus);
        }
        return data;
    }

    synchronized JSONObject createFile(Map<String, String> params) throws DriveError, JSONException, IOException {
        JSONObject request = new JSONObject(params.get("data"));
        // The file's own record (data) carries its sha1; the separate parameter is the fallback.
        String sha1 = request.optString("sha1").matches("[0-9a-fA-F]{40}") ? request.getString("sha1") : params.get("sha1");
        if (sha1 == null || !sha1.matches("[0-9a-fA-F]{40}")) {
            throw new DriveError(10008, "no sha1 for the file");
        }
        sha1 = sha1.toLowerCase(Locale.ROOT);
        checkFolder(request.getString("parentId"), 11002);
        checkNewName(request.getString("parentId"), request.getString("fileName"), null);
        if (usedSpace() + request.optLong("size") > QUOTA) {
            throw new DriveError(10006, "storage full");
        }
        boolean clientThumbnails = "true".equals(params.get("isClientUploadThumbnail"));
        if (blob(sha1).exists()) {
            JSONObject data = addFile(request, sha1, clientThumbnails, params.get("encryptInfo"));
            data.put("exists", true);
            return data;
        }
        Upload upload = new Upload();
        upload.request = request;
        upload.sha1 = sha1;
        JSONObject data = new JSONObject();
        data.put("exists", false);
        data.put("kss", newUpload(upload, params.get("kss"), request.optLong("size")));
        data.put("uploadId", upload.id);
        return data;
    }

    synchronized boolean ownsBlock(String blockMeta) {
        int dash = blockMeta == null ? -1 : blockMeta.lastIndexOf('-');
        return dash > 0 && uploads.containsKey(blockMeta.substring(0, dash));
    }

    /** The body of one block; its sha1 must be the one the create request announced. */
    synchronized JSONObject uploadBlock(String blockMeta, byte[] body) throws DriveError, IOException, JSONException {
        int dash = blockMeta == null ? -1 : blockMeta.lastIndexOf('-');
        Upload upload = dash < 0 ? null : uploads.get(blockMeta.substring(0, dash));
        if (upload == null) {
            throw new DriveError(10008, "no such upload block: " + blockMeta, 404);
        }
        int index = Integer.parseInt(blockMeta.substring(dash + 1));
        String sha1 = sha1Hex(body);
        if (index >= upload.blockSha1s.size() || !upload.blockSha1s.get(index).equals(sha1)) {
            throw new DriveError(10008, "block " + index + " sha1 mismatch", 400);
        }
        File part = new File(dir, "uploads/" + upload.id + "-" + index);
        Files.write(part.toPath(), body);
        JSONObject data = new JSONObject();
        data.put("stat", "OK");
        data.put("commit_meta", sha1);
        return data;
    }

    /** Joins the blocks in order and checks the whole file's sha1. */
    private File assemble(String uploadId, int commitCount) throws DriveError, IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            throw new DriveError(10008, "no such upload: " + uploadId);
        }
        if (commitCount >= 0 && commitCount != upload.blockSha1s.size()) {
            throw new DriveError(10008, "commit_metas do not match the blocks");
        }
        File whole = new File(dir, "uploads/" + uploadId);
        try (OutputStream out = new FileOutputStream(whole)) {
            for (int i = 0; i < upload.blockSha1s.size(); i++) {
                File part = new File(dir, "uploads/" + uploadId + "-" + i);
                if (!part.exists()) {
                    throw new DriveError(10008, "block " + i + " not uploaded");
                }
                out.write(Files.readAllBytes(part.toPath()));
            }
        }
        if (!sha1Hex(Files.readAllBytes(whole.toPath())).equals(upload.sha1)) {
            whole.delete();
            throw new DriveError(10008, "file sha1 mismatch");
        }
        for (int i = 0; i < upload.blockSha1s.size(); i++) {
            new File(dir, "uploads/" + uploadId + "-" + i).delete();
        }
        uploads.remove(uploadId);
        return whole;
    }

    synchronized JSONObject commitFile(Map<String, String> params) throws DriveError, JSONException, IOException {
        Upload upload = uploads.get(params.get("uploadId"));
        if (upload == null || upload.recordId != null) {
            throw new DriveError(10008, "no such upload: " + params.get("uploadId"));
        }
        String metas = params.get("commit_metas");
        File whole = assemble(upload.id, metas == null ? -1 : new JSONArray(metas).length());
        Files.move(whole.toPath(), blob(upload.sha1).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return addFile(upload.request, upload.sha1, "true".equals(params.get("isClientUploadThumbnail")),
                params.get("encryptInfo"));
    }

    synchronized JSONObject createThumbnail(String recordId, String thumbnailInfos) throws DriveError, JSONException {
        normalRecord(recordId, 11002);
        JSONArray infos = new JSONArray(thumbnailInfos);
        JSONObject kss = new JSONObject();
        String uploadId = null;
        for (int i = 0; i < infos.length(); i++) {
            JSONObject meta = infos.getJSONObject(i).getJSONObject("requestThumbMeta");
            String size = meta.optInt("resolution") <= 270 ? "small" : "large";
            File existing = thumb(recordId, size);
            if (existing.exists() && meta.getString("sha1").equalsIgnoreCase(sha1Hex(readQuietly(existing)))) {
                JSONObject done = new JSONObject();
                done.put("is_existed", true);
                kss.put(size, done);
                continue;
            }
            Upload upload = new Upload();
            upload.sha1 = meta.getString("sha1").toLowerCase(Locale.ROOT);
            upload.recordId = recordId;
            upload.thumbnailSize = size;
            kss.put(size, newUpload(upload, null, meta.optLong("size")));
            uploadId = upload.id;
        }
        // One thumbnail per request (the app's usual case): its upload fields also stand at the top
        // of kss, where a file's create answer has them.
        if (infos.length() == 1 && kss.length() == 1) {
            JSONObject only = kss.getJSONObject(kss.keys().next());
            for (java.util.Iterator<String> keys = only.keys(); keys.hasNext(); ) {
                String key = keys.next();
                kss.put(key, only.get(key));
            }
        }
        JSONObject data = new JSONObject();
        data.put("kss", kss);
        if (uploadId != null) {
            data.put("uploadId", uploadId);
        }
        return data;
    }

    private static byte[] readQuietly(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    synchronized JSONObject commitThumbnail(String recordId, String commitMetas) throws DriveError, JSONException, IOException {
        JSONObject record = normalRecord(recordId, 11002);
        JSONArray metas = new JSONArray(commitMetas);
        for (int i = 0; i < metas.length(); i++) {
            Upload upload = uploads.get(metas.getJSONObject(i).getString("uploadId"));
            if (upload == null || !recordId.equals(upload.recordId)) {
                throw new DriveError(10008, "no such thumbnail upload");
            }
            String size = upload.thumbnailSize;
            File whole = assemble(upload.id, -1);
            Files.move(whole.toPath(), thumb(recordId, size).toPath(), StandardCopyOption.REPLACE_EXISTING);
            JSONObject thumbnails = record.optJSONObject("thumbnails");
            if (thumbnails == null) {
                thumbnails = new JSONObject();
                record.put("thumbnails", thumbnails);
            }
            thumbnails.put(size, "custom");
        }
        save();
        return new JSONObject();
    }

    synchronized JSONObject thumbnailStatusInfo(String recordId) throws DriveError, JSONException {
        JSONObject data = new JSONObject();
        JSONObject info = thumbnailStatus(normalRecord(recordId, 11002));
        if (info != null) {
            data.put("thumbnailStatusInfo", info);
        }
        return data;
    }

    synchronized JSONObject encryptInfo(String recordId) throws DriveError, JSONException {
        JSONObject data = new JSONObject();
        JSONObject info = normalRecord(recordId, 11002).optJSONObject("encryptInfo");
        if (info != null) {
            data.put("encryptInfo", info);
        }
        return data;
    }

    // ---- downloads and thumbnails

    private String downloadUrl(String sha1) {
        String token = UUID.randomUUID().toString().replace("-", "");
        downloadTokens.put(token, sha1);
        return baseUrl + "/kss/download/" + token;
    }

    synchronized JSONObject download(JSONArray ids) throws DriveError, JSONException {
        JSONArray downloads = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject record = normalRecord(ids.getString(i), 11002);
            if (isFolder(record)) {
                throw new DriveError(10008, "a folder has no content: " + record.getString("id"));
            }
            JSONObject item = view(record);
            item.put("downloadUrl", downloadUrl(record.getString("sha1")));
            JSONObject encrypt = record.optJSONObject("encryptInfo");
            if (encrypt != null) {
                item.put("encryptInfo", encrypt);
            }
            downloads.put(item);
        }
        JSONObject data = new JSONObject();
        data.put("downLoads", downloads);
        return data;
    }

    synchronized JSONObject playOnline(String fileId) throws DriveError, JSONException {
        JSONObject data = new JSONObject();
        data.put("downloadUrl", downloadUrl(normalRecord(fileId, 11002).getString("sha1")));
        return data;
    }

    synchronized File downloadFile(String token) {
        String sha1 = downloadTokens.get(token);
        return sha1 == null ? null : blob(sha1);
    }

    /** The uploaded thumbnail (large for level 3 and up), or the picture itself; null when none. */
    synchronized File thumbnailFile(String recordId, int level) {
        JSONObject record = records.get(recordId);
        if (record == null || !isNormal(record)) {
            return null;
        }
        for (String size : level >= 3 ? new String[]{"large", "small"} : new String[]{"small", "large"}) {
            if (thumb(recordId, size).exists()) {
                return thumb(recordId, size);
            }
        }
        return "pic".equals(record.optString("type")) && blob(record.optString("sha1")).exists()
                ? blob(record.optString("sha1")) : null;
    }

    synchronized JSONObject thumbnails(int level, JSONArray ids) throws JSONException {
        JSONArray retryIds = new JSONArray();
        JSONArray needClient = new JSONArray();
        JSONArray thumbnails = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject record = records.get(id);
            if (record == null || !isNormal(record)) {
                continue;
            }
            if (thumbnailFile(id, level) != null) {
                JSONObject thumbnail = new JSONObject();
                thumbnail.put("fileId", id);
                thumbnail.put("thumbnailUrl", baseUrl + "/kss/thumbnail/" + id + "/" + level);
                thumbnails.put(thumbnail);
            } else if (record.has("thumbnails")) {
                JSONObject entry = thumbnailStatus(record);
                entry.put("fileId", id);
                needClient.put(entry);
            } else {
                retryIds.put(id);
            }
        }
        JSONObject data = new JSONObject();
        data.put("retryIds", retryIds);
        data.put("needClientUploadThumbnails", needClient);
        data.put("thumbnails", thumbnails);
        return data;
    }

    // ---- gallery recommendations: one per folder holding pictures

    synchronized JSONObject galleryStatus() throws JSONException {
        int count = 0;
        for (JSONObject record : records.values()) {
            if (isNormal(record) && "pic".equals(record.optString("type"))) {
                count++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("galleryStatus", settings.optString("galleryStatus", "OFF"));
        data.put("galleryCount", count);
        // The manual-upload (slides to PDF) switch is on unless the user's settings say "OFF".
        data.put("manualUploadSwitch", settings.optString("manualUploadSwitch", "ON"));
        data.put("manualUploadH5Url", baseUrl + "/h5/manualUpload?_locale=%s");
        return data;
    }

    synchronized void setGalleryStatus(String status) throws DriveError, JSONException, IOException {
        if (!status.matches("ON|OFF|NOT_READY|READY")) {
            throw new DriveError(10008, "bad galleryStatus: " + status);
        }
        settings.put("galleryStatus", status);
        save();
    }

    private JSONObject recommend(String folderId, boolean allImages) throws JSONException {
        JSONArray images = new JSONArray();
        int seq = 0;
        for (JSONObject record : childrenOf(folderId)) {
            if ("pic".equals(record.optString("type"))) {
                JSONObject image = new JSONObject();
                image.put("id", record.getString("id"));
                image.put("seqNo", seq++);
                JSONObject thumbnails = record.optJSONObject("thumbnails");
                if (thumbnails != null && thumbnails.has("width")) {
                    image.put("width", thumbnails.getInt("width"));
                    image.put("height", thumbnails.getInt("height"));
                }
                images.put(image);
                if (!allImages && seq == 1) {
                    break;
                }
            }
        }
        if (images.length() == 0) {
            return null;
        }
        JSONObject recommend = new JSONObject();
        recommend.put("recommendId", folderId);
        recommend.put("recommendName", ROOT.equals(folderId) ? "/" : records.get(folderId).getString("name"));
        recommend.put("source", "CLOUD_DRIVE");
        recommend.put("imageRecords", images);
        return recommend;
    }

    private boolean recommendDeleted(String id) {
        JSONArray deleted = settings.optJSONArray("deletedRecommends");
        for (int i = 0; deleted != null && i < deleted.length(); i++) {
            if (id.equals(deleted.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** syncToken is the number of recommendations already sent. */
    synchronized JSONObject recommendList(int limit, String syncToken) throws JSONException {
        List<String> folders = new ArrayList<>();
        folders.add(ROOT);
        for (JSONObject record : records.values()) {
            if (isNormal(record) && isFolder(record) && !"PRIVACY".equals(record.optString("privacyStatus"))) {
                folders.add(record.getString("id"));
            }
        }
        JSONArray all = new JSONArray();
        for (String folder : folders) {
            JSONObject recommend = recommendDeleted(folder) ? null : recommend(folder, false);
            if (recommend != null) {
                all.put(recommend);
            }
        }
        int from = syncToken == null || syncToken.isEmpty() || "null".equals(syncToken) ? 0 : Integer.parseInt(syncToken);
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + limit); i++) {
            page.put(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("hasMore", from + limit < all.length());
        data.put("syncToken", String.valueOf(from + page.length()));
        data.put("recommends", page);
        return data;
    }

    /**
     * Saves a recommendation (here a folder's pictures) as one PDF in that folder, named after it;
     * a name already taken gets " (2)", " (3)"...
     */
    private JSONObject savePdf(String recommendId) throws DriveError, JSONException {
        if (recommendId == null || recommendDeleted(recommendId) || (!ROOT.equals(recommendId) && !isFolder(normalRecord(recommendId, 11001)))) {
            throw new DriveError(11001, "no such recommendation: " + recommendId);
        }
        List<File> pictures = new ArrayList<>();
        for (JSONObject record : childrenOf(recommendId)) {
            if ("pic".equals(record.optString("type"))) {
                pictures.add(blob(record.optString("sha1")));
            }
        }
        byte[] pdf;
        try {
            pdf = PdfMaker.pdfOf(pictures);
        } catch (IOException e) {
            throw new DriveError(500, "pdf: " + e);
        }
        if (pdf == null) {
            throw new DriveError(11001, "no pictures to save: " + recommendId);
        }
        String base = ROOT.equals(recommendId) ? "Cloud Drive" : records.get(recommendId).getString("name");
        String name = base + ".pdf";
        for (int n = 2; childNamed(recommendId, name) != null; n++) {
            name = base + " (" + n + ").pdf";
        }
        String sha1 = sha1Hex(pdf);
        try {
            Files.write(blob(sha1).toPath(), pdf);
        } catch (IOException e) {
            throw new DriveError(500, "pdf: " + e);
        }
        JSONObject record = newRecord(recommendId, name, "doc");
        record.put("size", pdf.length);
        record.put("sha1", sha1);
        return new JSONObject().put("pdfId", record.getString("id")).put("recommendName", name);
    }

    synchronized JSONObject recommendDetail(String recommendId) throws DriveError, JSONException {
        JSONObject recommend = recommendDeleted(recommendId) || (!ROOT.equals(recommendId) && records.get(recommendId) == null)
                ? null : recommend(recommendId, true);
        if (recommend == null) {
            throw new DriveError(11002, "no such recommendation: " + recommendId);
        }
        return recommend;
    }

    synchronized void deleteRecommends(JSONArray ids) throws JSONException, IOException {
        JSONArray deleted = settings.optJSONArray("deletedRecommends");
        if (deleted == null) {
            deleted = new JSONArray();
            settings.put("deletedRecommends", deleted);
        }
        for (int i = 0; i < ids.length(); i++) {
            deleted.put(ids.getString(i));
        }
        save();
    }
}
