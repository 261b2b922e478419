/*
 * Supplies the create and commit stages of an upload with their URLs, cookies, form fields and
 * extra parameters, and checks each stage's JSON response. Both response checks run
 * ResponseChecker, then record the file id and the server's thumbnail status; a create response
 * reporting an existing file completes the upload at once. That recorded state decides whether
 * thumbnails are still needed and feeds getThumbnailParams.
 */
package app.thumbnailupload;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.file.FileUploadInfo;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.log.Logger;
import network.NetworkMonitor;
import app.request.JsonParseException;
import app.request.RequestException;
import app.request.ServerErrorException;
import app.retry.NetworkChecker;
import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import app.util.UploadJsonBuilder;
import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;
import app.util.error.NetworkException;
import cloud.selvarel.E2EEManager;
import upload.model.ThumbnailEntry;
import upload.request.BaseUploadParams;
import upload.request.ThumbnailUploadParams;

public class UploadCallback extends BaseUploadParams {

    private final UploadState state;
    private final NetworkChecker uploadRequest;
    private final FileUploadInfo uploadFile;
    private final boolean backend;
    private final Context context;

    // thumbnails
    private boolean smallThumbnailPending; // need to upload smallThumbnail
    private boolean largeThumbnailPending; // need to upload largeThumbnail
    private boolean uploadDone; // file id has been received from the server
    private ThumbnailEntry thumbnailInfo; // thumbnail status info from the server

    public UploadCallback(
            final Context context,
            final FileUploadInfo uploadFile,
            final NetworkChecker request, boolean backend
    ) {
        this.uploadFile = uploadFile;
        this.uploadRequest = request;
        this.backend = backend;
        this.state = new UploadState();
        this.context = context;
    }

    /**
     * Only the exact strings custom and useOriginal count as settled. Any other status, including
     * the empty default for a missing key, counts as pending.
     */
    private boolean isCustomOrOriginal(String status) {
        return status.equals("custom") || status.equals("useOriginal");
    }

    private boolean isVideo() {
        return uploadFile.getLocalId().startsWith("video/");
    }

    /**
     * Example: smallStatus custom with no largeStatus gives smallThumbnailPending false and
     * largeThumbnailPending true. Without thumbnailStatusInfo, both flags become false while
     * thumbnailInfo keeps whatever an earlier response set.
     */
    private void parseThumbnailStatus(JSONObject serverJson) throws JSONException {
        JSONObject thumbnailStatusInfo = serverJson.optJSONObject("thumbnailStatusInfo");
        if (thumbnailStatusInfo != null) {
            String status = thumbnailStatusInfo.optString("smallStatus", ""); // "" != "custom"

            largeThumbnailPending = !isCustomOrOriginal(thumbnailStatusInfo.optString("largeStatus", ""));
            smallThumbnailPending = !isCustomOrOriginal(status);

            thumbnailInfo = new ThumbnailEntry(thumbnailStatusInfo);
        } else {
            smallThumbnailPending = false;
            largeThumbnailPending = false;
        }
    }

    /**
     * Serialized into the data field by thumbnailExtras; a JSONException here propagates to that
     * caller.
     */
    private JSONObject getFileSnapshot() throws JSONException{
        return UploadJsonBuilder.buildUploadJson(context, uploadFile);
    }

    /**
     * Logs the local id on every call, then accepts a local id beginning with image/ or video/.
     */
    private boolean isMediaFile() {
        Logger.log("file type is " + uploadFile.getLocalId());
        return isImage() || isVideo();
    }

    private boolean isImage() {
        return uploadFile.getLocalId().startsWith("image/");
    }

    @Override
    public void checkCommitResponse(
            final int retryCount, JSONObject json
    ) throws ApiException, CloudException, CloudTimeoutException {
        try {
            // The retryable check comes before checkSuccess so a retryable code yields
            // CloudTimeoutException with its delay instead of ApiException.
            ResponseChecker.checkRetryable("onCommitUploadResponse", json);
            ResponseChecker.checkSuccess("onCommitUploadResponse", json);

            // data and its id are required: a missing key throws JSONException, which becomes
            // ApiException.
            JSONObject data = json.getJSONObject("data");
            state.fileId = data.getString("id");

            // parse thumbnails
            parseThumbnailStatus(data);

            // Set last, so if parsing the thumbnail status throws, uploadDone stays false even
            // though state.fileId is already stored.
            uploadDone = true;
        } catch (WrappedException | JSONException | ErrorResult e) {
            throw new ApiException(e);
        } catch (JsonParseException e) {
            throw new CloudException(e);
        } catch (RequestException e) {
            if (e instanceof ServerErrorException) {
                throw new CloudTimeoutException(((ServerErrorException) e).retryAfterMillis);
            }
            throw new ApiException(e);
        }
    }

    @Override
    public String createUrl(int retryCount, RequestUploadParameter metadata) {
        return ApiUrls.createFileUrl;
    }

