/*
 * Builds folder_info_cache.db at version 1 with the inherited account table plus a folder_info
 * table keyed by folder ID.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger;

public class FolderCacheDatabase extends AccountDatabase{
	public FolderCacheDatabase(Context context) {
		super(context, "folder_info_cache.db", null, 1);
	}
	
	private void createFolderTable(SQLiteDatabase db){
		String sql = new StringBuilder()
		.append("CREATE TABLE folder_info ( ")
		.append("folder_id TEXT PRIMARY KEY, ")
		.append("category TEXT, ")
		.append("name TEXT, ")
		.append("last_access_time LONG, ")
		.append("PROPERTIES TEXT")
		.append(" );")
		.toString();
		db.execSQL(sql);
	}
	
	private void dropFolderTable(SQLiteDatabase db){
		String sql = new StringBuilder()
		.append("DROP TABLE IF EXISTS folder_info")
		.toString();
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createFolderTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// The superclass call resets account_info first, then folder_info is dropped and
		// recreated, so every cached folder row is lost on any version change.
		super.onUpgrade(db, oldVersion, newVersion);
		Logger.log("DB upgrade from " + oldVersion + " to " + newVersion);
		dropFolderTable(db);
		createFolderTable(db);
	}
}
