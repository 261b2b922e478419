package app.privacy;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.cloudutil.CloudConfig;
import error.HttpResponse2;
import http.RequestSigner;

/**
 * The privacy service of the signed-in account: the current version of a policy, and this
 * device's consent to it (agree) or its withdrawal (revoke). A reply is {"code": 0, "data": {...}};
 * HTTP 429 means the device asks too often.
 */
public class PolicyClient {
    private static final String HOST = "https://api.micloud.example";
    private static final String POLICY_PATH = "/privacy/v1/policy";
    private static final String AGREE_PATH = "/privacy/v1/agree";
    private static final String REVOKE_PATH = "/privacy/v1/revoke";

    /**
     * The request got no answer, or the server refused it.
     */
    public static class FetchException extends Exception {
        public FetchException(Throwable cause) {
            super(cause);
        }
    }

    public static class TooFrequentException extends Exception {
        public TooFrequentException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * The server answered with an error code or with a body that is not the policy.
     */
    public static class BadResponseException extends Exception {
        public BadResponseException(String message) {
            super(message);
        }
    }

    /**
     * Consent could not be recorded or withdrawn.
     */
    public static class AgreeFailedException extends Exception {
        public AgreeFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static Map<String, String> params(String policyName, String deviceId) {
        Map<String, String> params = new HashMap<>();
        params.put("policyName", policyName);
        params.put("deviceId", deviceId);
        return params;
    }

    private static String url(String path) {
        return CloudConfig.Hosts.resolve(HOST + path, path);
    }

    /**
     * The policy's latest version, or null when this device has already agreed to it (the reply
     * names the version the device agreed to as "agreedVersion").
     */
    public static PolicyInfo fetchPolicy(Context context, String policyName, String deviceId)
            throws FetchException, TooFrequentException, BadResponseException {
        String body;
        try {
            body = RequestSigner.encodeGet(url(POLICY_PATH), null, params(policyName, deviceId), null);
        } catch (Exception e) {
            if (e instanceof HttpResponse2 && ((HttpResponse2) e).getStatusCode() == 429) {
                throw new TooFrequentException(e);
            }
            throw new FetchException(e);
        }
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.getInt("code") != 0) {
                throw new BadResponseException(reply.optString("reason") + " (code " + reply.getInt("code") + ")");
            }
            JSONObject data = reply.getJSONObject("data");
            PolicyInfo info = PolicyInfo.fromJson(data.toString());
            return info.version.equals(data.optString("agreedVersion")) ? null : info;
        } catch (JSONException e) {
            throw new BadResponseException(e.toString());
        }
    }

    public static void agree(Context context, String policyName, String deviceId)
            throws AgreeFailedException, TooFrequentException {
        post(AGREE_PATH, params(policyName, deviceId));
    }

    public static void revoke(Context context, String policyName, String deviceId)
            throws AgreeFailedException, TooFrequentException {
        post(REVOKE_PATH, params(policyName, deviceId));
    }

    private static void post(String path, Map<String, String> params)
            throws AgreeFailedException, TooFrequentException {
        String body;
        try {
            body = RequestSigner.encodePost(url(path), null, params, null);
        } catch (Exception e) {
            if (e instanceof HttpResponse2 && ((HttpResponse2) e).getStatusCode() == 429) {
                throw new TooFrequentException(e);
            }
            throw new AgreeFailedException(path, e);
        }
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.getInt("code") != 0) {
                throw new AgreeFailedException(path + ": " + reply.optString("reason") + " (code " + reply.getInt("code") + ")", null);
            }
        } catch (JSONException e) {
            throw new AgreeFailedException(path, e);
        }
    }

    /**
     * Drops the policy update that waits for the user's answer.
     */
    public static void clearNewPolicy(Context context) {
        context.getSharedPreferences("pref_privacy", Context.MODE_PRIVATE).edit()
                .remove("pref_key_new_policy_info").commit();
    }
}
