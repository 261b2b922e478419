/*
 * Builds file_cache.db at schema version 1 with the inherited account table, one table per
 * TableType, and a total_info table keyed by cache type. All TableType tables share one schema:
 * key, properties, type, size and last-access time. Creation and upgrade use the same create
 * helpers, and an upgrade drops every table and recreates it empty, so cached rows do not survive
 * a version change.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger;

public class FileCacheDatabase extends AccountDatabase{
	/**
	 * Each constant names its own table, so adding a constant adds a table to both the create loop
	 * and the drop loop.
	 */
	public static enum TableType{
		UPLOAD("upload_file_info"),
		PREVIEW("preview_file_info"),
		DOWNLOAD("download_file_info"),
		DOCUMENT("document_file_info");
		
		private String tableName;
		TableType(String tableName){
			this.tableName = tableName;
		}
		
	}
	public FileCacheDatabase(Context context) {
		super(context, "file_cache.db", null, 1);
	}
	
	private void createFileTables(SQLiteDatabase db){
		for(TableType type : TableType.values()){
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ").append(type.tableName).append(" ( ");
			sb.append("key TEXT PRIMARY KEY, ");
			sb.append("properties TEXT, ");
			sb.append("type TEXT, ");
			// SQLite gives the declared type LONG numeric affinity, so whole-number sizes and
			// times are stored as integers.
			sb.append("size LONG, ");
			sb.append("last_access_time LONG");
			sb.append(" );");
			db.execSQL(sb.toString());
		}
	}
	
	private void createTotalInfoTable(SQLiteDatabase db){
		String sql = new StringBuilder()
		.append("CREATE TABLE total_info ( ")
		.append("cache_type TEXT PRIMARY KEY, ")
		.append("file_count INT, ")
		.append("preview_total_size LONG, ")
		.append("last_sync_time LONG")
		.append(" );")
		.toString();
		db.execSQL(sql);
	}
	
	private void dropFileTables(SQLiteDatabase db){
		for(TableType type : TableType.values()){
			StringBuilder sb = new StringBuilder().append("DROP TABLE IF EXISTS ").append(type.tableName);
			db.execSQL(sb.toString());
		}
	}
	
	private void dropTotalInfoTable(SQLiteDatabase db){
		String sql =  new StringBuilder()
		.append("DROP TABLE IF EXISTS total_info")
		.toString();
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createFileTables(db);
		createTotalInfoTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		super.onUpgrade(db, oldVersion, newVersion);
		Logger.log("DB upgrade from " + oldVersion + " to " + newVersion);
		dropFileTables(db);
		dropTotalInfoTable(db);
		createFileTables(db);
		createTotalInfoTable(db);
	}
}
