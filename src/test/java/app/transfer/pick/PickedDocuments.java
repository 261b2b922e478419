/*
 * Documents provider for tests, under the media documents authority. pick registers the provider
 * on first use, maps a document id to a local file and returns that document's uri. A query for a
 * picked document answers one row with its display name and size, and openFile opens the mapped
 * file read-only. An id that was never picked gives a null cursor on query and
 * FileNotFoundException on open. Insert, delete and update do nothing.
 */
package app.transfer.pick;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media documents provider as the system document picker hands its picks on: a
 * document uri per picked file, its name and size, and the file's bytes to read.
 */
public class PickedDocuments extends ContentProvider {

    public static final String AUTHORITY = "com.android.providers.media.documents";

    /**
     * Maps document ids to files and is shared by all instances; whether it is empty tells pick
     * whether the provider has been set up yet.
     */
    private static final Map<String, File> FILES = new HashMap<>();

    /** Registers the provider and returns the document uri of the file under the given id, such as "image:1". */
    public static Uri pick(String documentId, File file) {
        // Setup runs only while the map is empty, so it happens before the first id is stored.
        if (FILES.isEmpty()) {
            Robolectric.setupContentProvider(PickedDocuments.class, AUTHORITY);
        }
        FILES.put(documentId, file);
        // The uri is built from the authority and the id, and file() reads the id back from it.
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    private static File file(Uri uri) throws FileNotFoundException {
        // An id missing from the map was never picked and is reported as FileNotFoundException
        // carrying the uri.
        File file = FILES.get(DocumentsContract.getDocumentId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = file(uri);
            // Only the name and size columns are returned, whatever projection the caller asks
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            // An unknown document gives null rather than an empty cursor.
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file opens read-only whatever mode was requested.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
