package app.thumbnail;

import org.json.JSONObject;

import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import failure.RequestFailure;
import result.ResultBase;
import upload.request.ThumbnailUploadParams;

/**
 * The requests of an upload, for the result that describes it: create, its answer, commit, its
 * answer, and the client thumbnails the answers ask for.
 */
public interface DataProvider<T extends ResultBase> {
    /**
     * Sends files/create (or the thumbnail's create) and returns the answer.
     */
    JSONObject request(T result, RequestUploadParameter params) throws RequestFailure;

    /**
     * Checks the create answer; non-null when the service has the content already, so nothing
     * needs sending.
     */
    T validateResponse(T result, JSONObject response) throws RequestFailure;

    JSONObject commitUpload(T result, UploadInfo info) throws RequestFailure;

    void handleResult(T result, JSONObject response) throws RequestFailure;

    /**
     * Null when no thumbnail upload belongs to the result.
     */
    ThumbnailUploadParams getThumbnailParams(T result);

    boolean needSmallThumbnail(T result);

    boolean needLargeThumbnail(T result);
}
