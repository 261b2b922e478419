/*
 * Contract for an upload with a create step, keyed by request id and RequestUploadParameter, and a
 * commit step keyed by UploadInfo. It also supplies cookies, form fields, thumbnail parameters and
 * an isE2eeEnabled flag. fetchData may fail with I/O, JSON or crypto errors.
 */
package net.ellazo;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;
import cloud.selvarel.CryptoException;
import upload.request.ThumbnailUploadParams;

public interface DataProvider extends RequestBase {
    Map<String, String> fetchData(int id, RequestUploadParameter options) throws IOException, JSONException, CryptoException;

    String createUrl(int id, RequestUploadParameter options);

    boolean isE2eeEnabled();

    void checkCommitResponse(int id, JSONObject data) throws ApiException, CloudException, CloudTimeoutException;

    /**
     * Unlike checkCommitResponse, this returns a boolean result as well as possibly throwing.
     */
    boolean checkCreateResponse(int id, JSONObject body) throws ApiException, CloudException, CloudTimeoutException;

    ThumbnailUploadParams getThumbnailParams();

    Map<String, String> getCookies();

    String commitUrl(int id, UploadInfo options);

    Map<String, String> getFormFields();

    /**
     * Neither thumbnail is needed unless an implementation overrides these defaults.
     */
    default boolean needsSmallThumbnail() {
        return false;
    }

    Map<String, String> createPayload(int id, UploadInfo options) throws JSONException;

    /**
     * Same default as needsSmallThumbnail; an implementation can override either one on its own.
     */
    default boolean needsLargeThumbnail() {
        return false;
    }

}
