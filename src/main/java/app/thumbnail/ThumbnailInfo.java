/*
 * Pairs a SHA-1 string with key data parsed from JSON, for thumbnail encryption.
 */
package app.thumbnail;

import org.json.JSONException;
import org.json.JSONObject;

import appkey.KeyEntry;

public class ThumbnailInfo {
    private ThumbnailInfo(String sha1, KeyEntry info) {
        this.sha1 = sha1;
        this.info = info;
    }
    public final String sha1;
    public final KeyEntry info;

    public static class Factory {
        /**
         * The first argument is stored unchanged as sha1, and only obj is parsed.
         */
        public static ThumbnailInfo fromJson(String sha1, JSONObject obj) throws JSONException {
            return new ThumbnailInfo(sha1, KeyEntry.fromJson(obj));
        }
    }
}
