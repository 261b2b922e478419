/*
 * Static checks on the code field of a JSON API response. checkRetryable turns two specific codes
 * into ServerErrorException with a retry delay. checkSuccess, through checkResultCode, turns any
 * code outside the accepted set into ErrorResult. JSON errors are wrapped together with the action
 * name.
 */
package app.thumbnailupload;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorResult;
import app.error.WrappedException;
import app.request.JsonParseException;
import app.request.ServerErrorException;

public class ResponseChecker {

    public static int checkResultCode(String action, JSONObject jsonBody, Integer... codes)
            throws ErrorResult, WrappedException {
        try {
            int code = getCode(jsonBody);
            // Both sides are compared as Integer values, and with no accepted codes every code
            // fails. Example: with accepted codes {0}, code 7 throws ErrorResult(7, action, ...),
            // and result, reason and description default to empty strings.
            if (!Arrays.asList(codes).contains(code)) {
                String result = jsonBody.optString("result", "");
                String reason = jsonBody.optString("reason", "");
                String description = jsonBody.optString("description", "");
                throw new ErrorResult(code, action, result, reason, description);
            }
            return code;
        } catch (JSONException e) {
            throw new WrappedException("action: " + action, e);
        }
    }

    public static void checkRetryable(String action, JSONObject jsonBody) throws
            JsonParseException,
            ServerErrorException {
        try {
            int code = getCode(jsonBody);
            if (50010 == code || 10034 == code) {
                JSONObject data = jsonBody.optJSONObject("data");
                long retryAfter = -1;
                if (data != null) {
                    retryAfter = data.optLong("retryAfter", -1);
                }
                // retryAfter is in seconds, so 5 becomes 5000 ms. A missing data object, a missing
                // key or a negative value gives -1.
                long retryAfterInMilliseconds = retryAfter >= 0 ? 1000 * retryAfter : -1;
                throw new ServerErrorException("action: " + action, retryAfterInMilliseconds);
            }
        } catch (JSONException e) {
            throw new JsonParseException("action: " + action, e);
        }
    }

    public static void checkSuccess(String action, JSONObject jsonBody) throws
            ErrorResult,
            WrappedException {
        final int code = checkResultCode(action, jsonBody, 0);
        switch (code) {
            case 0:
                return;
            default:
                // Unreachable, because checkResultCode throws for every code except 0.
                throw new IllegalStateException("never reach here");
        }
    }

    private static int getCode(JSONObject jsonBody) throws JSONException {
        return jsonBody.getInt("code");
    }
}
