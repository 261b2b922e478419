/*
 * Implements the DataProvider steps by delegating to abstract hooks. The subclass supplies each
 * URL, parameter map and answer check, and this class does the sending. Every network call goes
 * through send. request and commitUpload POST their bodies, and requestDownload uses GET.
 * ThumbnailDownloader calls these methods in a fixed order: request, then validateResponse, then
 * (only when that returns null) commitUpload and handleResult. Checked failures from the hooks are
 * wrapped, so callers only have to catch RequestFailure.
 */
package app.thumbnail;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import cloud.selvarel.CryptoException;
import error.HttpResponse2;
import failure.NetworkFailure;
import failure.RequestFailure;
import failure.TimeoutFailure;
import http.RequestSigner;
import result.ResultBase;
import upload.request.ThumbnailUploadParams;

/**
 * Sends the signed API requests of a transfer (create, commit, download) for a result, from the
 * URLs, parameters and answer checks its hooks give. A failed connection is a RequestFailure
 * around a NetworkFailure; HTTP 500 and 503 are TimeoutFailures with the server's retry delay.
 */
public abstract class RequestAdapter<T extends ResultBase> implements DataProvider<T> {
    /**
     * Stored for subclasses; none of the methods shown here read it.
     */
    protected final Context context;

    public RequestAdapter(Context context) {
        this.context = context;
    }

    protected abstract Map<String, String> getBaseParams(T result);

    protected abstract Map<String, String> buildParams(T result, UploadInfo uploadInfo) throws JSONException;

    protected abstract String buildUrl(T result, UploadInfo uploadInfo);

    protected abstract JSONObject transformJson(T result, JSONObject payload) throws JSONException;

    protected abstract String getSessionId(T result);

    protected abstract Map<String, String> getHeaders(T result);

    protected abstract Map<String, String> getFileParams(T result);

    protected abstract String getPath(T result);

    protected abstract Map<String, String> getQueryParams(T result);

    protected abstract Map<String, String> getUploadParams(T result, RequestUploadParameter uploadParam)
            throws IOException, JSONException, CryptoException;

    protected abstract String getUploadUrl(T result, RequestUploadParameter uploadParam);

    protected abstract ThumbnailUploadParams getThumbnailUploadParams(T result);

    protected abstract T applyUploadResult(T result, JSONObject payload) throws TimeoutFailure, RequestFailure;

    protected abstract boolean applyDownloadResult(T result, JSONObject payload) throws TimeoutFailure, RequestFailure;

    protected abstract T applyResult(T result, JSONObject payload) throws TimeoutFailure, RequestFailure;

    protected abstract boolean isE2eeEnabled(T result);

    protected abstract boolean largeThumbnailPending(T result);

    protected abstract boolean smallThumbnailPending(T result);

    @Override
    public JSONObject request(T result, RequestUploadParameter params) throws RequestFailure {
        Map<String, String> body;
        try {
            body = getUploadParams(result, params);
        } catch (IOException | JSONException | CryptoException e) {
            throw new RequestFailure(e);
        }
        return send(true, getUploadUrl(result, params), getQueryParams(result), body);
    }

    @Override
    public T validateResponse(T result, JSONObject response) throws RequestFailure {
        // The result of applyResult is passed straight through; a non-null value tells the caller
        // that the upload ends here with no blocks sent.
        return applyResult(result, response);
    }

    @Override
    public JSONObject commitUpload(T result, UploadInfo info) throws RequestFailure {
        Map<String, String> body;
        try {
            body = buildParams(result, info);
        } catch (JSONException e) {
            throw new RequestFailure(e);
        }
        // The commit is a POST to buildUrl. getBaseParams fills the cookies map and buildParams
        // supplies the form body.
        return send(true, buildUrl(result, info), getBaseParams(result), body);
    }

    @Override
    public void handleResult(T result, JSONObject response) throws RequestFailure {
        // The returned result is discarded; only the exceptions thrown by applyUploadResult affect
        // the caller.
        applyUploadResult(result, response);
    }

    @Override
    public ThumbnailUploadParams getThumbnailParams(T result) {
        return getThumbnailUploadParams(result);
    }

    @Override
    public boolean needSmallThumbnail(T result) {
        return smallThumbnailPending(result);
    }

    @Override
    public boolean needLargeThumbnail(T result) {
        return largeThumbnailPending(result);
    }

    /**
     * Asks for the download of the result's file and checks the answer; returns the entry that
     * carries its downloadUrl.
     */
    public JSONObject requestDownload(T result) throws RequestFailure {
        // GET to getPath: getHeaders fills the cookies map and getFileParams supplies the query
        // parameters.
        JSONObject response = send(false, getPath(result), getHeaders(result), getFileParams(result));
        // The boolean return is ignored, so an answer is rejected only if the hook throws.
        applyDownloadResult(result, response);
        try {
            // transformJson chooses which part of the answer is returned as the entry.
            return transformJson(result, response);
        } catch (JSONException e) {
            throw new RequestFailure(e);
        }
    }

    /**
     * Maps every failure onto RequestFailure. For example, an HttpResponse2 with code 503 and
     * retryAfter 3000 becomes a TimeoutFailure carrying 3000. A 404 becomes a plain
     * RequestFailure. A SocketTimeoutException, being an IOException, becomes a RequestFailure
     * around a NetworkFailure. An unparsable body throws a JSONException, which reaches the last
     * branch.
     */
    private JSONObject send(boolean post, String url, Map<String, String> cookies,
                            Map<String, String> params) throws RequestFailure {
        try {
            String body = post ? RequestSigner.encodePost(url, cookies, params, null)
                    : RequestSigner.encodeGet(url, cookies, params, null);
            // A missing body counts as a failure rather than being read as an empty object.
            if (body == null) {
                throw new RequestFailure(new IOException("empty answer from " + url));
            }
            return new JSONObject(body);
        } catch (RequestFailure e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof HttpResponse2) {
                HttpResponse2 response = (HttpResponse2) e;
                if (response.code == 500 || response.code == 503) {
                    throw new TimeoutFailure(e, e.getMessage(), response.retryAfter);
                }
                throw new RequestFailure(e);
            }
            if (e instanceof IOException) {
                throw new RequestFailure(new NetworkFailure(e));
            }
            // Unchecked exceptions propagate unwrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RequestFailure(e);
        }
    }
}
