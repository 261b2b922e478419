/*
 * Builds SQLite statement text by formatting names into string templates. createTable uses IF NOT
 * EXISTS, so repeated calls leave an existing table untouched.
 */
package app.store;

import android.database.sqlite.SQLiteDatabase;

public class SqlUtils {

	private static final String[] CONFLICT_CLAUSES = {"", "ROLLBACK", "ABORT", "FAIL", "IGNORE",
			"REPLACE"};

	public static void createTable(SQLiteDatabase database, String tableName, String selection) {
		database.execSQL(
				String.format("CREATE TABLE IF NOT EXISTS %s (%s);", tableName, selection));
	}

	public static String whereEquals(String columnName) {
		// For example, whereEquals("name") gives "name=?", and its placeholder takes a bound
		// selection argument.
		return String.format("%s=?", columnName);
	}

	public static String format(String pattern, String... args) {
		return String.format(pattern, args);
	}
}
