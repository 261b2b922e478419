/*
 * Describes one download request for a set of file ids to a generic API request handler and
 * interprets the reply. getHeaders and getParams build new maps from the constructor's values and
 * the retry count. handleResponse validates the JSON through ResponseChecker and maps its failures
 * to the app's error types, and processJson pulls out the first download entry. checkNetwork hands
 * the NetworkChecker to the shared NetworkMonitor.
 */
package app.thumbnailupload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorResult;
import app.error.WrappedException;
import net.ellazo.ApiRequestHandler;
import network.NetworkMonitor;
import app.request.JsonParseException;
import app.request.RequestException;
import app.request.ServerErrorException;
import app.retry.NetworkChecker;
import app.util.JsonUtils;
import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;
import app.util.error.NetworkException;

public class DownloadCallback implements ApiRequestHandler {

    private final NetworkChecker request;
    private final String[] fileIds;
    private final boolean idlePriority;
    private final boolean backend;

    public DownloadCallback(final NetworkChecker networkChecker, String[] fileIds,
                            boolean idlePriority, boolean backend) {
        this.request = networkChecker;
        this.fileIds = fileIds;
        this.idlePriority = idlePriority;
        this.backend = backend;
    }

    /**
     * retry always carries the attempt count, so 2 becomes "2". priority=idle is added only for
     * idle-priority requests; otherwise the key is absent rather than set to another value.
     */
    private static void putRetryParams(Map<String, String> params, int retryCount,
                                       boolean idlePriority) {
        params.put("retry", String.valueOf(retryCount));
        if (idlePriority) {
            params.put("priority", "idle");
        }
    }

    @Override
    public JSONObject processJson(JSONObject json) throws JSONException {
        // Takes element 0 of data.downLoads. A missing key or an empty array throws JSONException,
        // and an element that is not an object fails the cast with ClassCastException.
        return (JSONObject) json.getJSONObject("data").getJSONArray("downLoads").get(0);
    }

    @Override
    public String getEndpoint() {
        return ApiUrls.downloadUrl;
    }

    @Override
    public Map<String, String> getHeaders(int retryCount) {
        Map<String, String> params = new HashMap<>();
        putRetryParams(params, retryCount, idlePriority);
        params.put("ids", JsonUtils.toJsonArray(fileIds));
        return params;
    }

    @Override
    public void checkNetwork() throws NetworkException {
        try {
            NetworkMonitor.getInstance().check(request);
        } catch (NetworkChecker.NetworkException e) {
            throw new NetworkException(e);
        }
    }

    @Override
    public void handleResponse(final int retryCount, JSONObject response) throws
            ApiException,
            CloudException,
            CloudTimeoutException {
        try {
            // The order matters: checkSuccess accepts only code 0, so running it first would turn
            // a retryable code into ErrorResult and ApiException, losing the CloudTimeoutException
            // and its retry delay.
            ResponseChecker.checkRetryable("onRequestDownloadResponse", response);
            ResponseChecker.checkSuccess("onRequestDownloadResponse", response);
        } catch (WrappedException | ErrorResult e) {
            throw new ApiException(e);
        } catch (JsonParseException e) {
            throw new CloudException(e);
        } catch (RequestException e) {
            // A retryable code arrives as ServerErrorException and becomes CloudTimeoutException
            // carrying the delay in milliseconds, or -1 when the server gave none. Any other
            // RequestException becomes ApiException.
            if (e instanceof ServerErrorException) {
                throw new CloudTimeoutException(((ServerErrorException) e).retryAfterMillis);
            }
            throw new ApiException(e);
        }
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("backend", String.valueOf(backend));
        return params;
    }
}
