/*
 * Turns a thumbnail upload response into three collections. Retry ids go into a list. Two maps are
 * keyed by fileId: one holds a ThumbnailEntry for each thumbnail the client must upload, the other
 * a ThumbnailInfo with the url and optional key entry of each stored thumbnail. Only the static
 * parse builds instances, and its HashMaps stay mutable behind the final fields.
 */
package upload.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import appkey.KeyEntry;

public class ThumbnailUploadInfo {
    public final List<String> retryIds;
    public final Map<String, ThumbnailEntry> clientThumbnails;
    public final Map<String, ThumbnailInfo> thumbnails;

    private ThumbnailUploadInfo(List<String> retryIds, Map<String, ThumbnailEntry> clientThumbnails, Map<String, ThumbnailInfo> thumbnails) {
        this.retryIds = retryIds;
        this.clientThumbnails = clientThumbnails;
        this.thumbnails = thumbnails;
    }

    /**
     * Parses retry ids, the thumbnails the client still has to upload, and the
     * uploaded thumbnails (url and optional encryptInfo), both keyed by fileId.
     *
     * @return parsed ThumbnailUploadInfo Object
     * @throws JSONException json parse exception
     */
    public static ThumbnailUploadInfo parse(JSONObject jsonObject) throws JSONException {
        // All three arrays are required. A missing one throws JSONException before any element is
        // read, so no partial result is returned.
        JSONArray retryIdArray = jsonObject.getJSONArray("retryIds");
        JSONArray clientArray = jsonObject.getJSONArray("needClientUploadThumbnails");
        JSONArray thumbnailArray = jsonObject.getJSONArray("thumbnails");
        List<String> retryIds = new ArrayList<>();
        Map<String, ThumbnailEntry> clientThumbnails = new HashMap<>();
        Map<String, ThumbnailInfo> thumbnails = new HashMap<>();
        // Ids keep the array order, and duplicates are kept.
        for (int i = 0; i < retryIdArray.length(); i++) {
            retryIds.add(retryIdArray.getString(i));
        }

        for (int i = 0; i < clientArray.length(); i++) {
            JSONObject object = clientArray.getJSONObject(i);
            String clientFileId = object.getString("fileId");
            // The whole element, fileId included, goes to ThumbnailEntry, which reads only its
            // size and status keys.
            ThumbnailEntry entry = new ThumbnailEntry(object);
            // A repeated fileId replaces the earlier entry, so the last occurrence wins. The
            // thumbnails map below behaves the same way.
            clientThumbnails.put(clientFileId, entry);
        }

        for (int i = 0; i < thumbnailArray.length(); i++) {
            JSONObject thumbnailObject = thumbnailArray.getJSONObject(i);
            String fileId = thumbnailObject.getString("fileId");
            String thumbnailUrl = thumbnailObject.getString("thumbnailUrl");
            // fileId and thumbnailUrl are mandatory, while encryptInfo is optional. Without it the
            // ThumbnailInfo carries a null key entry.
            JSONObject encryptInfoJson = thumbnailObject.optJSONObject("encryptInfo");
            KeyEntry encryptInfo = null;
            if (encryptInfoJson != null) {
                encryptInfo = KeyEntry.fromJson(encryptInfoJson);
            }
            ThumbnailInfo info = new ThumbnailInfo(thumbnailUrl, encryptInfo);
            thumbnails.put(fileId, info);
        }
        return new ThumbnailUploadInfo(retryIds, clientThumbnails, thumbnails);
    }
}
