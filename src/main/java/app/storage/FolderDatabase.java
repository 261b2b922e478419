/*
 * Caches folder listing pages as JSON in a single folder_info table, one row per folder id,
 * together with the page's category and last access time. Reads by id or by category refresh that
 * time and rebuild a RecordPage from the stored JSON. trimFolders uses those times to drop the
 * least recently used rows once the table grows past 1000. Callers group writes with the
 * pass-through transaction methods, where endTransaction rolls back unless
 * setTransactionSuccessful was called first.
 */
package app.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.file.CloudFileMeta;
import app.cloud.file.RecordPage;
import app.db.AccountDatabase;
import app.db.FolderCacheDatabase;
import app.io.IoUtils;
import app.transfer4.SortType;

public class FolderDatabase {
    private SQLiteDatabase db;

    public FolderDatabase(Context context) {
        this.db = new FolderCacheDatabase(context).getWritableDatabase();
    }

    /**
     * Rebuilds a page from stored JSON. name, page_number, records and allCount are required and
     * throw JSONException when absent, while a missing order falls back to the modify-time sort
     * key.
     */
    private RecordPage buildFolder(
            String id, RecordPage.FileCategory fileCate, long lastAccess, String json)
                    throws JSONException {
        JSONObject folderJson = new JSONObject(json);
        String folderName = folderJson.getString("name");
        int pageNumber = folderJson.getInt("page_number");

        JSONArray recordsJson = new JSONArray(folderJson.getString(
                "records"));
        List<CloudFileMeta> records = parseRecords(recordsJson);
        int allCount = folderJson.getInt("allCount");

        String order = folderJson.optString("order", SortType.MODIFY_TIME.key);
        return new RecordPage(id, fileCate, lastAccess, folderName,
                records, pageNumber, false, allCount, order);
    }

    /**
     * Parses the elements in order; one malformed element aborts the whole list with
     * JSONException, and an empty array yields an empty list.
     */
    public static List<CloudFileMeta> parseRecords(JSONArray jsonArray) throws JSONException {
        List<CloudFileMeta> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(CloudFileMeta.CloudFileMetaParser.parse(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    // Work with transaction:

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void clearFolders() {
        db.delete("folder_info",
                null, null);
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Account getAccount() {
        return AccountDatabase.queryAccount(this.db,
                "cache_folder_account_key");
    }

    /**
     * Replaces any conflicting row with a fresh one stamped with the current time. The category is
     * stored by enum name, which is what getFolderByCategory matches. Returns true for a positive
     * row id, since insertWithOnConflict returns -1 on failure.
     */
    public boolean saveFolder(final RecordPage folder) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("folder_id", folder.pageId);
        values.put("category", folder.category.name());
        values.put("last_access_time", System.currentTimeMillis());
        values.put("PROPERTIES", folder.toJson().toString());

        long updates = db.insertWithOnConflict(
                "folder_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return updates > 0;
    }

    public RecordPage getFolder(String folderId) throws JSONException {
        String properties = null;
        Cursor cursor = db.query("folder_info",
                new String[]{"PROPERTIES"},
                "folder_id=?",
                new String[]{folderId},
                null, null, null);
        try {
            if (cursor.moveToNext()) {
                properties = cursor.getString(
                        cursor.getColumnIndex("PROPERTIES"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // Only an existing row has its access time bumped, which keeps it among the newest rows
        // for the next trimFolders call.
        if (null != properties) {
            long lastAccess = System.currentTimeMillis();
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("last_access_time", lastAccess);
            db.update("folder_info", updatedValues,
                    "folder_id=?",
                    new String[]{folderId});

            // The page is always built with category ALL and the given id, whatever category was
            // stored with the row.
            return buildFolder(folderId, RecordPage.FileCategory.ALL, lastAccess, properties);
        }
        return null;
    }

    public RecordPage getFolderByCategory(final RecordPage.FileCategory fileCategory)
            throws JSONException {
        String properties = null;
        Cursor cursor = db.query("folder_info",
                new String[]{"PROPERTIES"},
                "category=?",
                new String[]{fileCategory.name()},
                null, null, null);

        try {
            if (cursor.moveToNext()) {
                properties = cursor.getString(
                        cursor.getColumnIndex("PROPERTIES"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        if (null != properties) {
            long lastAccess = System.currentTimeMillis();

            ContentValues updatedValues = new ContentValues();
            updatedValues.put("last_access_time", lastAccess);

            // The update touches every row with this category, while only the first row read above
            // is returned; the page's id is the category name.
            db.update("folder_info", updatedValues,
                    "category=?",
                    new String[]{fileCategory.name()});

            return buildFolder(fileCategory.name(), fileCategory, lastAccess, properties);
        }
        return null;
    }

    public void setAccount(Account account) {
        AccountDatabase.insertAccount(
                db, "cache_folder_account_key", account);
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void trimFolders() {
        // Counts rows without reading them, so the common case under the threshold returns with a
        // single query.
        long total = DatabaseUtils.queryNumEntries(db, "folder_info");

        // when folder count is larger than 1000, cache the latest 500 folder info
        if (total <= 1000) {
            return;
        }

        long lastAccessTime = -1;
        // The LIMIT clause rides in the order-by string as offset 500, one row. For example, with
        // 1200 rows it skips the 500 newest and reads the 501st, whose time T becomes the cutoff.
        // Deleting every row at or before T then leaves the 500 newest when times are distinct.
        Cursor cursor = db.query("folder_info",
                new String[]{"last_access_time"},
                null, null, null, null,
                "last_access_time DESC LIMIT 500,1");
        try {
            if (cursor.moveToNext()) {
                lastAccessTime = cursor.getLong(
                        cursor.getColumnIndex("last_access_time"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        if (lastAccessTime > -1) {
            db.delete("folder_info",
                    "last_access_time<=?",
                    new String[]{String.valueOf(lastAccessTime)});
        }
    }
}
