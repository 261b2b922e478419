/*
 * Parses a folder listing into a display path plus a list of child items, each with a name, id and
 * privacy status. When the first record is marked PRIVACY, its name inside the path is swapped for
 * the localized private folder name, so the shown path does not carry the raw name.
 */
package app.cloud.file;

import android.content.Context;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderInfo {

    public final String path;

    public final List<FolderItem> items;

    public FolderInfo(String path, List<FolderItem> items) {
        this.path = path;
        this.items = items;
    }

    public static class FolderItem {
        public final String name;

        public final String id;

        public final String privacyStatus;

        public FolderItem(String name, String id, String privacyStatus) {
            this.name = name;
            this.id = id;
            this.privacyStatus = privacyStatus;
        }

        public static class FolderItemParser {

            public static FolderItem parse(JSONObject jo) throws JSONException {
                String name = jo.getString("name");
                String id = jo.getString("id");
                // optString yields an empty string, not null, when privacyStatus is missing.
                String privacyStatus = jo.optString("privacyStatus");
                return new FolderItem(name, id, privacyStatus);
            }

        }

    }


    public static class FolderInfoParser {
        public static FolderInfo parse(Context context, JSONObject jo) throws JSONException {
            JSONArray records = jo.getJSONArray("records");
            // An absent path becomes an empty string.
            String path = jo.optString("path");
            List<FolderItem> items = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                FolderItem folderItem = FolderItem.FolderItemParser.parse((JSONObject) records.get(i));
                items.add(folderItem);
                // Only the first record is checked. replace swaps every occurrence of the trimmed
                // name; for example, path /a/Secret with a first item named Secret becomes /a/
                // followed by the private folder name.
                if(i == 0) {
                    if("PRIVACY".equals(folderItem.privacyStatus)) {
                        path = path.trim().replace(folderItem.name.trim(),
                            context.getString(R.string.private_folder_name));
                    }
                }
            }

            return new FolderInfo(path, items);
        }
    }


}
