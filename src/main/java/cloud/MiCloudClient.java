package cloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.cloudutil.CloudConfig;
import error.HttpResponse2;
import app.request.RequestException;
import app.retry.RetryingRequester.AuthException;
import error.CloudException;
import app.retry.RetryingRequester.ServerException;
import http.RequestSigner;
import model.CloudStatus;
import model.MemberInfo;

/**
 * The account status service: storage quota and membership of the signed-in account. A refused
 * sign-in (401/403) is AuthException, another refusal or an error code in the reply is
 * ServerException, and a failure on the way or an unreadable reply is CloudException.
 */
public class MiCloudClient {
    private static final String QUOTA_PATH = "/status/v1/user/quota";
    private static final String MEMBER_PATH = "/status/v1/user/member";

    private static JSONObject query(String path, String locale) throws CloudException, ServerException, AuthException {
        Map<String, String> params = new HashMap<>();
        params.put("locale", locale);
        String body;
        try {
            body = RequestSigner.encodeGet(CloudConfig.Hosts.statusUrl + path, null, params, null);
        } catch (Exception e) {
            if (e instanceof HttpResponse2) {
                int code = ((HttpResponse2) e).getStatusCode();
                if (code == 401 || code == 403) {
                    throw new AuthException(e);
                }
                throw new ServerException(e);
            }
            throw new CloudException(e.toString());
        }
        try {
            JSONObject reply = new JSONObject(body);
            if (reply.getInt("code") != 0) {
                throw new ServerException(new RequestException(reply.optString("reason") + " (code " + reply.getInt("code") + ")"));
            }
            return reply.getJSONObject("data");
        } catch (JSONException e) {
            throw new CloudException(e.toString());
        }
    }

    /**
     * quotaObj, when given, is a quota reply already at hand and is used without a request.
     */
    public static CloudStatus queryCloudStatus(String userName, JSONObject quotaObj, String locale)
            throws CloudException, ServerException, AuthException {
        JSONObject data = quotaObj != null ? quotaObj : query(QUOTA_PATH, locale);
        CloudStatus status = new CloudStatus(userName);
        status.load(data.toString());
        return status;
    }

    public static MemberInfo queryMemberInfo(String userName, String locale)
            throws CloudException, ServerException, AuthException {
        JSONObject data = query(MEMBER_PATH, locale);
        return new MemberInfo(data.optString("name"), data.optString("level", "None"));
    }
}
