/*
 * Keeps the table name, column names and CREATE statement for common_use_user; SKHDBHelper calls
 * onCreate and onUpgrade, and the public column constants are for use in queries.
 */
package tw.com.zalvoza.skh.database;

import android.database.sqlite.SQLiteDatabase;

public class TableCommonUseUser {
	public final static String TABLE_NAME = "common_use_user";
	
	public final static String COL_ID = "_id";
	public final static String COL_NAME = "name"; // String
	public final static String COL_PERSONAL_ID = "personal_id"; // String
	public final static String COL_MED_RECORD_ID = "med_record_id"; // String
	public final static String COL_BIRTH_DATE = "birth_date"; // Date
	
	/**
	 * SQLite fills _id on insert, and because DATE is not a native SQLite type, birth_date gets
	 * NUMERIC affinity.
	 */
	private final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ " (" 
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ COL_NAME + " TEXT," 
			+ COL_PERSONAL_ID + " TEXT," 
			+ COL_MED_RECORD_ID + " TEXT," 
			+ COL_BIRTH_DATE + " DATE" 	
			+ ");";
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored, so any upgrade discards every stored row before
		// the table is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
		onCreate(db);
	}
}
