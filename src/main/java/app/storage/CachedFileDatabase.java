/*
 * Keeps a SQLite index of locally cached cloud files, with one table per file type plus a
 * total_info row per type holding file count, total size and last sync time. Reads through getFile
 * refresh a row's last_access_time. Trimming walks a table newest-first and keeps rows until
 * CacheConfig reports the trim limit, then deletes older rows and rewrites the totals.
 * syncTotalInfo stores a reset flag when the totals exceed maxCacheSize, and a later trimCache
 * call consumes that flag, trims and clears it. Callers group writes with beginTransaction,
 * setTransactionSuccessful and endTransaction, which pass straight to the one writable database
 * opened in the constructor.
 */
package app.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheConfig;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.CloudFileInfo.FileType;
import app.cloud.file.TaskStatus;
import app.db.AccountDatabase;
import app.db.FileCacheDatabase;
import app.io.IoUtils;
import app.log.Logger;
import app.util.FileUtils;
import app.util.Preconditions;

public class CachedFileDatabase {
    private static final String TAG = "CachedFileDatabase";

    /**
     * Maps each cache type to its table and is filled once in the static block below, so a
     * FileType with no entry here makes getTableName throw.
     */
    private static Map<FileType, String> tableNames = new HashMap<>();

    static {
        tableNames.put(FileType.UPLOAD, "upload_file_info");
        tableNames.put(FileType.DOWNLOAD, "download_file_info");
        tableNames.put(FileType.PREVIEW, "preview_file_info");
        tableNames.put(FileType.DOCUMENT, "document_file_info");
    }

    /**
     * Every table-name lookup in this class goes through here, so an unmapped type fails with
     * IllegalStateException before any SQL runs.
     */
    private static String getTableName(FileType type) {
        String name = tableNames.get(type);
        if (name == null) {
            throw new IllegalStateException("Can not find the table name by type:"
                    + type.label);
        }

        return name;
    }

    private FileCacheDatabase dbHelper;
    private Context context;
    private SQLiteDatabase db;
    private long maxCacheSize;
    private long trimCacheSize;

    public CachedFileDatabase(Context context) {
        // Only the application context is kept, so holding this object does not keep the caller's
        // component alive; it is also the context passed to CacheConfig and FileUtils.
        this.context = context.getApplicationContext();
        dbHelper = new FileCacheDatabase(this.context);
        // One writable handle is opened here and reused by every method for the object's lifetime.
        this.db = dbHelper.getWritableDatabase();

        maxCacheSize = CacheConfig.getMaxCacheSize(this.context);
        // Trimming targets half the maximum; for example, a 200 MB maximum trims toward 100 MB,
        // and integer division drops the odd byte of an odd maximum.
        trimCacheSize = maxCacheSize / 2;
    }

    /**
     * Deletes rows whose last access is strictly older than the cutoff, so the row that reached
     * the limit and any row with the same timestamp survive. It then writes the caller's count and
     * size into total_info. This uses update, so nothing is written if total_info has no row for
     * the type yet.
     */
    private void updateTotalInfo(TaskStatus totalInfo, long minLastAccessTime) {
        db.delete(
                getTableName(totalInfo.type),
                "last_access_time<?",
                new String[]{String.valueOf(minLastAccessTime)});

        ContentValues totalValues = new ContentValues();
        totalValues.put("cache_type", totalInfo.type.label);
        totalValues.put("file_count", totalInfo.fileCount);
        totalValues.put("preview_total_size", totalInfo.totalSize);
        totalValues.put("last_sync_time", System.currentTimeMillis());
        db.update(
                "total_info", totalValues,
                "cache_type=?", new String[]{String.valueOf(totalInfo.type.label)});
    }

