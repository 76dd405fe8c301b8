/*
 * Defines the SQLite table of saved users, one row per person with a name, personal ID, medical
 * record ID and birth date, plus the static hooks a database helper calls to create or upgrade it.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.database.sqlite.SQLiteDatabase;

public class TableCommonUseUser {
	public static final String TABLE_NAME = "common_use_user";
	public static final String COL_ID = "_id";
	public static final String COL_NAME ="name";
	public static final String COL_PERSONAL_ID = "personal_id";
	public static final String COL_MED_RECORD_ID = "med_record_id";
	public static final String COL_BIRTH_DATE = "birth_date";
	
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COL_NAME + " TEXT,"
			+ COL_PERSONAL_ID + " TEXT,"
			+ COL_MED_RECORD_ID + " TEXT,"
			+ COL_BIRTH_DATE + " DATE"
			+ ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Any version change drops the table and rebuilds it empty, so all stored rows are lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
		onCreate(db);
	}
}
