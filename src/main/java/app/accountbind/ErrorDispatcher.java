/*
 * Turns server failures into account actions. Code 52003 forces a logout, whether it arrives in a
 * JSON error body or in an HTTP response code. A 503 with a positive retry delay goes to a
 * replaceable listener, which does nothing by default.
 */
package app.accountbind;

import android.content.Context;

import app.session.AccountSession;
import error.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorDispatcher {
    private static ErrorCodeListener handler = new NoopErrorCodeListener();

    /**
     * Fence an error and handle in one place.
     */
    public static void handleResponse(Context context, String errorMsg) {
        if (errorMsg == null) {
            return;
        }

        if (isForceLogout(errorMsg)) {
            // need logout
            AccountSession.forceLogout(context);
        }
    }

    public static void handleErrorCode(Context context, HttpResponse2 answer) {
        int errorCode = answer.code;
        // A 503 whose retryAfter is 0 or less is not forwarded, and since it is not 52003 it is
        // then ignored. With retryAfter 30, the listener receives 30.
        if(errorCode == 503){
            int retryIn = answer.retryAfter;
            if (retryIn > 0) {
                handler.onErrorCode(context, retryIn);
                return;
            }
        }

        if(errorCode == 52003){//Force Logout
            // need logout
            AccountSession.forceLogout(context);
        }
    }

    private static boolean isForceLogout(String errorMsg) {
        int code;
        try {
            JSONObject result = new JSONObject(errorMsg);
            // A missing code reads as 0, and a body that is not a JSON object lands in the catch,
            // so neither one forces a logout.
            code = result.optInt("code", 0);
            if (code == 52003) {
                return true;
            }
        } catch (JSONException t) {
            t.printStackTrace();
        }

        return false;

    }

    public static void setHandler(ErrorCodeListener handler) {
        ErrorDispatcher.handler = handler;
    }
}
