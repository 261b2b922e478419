/*
 * Wraps each cloud backend call in one static method, plus two helpers that only build thumbnail
 * URLs without making a request. Each call follows the same steps. It puts string parameters in a
 * map and wraps them in a RetryableRequest with a tag used in logs and checks. It sends the
 * request through RetryingRequester as a GET or a POST, logs the processed JSON, and runs
 * ResponseChecker.checkSuccess. It then hands the JSON to ResponseParser to build a model object.
 * No state is kept between calls, and any JSONException from parsing is rethrown as
 * WrappedException, so callers see one parse-failure type besides the request exceptions.
 */
package app.thumbnailupload;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fileop.TaskInfo;
import app.config.DeviceMode;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.filetask.TaskStatus;
import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RequestException;
import app.retry.NetworkChecker;
import app.retry.RetryingRequester;
import app.cloud.file.FolderInfo;
import app.cloud.file.RecordPage;
import app.cloud.file.RecordGroup;
import app.cloud.file.SourceListing;
import app.cloud.file.SyncStatus;
import app.cloud.file.TaskListResult;
import app.cloudutil.CloudConfig;
import app.util.BackendParams;
import app.log.Logger;
import upload.model.ThumbnailEntry;
import upload.model.ThumbnailUploadInfo;

/**
 * Stateless holder of static request methods; the only thing the methods share is the ApiUrls
 * constants they read.
 */
