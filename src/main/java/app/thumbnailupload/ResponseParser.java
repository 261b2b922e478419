/*
 * Turns the JSON objects that FileApi receives into model objects. Nearly every parser reads a
 * required "data" object, so any missing required key throws JSONException, which FileApi wraps. A
 * few also read the top-level "ts". Optional fields use opt* lookups and so fall back to null, "",
 * 0 or -1. The recommend parsers call back into FileApi.getRecommendThumbnailUrl to attach
 * thumbnail URLs, so those URLs are built here and not sent by the server.
 */
package app.thumbnailupload;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fileop.TaskInfo;
import app.cloud.file.CloudFileMeta;
import app.cloud.file.FolderInfo;
import app.cloud.file.ImageRecord;
import app.cloud.file.RecordGroup;
import app.cloud.file.RecordPage;
import app.cloud.file.SourceInfo;
import app.cloud.file.SourceListing;
import app.cloud.file.SyncStatus;
import app.cloud.file.TaskListResult;
import app.filetask.TaskStatus;
import upload.model.ThumbnailEntry;

public class ResponseParser
{
    public static String getFileId(JSONObject rsp) throws JSONException
    {
        return rsp.getJSONObject("data").getString("id");
    }

    /**
     * @throws JSONException
     */
    public static TaskStatus parseTaskStatus(JSONObject rsp) throws JSONException
    {
        // ts is read from the top level, not from data, and is stored as the time of this query.
        long queryTime = rsp.getLong("ts");
        JSONObject data = rsp.getJSONObject("data");
        String status = data.getString("status");
        String operateType = data.getString("operateType");
        String taskId = data.getString("taskId");
        // taskResult is optional and stays null when the key is absent.
        JSONObject taskResult = data.optJSONObject("taskResult");
        TaskStatus.FailureInfo failureInfo = null;
        int progress = 0;
        // Only FAILED fills failureInfo and only RUNNING reads progress. Any other status leaves
        // failureInfo null and progress 0, so a RUNNING response without progress throws.
        if("FAILED".equals(status))
        {
            failureInfo = parseFailedRecords(data);
        }
        else if("RUNNING".equals(status)) 
        {
            progress = data.getInt("progress");
        }
        
        return new TaskStatus(status, operateType, taskId, taskResult, progress, queryTime, failureInfo);
    }

    /**
     * errCode and errMessage are required. A missing failedRecords array gives a null list, not an
     * empty one, so callers must check for null.
     */
    private static TaskStatus.FailureInfo parseFailedRecords(JSONObject jobj) throws JSONException
    {
        int errCode = jobj.getInt("errCode");
        String errMessage = jobj.getString("errMessage");
        JSONArray failedRecords = jobj.optJSONArray("failedRecords");
        List<TaskStatus.FailedRecord> list = null;
        if(failedRecords != null)
        {
            list = new ArrayList<>();
            for (int i = 0; i < failedRecords.length(); i++)
            {
                // Each entry must be a JSON object with an integer errCode; otherwise the cast or
                // lookup throws.
                int _errCode = ((JSONObject)failedRecords.get(i)).getInt("errCode");
                String name = null;
                String id = null;
                String label = null;
                String type = null;

                JSONObject from = ((JSONObject)failedRecords.get(i)).getJSONObject("from");
                if(from != null) {
                    // optString turns a missing name, id, label or type into "" rather than null.
                    name = from.optString("name");
                    id = from.optString("id");
                    label = from.optString("label");
                    type = from.optString("type");
                }

                TaskStatus.FailedRecord failedRecord = new TaskStatus.FailedRecord(_errCode, name, id, label, type);
                list.add(failedRecord);
            }
        }

        return new TaskStatus.FailureInfo(errCode, errMessage, list);
    }

    /**
     * hasMore, records and allCount are all required. pageNumber and orderTypes are the caller's
     * own values, passed on with the data source.
     */
    public static TaskListResult parseRecordPage(JSONObject response, int pageNumber, String orderTypes,TaskListResult.DataSource2 dataSource) throws JSONException{
        JSONObject data = response.getJSONObject("data");
        List<CloudFileMeta> dataRecords = new ArrayList<>();
        boolean hasMore = data.getBoolean("hasMore");
        JSONArray records = data.getJSONArray("records");
        int allCount = data.getInt("allCount");
        for(int i = 0; i <records.length(); i++){
            dataRecords.add(CloudFileMeta.CloudFileMetaParser.parse(records.getJSONObject(i)));
        }

        return new TaskListResult(hasMore, dataRecords, pageNumber, allCount, orderTypes,dataSource);
    }