    @Override
    public ThumbnailUploadParams getThumbnailParams() {
        // Reads state.fileId and thumbnailInfo at call time, so before a create or commit response
        // has set them, both are null.
        return new ThumbnailUploadController(context, state.fileId, uploadRequest, isImage(), thumbnailInfo);
    }

    @Override
    public boolean needsLargeThumbnail() {
        // True only when the large status was not custom or useOriginal and the file is an image
        // or video. The flag is false until a response with thumbnailStatusInfo is parsed.
        boolean needsLargeThumbnail = largeThumbnailPending && isMediaFile();
        return needsLargeThumbnail;
    }

    @Override
    public boolean isE2eeEnabled() {
        return E2EEManager.getInstance().isE2eeEnabled();
    }

    @Override
    public boolean needsSmallThumbnail() {
        // Same rule as needsLargeThumbnail, but for the small thumbnail.
        return smallThumbnailPending && isMediaFile();
    }

    @Override
    public Map<String, String> getCookies() {
        // Each call returns a new map with only the backend flag, as true or false; getFormFields
        // builds the same entry.
        Map<String, String> cookies = new HashMap<>();
        cookies.put("backend", String.valueOf(backend));
        return cookies;
    }

    @Override
    public String commitUrl(int retryCount, UploadInfo metadata) {
        return ApiUrls.commitFileUrl;
    }

    @Override
    public void checkNetwork() throws NetworkException {
        try {
            NetworkMonitor.getInstance().check(uploadRequest);
        } catch (NetworkChecker.NetworkException e) {
            throw new NetworkException(e);
        }
    }

    @Override
    public Map<String, String> getFormFields() {
        Map<String, String> formFields = new HashMap<>();
        formFields.put("backend", String.valueOf(backend));
        return formFields;
    }

    @Override
    public boolean checkCreateResponse(final int retryCount,
                                       JSONObject json) throws ApiException, CloudException, CloudTimeoutException {
        try {
            ResponseChecker.checkRetryable("onRequestUploadResponse", json);
            ResponseChecker.checkSuccess("onRequestUploadResponse", json);

            // Thumbnail status is parsed before exists is read, so the pending flags reflect this
            // response even when the method returns false.
            JSONObject data = json.getJSONObject("data");

            // parse thumbnails
            parseThumbnailStatus(data);

            // if file exists, fileId will be already made
            boolean exists = data.getBoolean("exists");
            // A missing exists key throws JSONException. When exists is true, the id is stored and
            // uploadDone is set here; when it is false, both stay untouched.
            if (exists) {
                state.fileId = data.getString("id");
                uploadDone = true;
                return true;
            } else {
                return false;
            }
        } catch (WrappedException | ErrorResult e) {
            throw new ApiException(e);
        } catch (JSONException e) {
            // Here JSONException is wrapped in WrappedException first, unlike in
            // checkCommitResponse.
            throw new ApiException(new WrappedException(e));
        } catch (JsonParseException e) {
            throw new CloudException(e);
        } catch (RequestException e) {
            if (e instanceof ServerErrorException) {
                throw new CloudTimeoutException(((ServerErrorException) e).retryAfterMillis);
            }
            throw new ApiException(e);
        }
    }

    @Override
    public Map<String, String> commitExtras(int retryCount,
                                            UploadInfo metadata) throws JSONException {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uploadId", metadata.getUploadId());

        JSONObject dataObj = metadata.toJson();
        // kss is optional, but when present it must carry file_meta and commit_metas, or
        // JSONException reaches the caller. commit_metas is sent as its JSON array text.
        if (dataObj.has("kss")) {
            JSONObject kssObj = dataObj.getJSONObject("kss");

            paramsMap.put("file_meta", kssObj.getString("file_meta"));
            paramsMap.put("commit_metas", kssObj.getJSONArray("commit_metas").toString());
        }
        // Sent as true or false, depending on whether E2EE is enabled when the call is made;
        // thumbnailExtras sends the same flag.
        paramsMap.put("isClientUploadThumbnail", String.valueOf(E2EEManager.getInstance().isE2eeEnabled()));
        return paramsMap;
    }

    @Override
    public Map<String, String> thumbnailExtras(int retryCount, RequestUploadParameter metadata) throws JSONException {
        Map<String, String> parms = new HashMap<>();

        parms.put("kss", metadata.getKssString());
        parms.put("sha1", metadata.getSha1());
        parms.put("data", getFileSnapshot().toString());

        parms.put("isClientUploadThumbnail", String.valueOf(E2EEManager.getInstance().isE2eeEnabled()));
        return parms;
    }


    /**
     * Null until checkCreateResponse sees an existing file or checkCommitResponse reads the id.
     */
    public String getFileId() {
        return state.fileId;
    }

    /**
     * Becomes true after a create response with exists true, or after a commit response parsed
     * without error; nothing in this class resets it.
     */
    public boolean isUploadDone() {
        return uploadDone;
    }

    /**
     * A final holder, so getThumbnailParams and getFileId always read the latest id.
     */
    private static class UploadState {
        private String fileId;
    }
}
