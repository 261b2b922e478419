/*
 * Creates and upgrades an SQLite database holding an account_info table that maps a user key to an
 * Android Account's name and type, and gives static helpers to read and write that table on any
 * open database. Subclasses call super in onCreate and onUpgrade, so each database built on this
 * helper also carries the account table. An upgrade drops the stored accounts instead of migrating
 * them.
 */
package app.db;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.DbCursors;

public class AccountDatabase extends SQLiteOpenHelper{
	public AccountDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);		
	}
	
	private void createAccountTable(SQLiteDatabase db){
		String sql = new StringBuilder()
		.append("CREATE TABLE account_info ( ")
		.append("account_key TEXT PRIMARY KEY, ")
		.append("account_name TEXT, ")
		.append("account_type TEXT")
		.append(" );")
		.toString();
		db.execSQL(sql);
	}
	
	private void dropAccountTable(SQLiteDatabase db){
		String sql = new StringBuilder()
		.append("DROP TABLE IF EXISTS account_info")
		.toString();
		db.execSQL(sql);
	}
	
	/**
	 * Returns the Account built from the first row matching userId, or null when no row matches;
	 * the finally block closes the cursor on both paths.
	 */
	public static Account queryAccount(SQLiteDatabase database, String userId){
		Cursor cursor = database.query("account_info", null, "account_key=?", 
				new String[]{userId}, null, null, null);
		try {
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndex("account_name"));
				String type = cursor.getString(cursor.getColumnIndex("account_type"));
				return new Account(name, type);
			}
			return null;
		}finally{
			DbCursors.close(cursor);
		}
	}
	
	public static long insertAccount(SQLiteDatabase database, String userId, Account account){
		ContentValues values = new ContentValues();
		values.put("account_key", userId);
		values.put("account_name", account.name);
		values.put("account_type", account.type);
		// CONFLICT_REPLACE makes a second insert for the same userId overwrite the earlier row;
		// the return value is the new row ID, or -1 on error.
		return database.insertWithOnConflict("account_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAccountTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAccountTable(db);
		createAccountTable(db);
	}
}