    /**
     * Shared by the folder-children parser; each element must be a JSON object readable by
     * CloudFileMetaParser.
     */
    private static List<CloudFileMeta> parseRecords(JSONArray records) throws JSONException
    {
        List<CloudFileMeta> dataRecords = new ArrayList<>();
        for (int i = 0; i < records.length(); i++)
        {
            dataRecords.add(CloudFileMeta.CloudFileMetaParser.parse(records.getJSONObject(i)));
        }
        return dataRecords;
    }

    /**
     * Reads the same hasMore, records and allCount keys as parseRecordPage but builds a RecordPage
     * that carries folderId and orderBy.
     */
    public static RecordPage parseChildrenFileInfo(String folderId, String orderTypes, int pageNumber, String orderBy, JSONObject rsp) throws JSONException
    {
        JSONObject data = rsp.getJSONObject("data");
        boolean hasMore = data.getBoolean("hasMore");
        JSONArray records = data.getJSONArray("records");
        int allCount = data.getInt("allCount");
        // The page timestamp is the local clock, not the server "ts". The type is always
        // FileCategory.ALL.
        return new RecordPage(folderId, RecordPage.FileCategory.ALL, System.currentTimeMillis(), orderTypes,
                parseRecords(records), pageNumber, hasMore, allCount, orderBy);
    }

    /**
     * Returns null when data has no encryptInfo object; a missing data object still throws.
     */
    public static JSONObject getEncryptInfo(JSONObject rsp) throws JSONException
    {
        return rsp.getJSONObject("data").optJSONObject("encryptInfo");
    }
    
    public static FolderInfo parseDirPath(Context context, JSONObject rsp) throws JSONException
    {
        return FolderInfo.FolderInfoParser.parse(context, rsp.getJSONObject("data"));
    }
    
    public static ThumbnailEntry parseThumbnailStatusInfo(JSONObject rsp) throws JSONException
    {
        JSONObject data = rsp.getJSONObject("data");
        // optJSONObject can hand null to the ThumbnailEntry constructor when thumbnailStatusInfo
        // is absent.
        return new ThumbnailEntry(data.optJSONObject("thumbnailStatusInfo"));
    }
    
    /**
     * 处理getLiteToken请求后的结果
     */
    public static Map<String, String> parseMicloudLiteToken(JSONObject rsp) throws JSONException
    {
        JSONObject data = rsp.getJSONObject("data");
        String liteToken = data.getString("micloudWebLiteToken");
        Map<String, String> result = new HashMap<String, String>();
        result.put("micloudWebLiteToken", liteToken);
        return result;
    }

    public static TaskInfo parseTaskInfo(JSONObject response, TaskInfo.OperateType opType) throws JSONException
    {
        // As in parseTaskStatus, the time comes from the top-level ts. taskId, expireTime and
        // interval are all required inside data.
        long curTime = response.getLong("ts");
        JSONObject data = response.getJSONObject("data");
        String taskId = data.getString("taskId");
        long expireTime = data.getLong("expireTime");
        long interval = data.getLong("interval");

        return new TaskInfo(taskId, curTime, expireTime, interval, opType);
    }

    public static long parseTrashSize(JSONObject jRsp) throws JSONException
    {
        JSONObject data = jRsp.getJSONObject("data");
        return data.getLong("size");
    }
    
    /**
     * 解析getNotExistCloudFileIds返回的结果，这里把结果转化为不存在或无法确认的文件ID
     */
    public static Set<String> parseNotExistIds(JSONObject jRsp) throws JSONException
    {
        JSONObject data = jRsp.getJSONObject("data");
        Set<String> notExistIds = new HashSet<String>();
        
        JSONArray records = data.getJSONArray("records");
        for (int i = 0; i < records.length(); i++)
        {
            JSONObject record = records.getJSONObject(i);
            if (!"normal".equals(record.getString("status")))
            {
                notExistIds.add(record.getString("id"));
            }
        }
        
        JSONArray failedIds = data.getJSONArray("failedIds");
        for (int i = 0; i < failedIds.length(); i++)
        {
            notExistIds.add(failedIds.getString(i));
        }
        
        return notExistIds;
    }

