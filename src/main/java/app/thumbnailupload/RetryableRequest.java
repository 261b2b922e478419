/*
 * Sends a fixed URL with fixed parameters on each attempt and accepts any response that
 * ResponseChecker does not flag as retryable. The JSON is returned unchanged, and success codes
 * are not checked here.
 */
package app.thumbnailupload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.request.JsonParseException;
import app.request.ServerErrorException;
import app.retry.RetryingRequester;

public class RetryableRequest extends
        ResponseProcessor<RetryingRequester.ApiResult, JSONObject, JSONObject> {

    private final String actionName;
    private final String url;
    private final Map<String, String> params;

    public RetryableRequest(String actionName, String url, Map<String, String> params) {
        this.actionName = actionName;
        this.url = url;
        this.params = params;
    }

    @Override
    protected RetryingRequester.ApiResult createRequest(int attempt) {
        String url = this.url;
        // Copying leaves the constructor's map unchanged. retry is set to the attempt number, so
        // attempt 3 sends retry=3, replacing any retry key already in params.
        HashMap<String, String> params = new HashMap<>(this.params);
        params.put("retry", String.valueOf(attempt));
        return new RetryingRequester.ApiResult(url, params);
    }

    @Override
    protected JSONObject processResponse(JSONObject header) throws
            JsonParseException,
            ServerErrorException {
        ResponseChecker.checkRetryable(actionName, header);
        return header;
    }
}
