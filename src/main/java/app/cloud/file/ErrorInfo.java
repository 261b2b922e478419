/*
 * Carries an integer error code and converts it to and from JSON under err_code, as nested inside
 * FileDownloadInfo records.
 */
package app.cloud.file;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

    public int code;

    public ErrorInfo(int errCode) {
        this.code = errCode;
    }

    public JSONObject toJson() throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("err_code", code);

        return jo;
    }

    @NonNull
    @Override
    public String toString() {
        return "errInfo {errCode:" + code + "}";
    }

    public static class ErrorInfoParser {

        /**
         * A missing or non-integer err_code throws JSONException.
         */
        public static ErrorInfo parse(JSONObject jo) throws JSONException {
            int errCode = jo.getInt("err_code");
            return new ErrorInfo(errCode);
        }

    }
}