    /**
     * Only the first image's id is used. A null or empty array gives null rather than a URL.
     */
    public static String getFirstThumbnailUrl(JSONArray imageRecords, String source) throws JSONException
    {
        if(imageRecords != null && imageRecords.length() > 0)
        {
            String id = imageRecords.getJSONObject(0).getString("id");
            return FileApi.getRecommendThumbnailUrl(id, source);
        }

        return null;
    }

    /**
     * 解析分页获取推荐列表的返回JSON，构建SourceListing对象
     */
    public static SourceListing parseRecommendPage(JSONObject jRsp) throws JSONException
    {
        JSONObject data = jRsp.getJSONObject("data");

        boolean hasMore = data.getBoolean("hasMore");
        // A missing syncToken becomes "" through optString.
        String syncToken = data.optString("syncToken");
        JSONArray recommendArr = data.getJSONArray("recommends");

        List<SourceInfo> recommendList = new ArrayList<SourceInfo>();
        for (int i = 0;i < recommendArr.length(); i++)
        {
            JSONObject jSource = recommendArr.getJSONObject(i);
            String recommendId = jSource.getString("recommendId");
            String recommendName = jSource.getString("recommendName");
            String sourceStr = jSource.getString("source");

            JSONArray jImageRecords = jSource.getJSONArray("imageRecords");
            String thumbnailUrl = getFirstThumbnailUrl(jImageRecords, sourceStr);
            // valueOf throws IllegalArgumentException when source is not a SourceType constant
            // name. That exception is not a JSONException, so FileApi does not wrap it.
            recommendList.add(new SourceInfo(recommendId, recommendName, SourceInfo.SourceType.valueOf(sourceStr), thumbnailUrl));
        }
        return new SourceListing(hasMore, syncToken, recommendList);
    }

    /**
     * 解析imageRecords数组，构建ImageRecord列表
     */
    public static List<ImageRecord> parseImageRecords(JSONArray imageRecordsJson, String source) throws JSONException {
        List<ImageRecord> imageRecords = new ArrayList<>();

        if(imageRecordsJson != null) {
            for (int i = 0; i < imageRecordsJson.length(); i++) {
                JSONObject jImage = imageRecordsJson.getJSONObject(i);
                String fileId = jImage.getString("id");
                int seqNo = jImage.getInt("seqNo");
                int errCode = jImage.optInt("errCode");
                int width = jImage.optInt("width",-1);
                int height = jImage.optInt("height",-1);
                // Every image gets its own URL built from its id and the group's source, and each
                // build writes two log lines in FileApi.
                String thumbnailUrl = FileApi.getRecommendThumbnailUrl(fileId, source);
                ImageRecord image = new ImageRecord(fileId, seqNo, errCode, thumbnailUrl, width, height);
                imageRecords.add(image);
            }
        }
        return imageRecords;
    }

    public static RecordGroup parseRecommendDetail(JSONObject jRsp) throws JSONException
    {
        JSONObject data = jRsp.getJSONObject("data");
        String recommendId = data.getString("recommendId");
        String recommendName = data.getString("recommendName");
        String source = data.getString("source");
        // imageRecords is read with getJSONArray, so a missing key throws before
        // parseImageRecords' null branch could apply.
        List<ImageRecord> imageRecords = parseImageRecords(data.getJSONArray("imageRecords"), source);
        return new RecordGroup(recommendId, recommendName, source, imageRecords);
    }

    public static SyncStatus parseGalleryStatus(JSONObject rsp) throws JSONException
    {
        JSONObject data = rsp.getJSONObject("data");
        String galleryStatus = data.getString("galleryStatus");
        int galleryCount = data.getInt("galleryCount");
        String manualUploadSwitch = data.getString("manualUploadSwitch");
        // The switch is on only for exactly "ON"; any other text, including lower-case "on", means
        // off.
        boolean isManualUploadSwitchOn = "ON".equals(manualUploadSwitch);
        String manualUploadH5Url = data.getString("manualUploadH5Url");

        // galleryStatus must be a SyncState constant name, or valueOf throws
        // IllegalArgumentException.
        return new SyncStatus(SyncStatus.SyncState.valueOf(galleryStatus)
                , new SyncStatus.SyncDetail(isManualUploadSwitchOn, manualUploadH5Url)
                , galleryCount);
    }
}
