/*
 * Parses one thumbnail element of a JSON response into optional small and large size records plus
 * their two status strings. A null object yields an entry whose four fields are all null.
 */
package upload.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailEntry {
    public final SizeInfo smallSize;
    public final SizeInfo largeSize;
    public final String largeStatus;
    public final String smallStatus;

    public ThumbnailEntry(JSONObject json) throws JSONException {
        if (json == null) {
            smallSize = null;
            largeSize = null;
            largeStatus = null;
            smallStatus = null;
        } else {
            JSONObject smallSizeInfo = json.optJSONObject("smallSizeInfo");
            JSONObject largeSizeInfo = json.optJSONObject("largeSizeInfo");
            // A missing size object gives null. A present one must carry integer width, height and
            // compressInt, or getInt throws JSONException and the whole entry fails.
            smallSize = smallSizeInfo == null ? null : new SizeInfo(smallSizeInfo.getInt("width"), smallSizeInfo.getInt("height"), smallSizeInfo.getInt("compressInt"));
            largeSize = largeSizeInfo == null ? null : new SizeInfo(largeSizeInfo.getInt("width"), largeSizeInfo.getInt("height"), largeSizeInfo.getInt("compressInt"));
            // optString yields an empty string rather than null for an absent status key, so a
            // null status only comes from a null json.
            largeStatus = json.optString("largeStatus");
            smallStatus = json.optString("smallStatus");
        }
    }

    public static class SizeInfo {
        public final int width;
        public final int height;
        public final int compressInt;

        /**
         * Private, so SizeInfo values are created only by ThumbnailEntry's constructor.
         */
        private SizeInfo(int width, int height, int compressInt) {
            this.width = width;
            this.height = height;
            this.compressInt = compressInt;
        }

        @Override
        public String toString() {
            return "SizeInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", compressInt=" + compressInt +
                    '}';
        }
    }
}
