package tw.com.zalvoza.skh.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The phone's own schedule data (skh.db): SCHDATA holds the favourite doctors (我的最愛) and
 * SCHDATA2 ties a registration to its calendar event (MEMO = event uri). Callers close the
 * database they get.
 */
public class SkhDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "skh.db";
	/**
	 * Raising this runs onUpgrade, which changes nothing, so the existing tables stay as they are.
	 */
	private static final int DB_VERSION = 1;

	public SkhDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when skh.db does not exist yet.
		db.execSQL("CREATE TABLE SCHDATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, DEPTID TEXT, DEPTNAME TEXT,"
				+ " GDATE TEXT, DAYTYPE TEXT, DOCID TEXT, DOCNAME TEXT, SCHID TEXT)");
		db.execSQL("CREATE TABLE SCHDATA2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, HOSTID TEXT, DEPTID TEXT,"
				+ " DOCID TEXT, SCHID TEXT, GDATE TEXT, DAYTYPE TEXT, REGCOUNT TEXT, MEMO TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database and its tables when the phone has none yet. */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (RuntimeException e) {
			// Any RuntimeException, such as an SQLiteException, becomes a checked IOException, so
			// callers must handle it.
			throw new IOException("無法建立資料庫", e);
		}
	}

	public SQLiteDatabase getReadDB() {
		return getReadableDatabase();
	}

	public SQLiteDatabase getWriteDB() {
		return getWritableDatabase();
	}
}
