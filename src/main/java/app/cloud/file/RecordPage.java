/*
 * Holds one page of cloud file listings together with its paging data, and can write itself to
 * JSON. toJson emits the name, the records array, hasMore, page_number, allCount and order;
 * pageId, time and category are kept in memory only.
 */
package app.cloud.file;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPage {
    public enum FileCategory {
        ALL("All"),
        IMAGE("Image"),
        DOCUMENT("Document"),
        MUSIC("Music"),
        VIDEO("Video"),
        NONE("None");

        private String label;

        FileCategory(String label) {
            this.label = label;
        }
    }

    public final String pageId;
    public final long time;
    public final FileCategory category;
    public final String name;
    public final List<CloudFileMeta> records;

    public final int pageNumber;
    public final boolean hasMore;
    public final int allCount;
    public final String order;

    public RecordPage(String pageId, FileCategory category, long time, String name,
                      List<CloudFileMeta> records, int pageNumber, boolean hasMore, int allCount, String order) {
        this.pageId = pageId;
        this.category = category;
        this.name = name;
        this.time = time;
        this.records = records;
        this.pageNumber = pageNumber;
        this.hasMore = hasMore;
        this.allCount = allCount;
        this.order = order;
    }

    /**
     * Serializes each record in list order through the record's own toJson. records must be
     * non-null, and any JSONException from a record propagates to the caller of toJson.
     */
    private JSONArray toRecordsJson() throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (CloudFileMeta record : records) {
            jsonArray.put(record.toJson());
        }
        return jsonArray;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("records", toRecordsJson());
        jsonObject.put("hasMore", hasMore);
        jsonObject.put("page_number", pageNumber);
        // The key styles are mixed: page_number is snake_case while hasMore and allCount are
        // camelCase, so readers must match these exact names.
        jsonObject.put("allCount", allCount);
        jsonObject.put("order", order);
        return jsonObject;
    }
}
