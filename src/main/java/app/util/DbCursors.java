package app.util;

import android.database.Cursor;

/**
 * Closes query cursors; a null cursor is ignored.
 */
public class DbCursors {
    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
