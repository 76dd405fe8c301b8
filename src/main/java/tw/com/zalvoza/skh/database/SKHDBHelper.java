/*
 * Opens the local SQLite file skh_db.sqlite through SQLiteOpenHelper and hands schema creation and
 * upgrades to TableCommonUseUser, the only table it sets up.
 */
package tw.com.zalvoza.skh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SKHDBHelper extends SQLiteOpenHelper {

	public final static String DATABASE_NAME = "skh_db.sqlite";
	
	/**
	 * Raising this makes the next open call onUpgrade, which drops common_use_user along with its
	 * rows.
	 */
	private final static int DATABASE_VERSION = 1;
	
	public SKHDBHelper(Context context) {												
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 呼叫各個 Table 的 create
		TableCommonUseUser.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 呼叫各個 Table 的 update
		TableCommonUseUser.onUpgrade(db, oldVersion, newVersion);
	}
}