public class FileApi
{
    /**
     * Builds the URL string locally and makes no request; ResponseParser calls it once per
     * recommend thumbnail. The id and source are appended as given, so id "r1" and source "S" give
     * aiRecommendThumbnailUrl followed by "?id=r1&source=S".
     */
    public static String getRecommendThumbnailUrl(String recommendId, String source)
    {
        Logger.log("getRecommendThumbnailUrl: id = " + recommendId + ", source: " + source);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.aiRecommendThumbnailUrl);
        sb.append("?id=").append(recommendId);
        sb.append("&source=").append(source);
        Logger.log("getThumbnailUrl: " + sb);
        return sb.toString();
    }

    /**
     * Fetches thumbnail info at one level for a batch of ids, and parses only the response's
     * "data" object into a ThumbnailUploadInfo.
     */
    public static ThumbnailUploadInfo getThumbnails(NetworkChecker requester, int level, List<String> ids) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.thumbnailsUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("level", level + "");
        // The ids travel as one parameter holding JSON array text, so ["a","b"] becomes the string
        // ["a","b"] and an empty list becomes "[]".
        JSONArray arr = new JSONArray();
        for(String id : ids)
        {
            arr.put(id);
        }
        params.put("ids", arr.toString());
        // The tag given here is the same one passed to checkSuccess below, so log lines and check
        // failures from one call can be matched.
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getThumbnails", url, params);
        // Every method in this class passes createBackendParams(false); a call that needs
        // different backend params would have to change this argument.
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        // Parsing runs only after this check returns, so the parser is never handed a response the
        // checker did not accept.
        ResponseChecker.checkSuccess("getThumbnails", rsp);

        try
        {
            // A response without a "data" object throws JSONException here, which the catch turns
            // into WrappedException.
            return ThumbnailUploadInfo.parse(rsp.getJSONObject("data"));
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Sends a GET with no parameters and returns a one-entry map holding the lite token under the
     * same key the server used.
     */
    public static Map<String, String> getLiteToken(NetworkChecker requester) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException {
        String url = ApiUrls.litetokenUrl;
        Map<String, String> params = new HashMap<String, String>();
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getLiteToken", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getLiteToken", rsp);

        try
        {
            return ResponseParser.parseMicloudLiteToken(rsp);
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Fetches one page of a folder's children. pageNumber is sent as pageNo, pageSize as limit,
     * orderBy as order, and the argument called limit as privacyStatus.
     */
    public static RecordPage getChildrenFileInfo(NetworkChecker requester, String folderId, String orderTypes, int pageNumber, int pageSize, String type, String orderBy, String limit) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.folderChildrenUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentId", folderId);
        params.put("pageNo", pageNumber + "");
        params.put("limit", pageSize + "");
        // type and orderBy are put in the map even when null; the method does not filter them as
        // searchCategory does.
        params.put("type",type);
        params.put("order",orderBy);
        params.put("privacyStatus",limit);
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getChildrenFileInfo", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getChildrenFileInfo", rsp);

        try
        {
            // folderId, orderTypes, pageNumber and orderBy come back from the caller's own
            // arguments, not from the response, so the page is labelled with what was asked for.
            return ResponseParser.parseChildrenFileInfo(folderId, orderTypes,
                    pageNumber,orderBy, rsp);
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * A POST with no parameters; the id of the folder it creates is read from data.id by
     * ResponseParser.getFileId.
     */
    public static String createPrivateFolder(NetworkChecker requester) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.createPrivacyFolderUrl;
        Map<String, String> params = new HashMap<String, String>();

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("createPrivateFolder", url, params);
        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("createPrivateFolder", rsp);

        try
        {
            return ResponseParser.getFileId(rsp);
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Returns the data.downloadUrl string straight from the response, without going through
     * ResponseParser.
     */
    public static String getPlayOnlineURL(NetworkChecker requester, String fileId) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.onlinePlayUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileId", fileId);
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getPlayOnlineURL", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getPlayOnlineURL", rsp);

        try
        {
            return rsp.getJSONObject("data").getString("downloadUrl");
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * This endpoint is not an ApiUrls field; the server setting replaces its host. Returns
     * data.size as a long.
     */
    public static long getMiDriveTrashSize(NetworkChecker requester) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        // Both the default URL and its path are passed, so the path is kept when the host is
        // swapped.
        String url = CloudConfig.Hosts.resolve("https://driveapi.cloud.example/v1/user/trash/size", "/v1/user/trash/size");
        Map<String, String> params = new HashMap<String, String>();
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getMiDriveTrashSize", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getMiDriveTrashSize", rsp);

        try
        {
            return ResponseParser.parseTrashSize(rsp);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sends the ids as JSON array text and returns those the server lists with a status other than
     * "normal" or reports as failed; see ResponseParser.parseNotExistIds for the rule.
     */
    public static Set<String> getNotExistCloudFileIds(NetworkChecker requester, List<String> ids) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.fullRecordsUrl;
        JSONArray arr = new JSONArray();
        for(String id : ids)
        {
            arr.put(id);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", arr.toString());

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getNotExistCloudFileId", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getNotExistCloudFileId", rsp);

        try
        {
            return ResponseParser.parseNotExistIds(rsp);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Each optional filter is sent only when it is non-empty, so null and "" both leave the key
     * out. pageNo and limit are always sent.
     */
    public static TaskListResult searchCategory(NetworkChecker requester, String tabType, String categoryFeature, String startTime, String endTime, String orderType, final int pageNumber, int pageSize, String searchOrder)
            throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.searchUrl;
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(tabType))
        {
            params.put("type", tabType);
        }

        if (!TextUtils.isEmpty(categoryFeature))
        {
            params.put("queryString", categoryFeature);
        }

        if (!TextUtils.isEmpty(startTime))
        {
            params.put("startTime", startTime);
        }

        if (!TextUtils.isEmpty(endTime))
        {
            params.put("endTime", endTime);
        }

        if (!TextUtils.isEmpty(orderType))
        {
            params.put("order", orderType);
        }

        params.put("pageNo", pageNumber + "");
        params.put("limit", pageSize + "");

        if (!TextUtils.isEmpty(searchOrder))
        {
            // searchOrder goes out under the key "label"; appending "" leaves the text unchanged.
            params.put("label", searchOrder + "");
        }
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("categorySearch", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("categorySearch", rsp);

        try
        {
            // The result is marked as coming from the network, and pageNumber and orderType are
            // copied from the arguments rather than read from the response.
            return ResponseParser.parseRecordPage(rsp, pageNumber, orderType, TaskListResult.DataSource2.NETWORK);
        }
        catch (JSONException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * pageToken is sent as syncToken with the page size as limit. The returned SourceListing holds
     * the next syncToken and a hasMore flag for the following request.
     */
    public static SourceListing getRecommendList(NetworkChecker requester, final int pageSize, String pageToken) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.aiRecommendListUrl;
        Map<String, String> params = new HashMap<String, String>();

        params.put("limit", String.valueOf(pageSize));
        params.put("syncToken", pageToken);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getRecommendList", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getRecommendList", rsp);

        try
        {
            return ResponseParser.parseRecommendPage(rsp);
        }
        catch (JSONException e)
        {
            throw new WrappedException(e);
        }
    }


    /**
     * Fetches one recommend group; every image in it gets a thumbnail URL built from the group's
     * source.
     */
    public static RecordGroup getRecommendDetail(NetworkChecker requester, String recommendId) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.aiRecommendDetailUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("recommendId", recommendId);
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getRecommendDetail", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));

        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getRecommendDetail", rsp);

        try
        {
            return ResponseParser.parseRecommendDetail(rsp);
        }
        catch (JSONException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Polls one server task by id. The returned TaskStatus carries progress only while the task is
     * RUNNING and failure details only when it is FAILED.
     */
    public static TaskStatus getTaskStatus(NetworkChecker requester, String taskId) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.taskQueryUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("taskId", taskId);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getTaskStatus", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getTaskStatus", rsp);

        try
        {
            return ResponseParser.parseTaskStatus(rsp);
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Reads the gallery state, its count and the manual-upload switch and page URL into a
     * SyncStatus.
     */
    public static SyncStatus getRecommendStatus(NetworkChecker requester) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.aiStatusGetUrl;
        Map<String, String> params = new HashMap<String, String>();

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getRecommendStatus", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));

        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getRecommendStatus", rsp);

        try
        {
            return ResponseParser.parseGalleryStatus(rsp);
        }
        catch (JSONException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Always posts the ON value of SyncState as galleryStatus; no argument can set another state.
     */
    public static void updateRecommendStatus(NetworkChecker requester) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.aiStatusUpdateUrl;

        Map<String, String> params = new HashMap<String, String>();
        params.put("galleryStatus", SyncStatus.SyncState.ON.value);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("updateRecommendStatus", url, params);
        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        // Only checkSuccess decides the outcome; nothing is parsed from the response body.
        ResponseChecker.checkSuccess("updateRecommendStatus", rsp);
        return;
    }

    /**
     * Posts the ids as JSON array text under recommendIds to the recommend-delete URL. It returns
     * nothing, and success is decided only by checkSuccess.
     */
    public static void getRecommendDetailsByIds(NetworkChecker requester, List<String> recommendIds) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.aiRecommendDeleteUrl;
        Map<String, String> params = new HashMap<String, String>();

        JSONArray arrays = new JSONArray();
        for(String id : recommendIds)
        {
            arrays.put(id);
        }

        params.put("recommendIds", arrays.toString());
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getRecommendDetail", url, params);
        //POST请求
        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getRecommendDetail", rsp);
    }

    /**
     * The Context is not used for the request; it is passed through to FolderInfoParser along with
     * data.
     */
    public static FolderInfo getDirPath(Context context, NetworkChecker requester, String id) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.recordDirUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getDirPath", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getDirPath", rsp);

        try
        {
            return ResponseParser.parseDirPath(context, rsp);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * The id is placed into the URL through String.format, so the parameter map stays empty.
     */
    public static ThumbnailEntry getThumbnailStatusInfo(NetworkChecker requester, String id) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = String.format(ApiUrls.thumbnailStatusUrlFormat, id);
        Map<String, String> params = new HashMap<String, String>();

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getThumbnailStatusInfo", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getThumbnailStatusInfo", rsp);

        try
        {
            return ResponseParser.parseThumbnailStatusInfo(rsp);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Returns data.encryptInfo, or null when the response's data has no such object.
     */
    public static JSONObject getFileEncryptInfo(NetworkChecker requester, String fileId) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = String.format(ApiUrls.encryptInfoUrlFormat, fileId);
        Map<String, String> params = new HashMap<String, String>();

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("getFileEncryptInfo", url, params);
        RetryingRequester.get(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("getFileEncryptInfo", rsp);

        try
        {
            return ResponseParser.getEncryptInfo(rsp);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Posts parentId and name, and returns the new folder's id from data.id, parsed the same way
     * as in createPrivateFolder.
     */
    public static String createFolder(NetworkChecker requester, String parentId, String fileName) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.createFolderUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("parentId", parentId);
        params.put("name", fileName);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("createFolder", url, params);
        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("createFolder", rsp);

        try
        {
            return ResponseParser.getFileId(rsp);
        }
        catch (JSONException  e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Posts the id, the new name and the DeviceMode label as channel; no result is parsed.
     */
    public static void setRename(NetworkChecker requester, String fileId, String newFileName) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.renameRecordUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", fileId);
        params.put("newName", newFileName);
        params.put("channel", DeviceMode.label);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("setRename", url, params);

        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("setRename", rsp);
    }

    /**
     * operateRecords is sent as the caller's string without being checked or rebuilt. operateType
     * is sent as its value and also handed to the parser, so the returned TaskInfo records which
     * operation started the task.
     */
    public static TaskInfo fileOperation(NetworkChecker requester, String operateRecords, TaskInfo.OperateType operateType) throws ErrorResult, WrappedException, InterruptedException, NetworkChecker.NetworkException, HttpException, RequestException, JsonParseException
    {
        String url = ApiUrls.filemanagerRecordsUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("operateRecords", operateRecords);
        params.put("operateType", operateType.value);

        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> response = new RetryableRequest("fileOperation", url, params);
        RetryingRequester.post(requester, response, BackendParams.createBackendParams(false));
        JSONObject rsp = response.getProcessedResponse();
        Logger.log("responseJson: " + rsp);
        ResponseChecker.checkSuccess("fileOperation", rsp);

        try
        {
            return ResponseParser.parseTaskInfo(rsp, operateType);
        }
        catch (JSONException ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Builds a plain thumbnail URL locally with no request or logging: level 2 and id "x" give
     * thumbnailUrl followed by "?level=2&id=x".
     */
    public static String getThumbnailUrl(int level,String id)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.thumbnailUrl);
        sb.append("?level=").append(level);
        sb.append("&id=").append(id);
        return sb.toString();
    }
}
