/*
 * Content provider for tests, registered under the media store authority. add writes a file under
 * external storage, then inserts a row with its path, name, title, size and times through the
 * content resolver. Every row lands in one in-memory SQLite table. A uri's second path segment
 * picks both the media type stored on insert and the filter applied on query, so image, video and
 * audio uris see only their own rows, while any other uri sees all rows. Delete and update change
 * nothing, and getType gives null.
 */
package app.transfer.pick;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's media store as its media scanner fills it: one files table whose rows carry each
 * file's path, name, size, times and media type; the images, video and audio tables are its rows
 * of one type, the files table all of them.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * The provider instance, created by the first add and reused by later ones.
     */
    private static DeviceMedia provider;

    /**
     * In-memory database opened in onCreate; its rows belong to this provider instance.
     */
    private SQLiteDatabase db;

    /** Writes the file under the external storage and adds its row to the media store table of the uri. */
    public static File add(Uri table, String path, String content) throws IOException {
        // Setting up the provider registers it with the resolver used below, so the first add has
        // to run before any code queries the media store.
        if (provider == null) {
            provider = Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        }
        File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The title is the name without its last extension: "IMG_1.jpg" gives "IMG_1", "a.tar.gz"
        // gives "a.tar", and a name with no dot stays as it is.
        values.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Media store times are in seconds, so the millisecond modification time is divided by
        // 1000; for example, 5123 gives 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // The resolver routes this call to insert below with the table uri, and insert sets the
        // media type.
        provider.getContext().getContentResolver().insert(table, values);
        return file;
    }


    /** The media type of the rows a uri addresses, or null for the files table. */
    private static Integer mediaType(Uri uri) {
        switch (uri.getPathSegments().get(1)) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Passing null to SQLiteDatabase.create gives an in-memory database.
        db = SQLiteDatabase.create(null);
        // The columns carry the media store names that add writes, plus duration and media_type,
        // which is used to filter rows by type.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER, media_type INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied so that adding the media type leaves the caller's values
        // unchanged.
        ContentValues row = new ContentValues(values);
        Integer type = mediaType(uri);
        // Rows inserted through a uri of no known type get MEDIA_TYPE_NONE, so only the unfiltered
        // files queries return them.
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type == null ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE : type);
        // The returned uri is the table uri with the new row id appended; row 3 inserted under the
        // images uri ends in /3.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Integer type = mediaType(uri);
        if (type == null) {
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // The type filter takes the first placeholder, so the caller's arguments shift one place
        // right. With selection "_size > ?" and args {"10"}, the query runs "media_type = ? AND
        // (_size > ?)" with {type, "10"}.
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = String.valueOf(type);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        // Wrapping the caller's selection in parentheses keeps an OR inside it from escaping the
        // type filter.
        String where = "media_type = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
