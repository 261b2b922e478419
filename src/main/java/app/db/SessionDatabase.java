/*
 * Builds session.db at version 1 with the inherited account table and two job tables,
 * upload_session_job and download_session_job. Both job tables share one schema keyed by job key,
 * with info, status, progress, add time and update time. An upgrade drops and recreates all three
 * tables, so queued job rows are lost.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger;

public class SessionDatabase extends AccountDatabase{
	public SessionDatabase(Context context) {
		super(context, "session.db", null, 1);
	}
	
	/**
	 * Both job tables use this helper so their columns stay identical; tableName is written
	 * directly into the statement text.
	 */
	private void createSessionTable(SQLiteDatabase db, String tableName){
		String sql = new StringBuilder()
		.append("CREATE TABLE ").append(tableName)
		.append(" ( ")
		.append("job_key TEXT PRIMARY KEY, ")
		.append("job_info TEXT, ")
		.append("job_status TEXT, ")
		.append("progress LONG, ")
		.append("add_time LONG, ")
		.append("last_update_time LONG")
		.append(" );")
		.toString();
		db.execSQL(sql);
	}
	
	private void dropSessionTable(SQLiteDatabase db, String tableName){
		String sql = new StringBuilder()
		.append("DROP TABLE IF EXISTS ").append(tableName)
		.toString();
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		createSessionTable(db, "upload_session_job");
		createSessionTable(db, "download_session_job");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		super.onUpgrade(db, oldVersion, newVersion);
		Logger.log("DB upgrade from " + oldVersion + " to " + newVersion);
		dropSessionTable(db, "upload_session_job");
		dropSessionTable(db, "download_session_job");
		createSessionTable(db, "upload_session_job");
		createSessionTable(db, "download_session_job");
	}
}