    /**
     * Recounts the whole table without deleting anything, summing every row's size, and stores the
     * result with the current time as last_sync_time; an empty table gives count 0 and size 0.
     */
    private void refreshTotalInfo(FileType fileType) {
        long totalSize = 0;
        int fileCount = 0;

        Cursor cursor = db.query(getTableName(fileType),
                new String[]{"size"},
                null, null, null, null,
                "last_access_time DESC ");
        try {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                totalSize += size;
                fileCount += 1;
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        ContentValues totalValues = new ContentValues();
        totalValues.put("cache_type", fileType.label);
        totalValues.put("file_count", fileCount);
        totalValues.put("preview_total_size", totalSize);
        totalValues.put("last_sync_time", System.currentTimeMillis());
        db.update("total_info", totalValues,
                "cache_type=?", new String[]{fileType.label});
    }

    /**
     * Keeps the most recently accessed files up to the trim limit and deletes the older ones.
     */
    private void trimToLimit(TaskStatus totalInfo) {
        long currentSize = 0;
        int currentCount = 0;

        // Newest rows come first, so the running totals cover the most recently used files and the
        // row where the limit is reached marks the cutoff.
        final Cursor cursor = db.query(getTableName(totalInfo.type),
                new String[]{
                        "size",
                        "last_access_time"},
                null, null, null, null,
                "last_access_time DESC ");

        long minLastAccessTime = -1;
        try {
            while (cursor.moveToNext()) {
                final long size = cursor.getLong(cursor.getColumnIndex("size"));
                final long lastAccess = cursor.getLong(cursor.getColumnIndex(
                        "last_access_time"));

                currentSize += size;
                currentCount += 1;

                // Example: with sizes 40, 30 and 50 newest first and the limit reported at the
                // third row, totalInfo becomes count 3 and size 120, and that row's access time
                // becomes the cutoff.
                if (CacheConfig.reachedTrimLimit(
                        totalInfo.type, currentCount, currentSize, trimCacheSize)) {
                    minLastAccessTime = lastAccess;
                    totalInfo.fileCount = currentCount;
                    totalInfo.totalSize = currentSize;
                    break;
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // If the limit is never reached, the table is left as is and totalInfo keeps its previous
        // values.
        if (minLastAccessTime > -1) {
            updateTotalInfo(totalInfo, minLastAccessTime);
        }
    }

    /**
     * Uses the same cutoff search as trimToLimit, but keeps reading past the cutoff to collect the
     * properties JSON of every later, older row. It then deletes rows and turns the collected
     * properties into cache paths for the caller to remove from disk.
     */
    private List<String> trimAndGetProperties(TaskStatus totalInfo) {
        long currentSize = 0;
        long minLastAccessTime = -1;
        List<String> properties = new ArrayList<>();
        int currentCount = 0;

        final Cursor cursor = db.query(getTableName(totalInfo.type),
                new String[]{
                        "size",
                        "properties",
                        "last_access_time"},
                null, null, null, null,
                "last_access_time DESC ");
        try {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                long lastAccess = cursor.getLong(
                        cursor.getColumnIndex("last_access_time"));

                // Before the cutoff is found, each row adds to the totals; the limit row itself is
                // counted, and only rows after it go to the properties list.
                if (minLastAccessTime == -1) {
                    currentCount += 1;
                    currentSize += size;
                    if (CacheConfig.reachedTrimLimit(
                            totalInfo.type, currentCount, currentSize, trimCacheSize)) {
                        minLastAccessTime = lastAccess;
                        totalInfo.fileCount = currentCount;
                        totalInfo.totalSize = currentSize;
                    }
                } else {
                    String properY = cursor.getString(
                            cursor.getColumnIndex("properties"));
                    properties.add(properY);
                }
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        if (minLastAccessTime > -1) {
            updateTotalInfo(totalInfo, minLastAccessTime);
        }

        // The rows are already deleted at this point, so on a parse failure the error is logged
        // and the empty list below means no files are removed from disk.
        try {
            return CloudFileInfo.CloudFileInfoParser.getCachePaths(properties);
        } catch (JSONException e) {
            Logger.error(TAG, "Cached file properties info has error.");
        }

        return new ArrayList<>();
    }

    // Work with transaction:

    public void beginTransaction() {
        // Follows the Android pattern: endTransaction commits only if setTransactionSuccessful was
        // called after beginTransaction, and otherwise rolls the work back.
        db.beginTransaction();
    }

    /**
     * Empties the type's table and writes zero totals. Unlike updateTotalInfo, this inserts with
     * replace on conflict, so it can create the total_info row that the later update-based writes
     * need.
     */
    public void resetType(FileType fileType) {
        db.delete(getTableName(fileType), null, null);

        ContentValues totalValues = new ContentValues();
        totalValues.put("cache_type", fileType.label);
        totalValues.put("file_count", 0);
        totalValues.put("preview_total_size", 0);

        db.insertWithOnConflict("total_info",
                null, totalValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public Account getAccount() {
        return AccountDatabase.queryAccount(this.db,
                "cache_file_account_key");
    }

    /**
     * Adds one file row stamped with the current time as its last access, then stores the caller's
     * totals unchanged. Nothing here adds the new file's size, so totalInfo must already include
     * it.
     */
    public void saveFile(CloudFileInfo fileInfo, TaskStatus totalInfo) {
        final FileType type = FileType.fromValue(fileInfo.type);

        ContentValues values = new ContentValues();
        values.put("key", fileInfo.identifyKey);
        values.put("properties", fileInfo.toJson().toString());
        values.put("type", fileInfo.type);
        values.put("size", fileInfo.size);
        values.put("last_access_time", System.currentTimeMillis());
        db.insert(getTableName(type), null, values);

        ContentValues totalValues = new ContentValues();
        totalValues.put("cache_type", type.label);
        totalValues.put("file_count", totalInfo.fileCount);
        totalValues.put("preview_total_size", totalInfo.totalSize);

        db.insertWithOnConflict("total_info", null, totalValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the first row for the key, or null when there is none or its properties are not
     * valid JSON.
     */
    public CloudFileInfo getFile(FileType fileType, String key) {
        String properties = null;
        long fileSize = 0;
        String type = null;
        boolean found = false;

        final Cursor cursor = db.query(getTableName(fileType),
                new String[]{
                        "type",
                        "properties",
                        "size"},
                "key=?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                type = cursor.getString(cursor.getColumnIndex("type"));
                properties = cursor.getString(
                        cursor.getColumnIndex("properties"));
                fileSize = cursor.getLong(cursor.getColumnIndex("size"));
                found = true;
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // Only a found row gets its access time set to now, which makes it the newest row and so
        // the last to be trimmed. This happens before parsing, so a row whose JSON fails is also
        // bumped.
        if (found) {
            long lastAccess = System.currentTimeMillis();
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("last_access_time", lastAccess);
            db.update(getTableName(fileType), updatedValues,
                    "key=?", new String[]{key});

            try {
                JSONObject fileJson = new JSONObject(properties);
                // The same timestamp written to the row is handed to the parsed object, so both
                // agree.
                return CloudFileInfo.CloudFileInfoParser.parse(key, fileJson, type, fileSize, lastAccess);
            } catch (JSONException e) {
                Logger.error(TAG, "Cached file info has error.");
            }
        }

        return null;
    }

    /**
     * Reads the type's total_info row and returns null when that row does not exist; the finally
     * block closes the cursor on both return paths.
     */
    public TaskStatus getTotalInfo(FileType fileType) {
        Cursor cursor = db.query("total_info",
                null, "cache_type=?",
                new String[]{fileType.label},
                null, null, null);
        try {
        if (cursor.moveToNext()) {

            String label = cursor.getString(cursor.getColumnIndex(
                    "cache_type"));
            int fileCount = cursor.getInt(cursor.getColumnIndex(
                    "file_count"));
            long totalSize = cursor.getLong(
                    cursor.getColumnIndex("preview_total_size"));
            long lastSyncTime = cursor.getLong(
                    cursor.getColumnIndex("last_sync_time"));
            return new TaskStatus(
                    FileType.fromValue(label), fileCount, totalSize, lastSyncTime, true);
        }
        return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Requires a total_info row for the type, such as one written by resetType or saveFile. It
     * only records whether the totals exceed maxCacheSize; the trimming happens in the next
     * trimCache call.
     */
    public void syncTotalInfo(FileType fileType) {
        TaskStatus totalInfo = getTotalInfo(fileType);
        Preconditions.checkNotNull(totalInfo, "Get file cache total information fail.");
        CacheConfig.saveResetState(
                context, fileType, CacheConfig.isTotalOverSize(totalInfo, maxCacheSize));
    }

    public void setAccount(Account account) {
        AccountDatabase.insertAccount(
                db, "cache_file_account_key", account);
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Does nothing when the type has no total_info row. When the reset flag is set, preview files
     * are trimmed in the database and removed from disk, while other types are trimmed in the
     * database only. The flag is then cleared so the next call does not trim again. Otherwise, a
     * total over CacheConfig's limit only triggers a recount.
     */
    public void trimCache(FileType fileType) {
        TaskStatus totalInfo = getTotalInfo(fileType);
        if (totalInfo != null) {
            if (CacheConfig.isResetNeeded(context, fileType)) {
                if (fileType == FileType.PREVIEW) {
                    List<String> preFileNamesToDel = trimAndGetProperties(totalInfo);
                    FileUtils.deleteFiles(context, preFileNamesToDel);
                } else {
                    trimToLimit(totalInfo);
                }

                CacheConfig.saveResetState(context, fileType, false);
            } else if (CacheConfig.isTotalOverLimit(totalInfo)) {
                refreshTotalInfo(fileType);
            }
        }
    }
}
