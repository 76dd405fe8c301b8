/*
 * Exposes one SQLite table of SKHDBHelper through a ContentProvider. A UriMatcher classes each uri
 * as either the whole table or a single row. For a row uri, whereOf and argsOf add an "_id = ?"
 * condition with the id bound first, so query, update and delete share one filter path. Query
 * cursors watch the request uri, and insert, update and delete notify it, so lists on these
 * cursors reload after changes.
 */
package tw.com.zalvoza.skh.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import tw.com.zalvoza.skh.database.SKHDBHelper;
import tw.com.zalvoza.skh.database.TableCommonUseUser;

/**
 * Serves the common users (常用掛號者) of skh_db.sqlite at CONTENT_URI + "/common_use_user" and
 * "/common_use_user/&lt;_id&gt;".
 */
public class SKHContentProvider extends ContentProvider {

	public static final String AUTHORITY = "tw.com.zalvoza.skh.contentprovider";
	/**
	 * Holds only the authority; callers add the table name, and a row id after it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final int COMMON_USERS = 1;
	private static final int COMMON_USER_ID = 2;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// "#" matches digits only, so a non-numeric row segment matches nothing and is rejected.
		uriMatcher.addURI(AUTHORITY, TableCommonUseUser.TABLE_NAME, COMMON_USERS);
		uriMatcher.addURI(AUTHORITY, TableCommonUseUser.TABLE_NAME + "/#", COMMON_USER_ID);
	}

	private SKHDBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new SKHDBHelper(getContext());
		return true;
	}

	/** Adds "_id = ?" for a row uri; its id goes first in the arguments. */
	private String whereOf(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
		case COMMON_USERS:
			return selection;
		case COMMON_USER_ID:
			String where = TableCommonUseUser.COL_ID + " = ?";
			// The caller's selection is parenthesised so an OR inside it cannot widen the match
			// past the id. For example, ".../5" with "a=1 OR b=2" gives "_id = ? AND (a=1 OR
			// b=2)".
			return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	private String[] argsOf(Uri uri, String[] selectionArgs) {
		if (uriMatcher.match(uri) != COMMON_USER_ID)
			return selectionArgs;
		// Null arguments count as none. For example, ".../5" with {"x"} gives {"5", "x"}, matching
		// the placeholder order of whereOf.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < n; i++)
			args[i + 1] = selectionArgs[i];
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TableCommonUseUser.TABLE_NAME, projection, whereOf(uri, selection),
				argsOf(uri, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case COMMON_USERS:
			return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TableCommonUseUser.TABLE_NAME;
		case COMMON_USER_ID:
			return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TableCommonUseUser.TABLE_NAME;
		default:
			// Unknown uris give null here, while the other methods throw.
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != COMMON_USERS)
			throw new IllegalArgumentException("Unknown URI: " + uri);
		// SQLiteDatabase.insert returns -1 on failure, which then ends the returned uri.
		long id = dbHelper.getWritableDatabase().insert(TableCommonUseUser.TABLE_NAME, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TableCommonUseUser.TABLE_NAME, values,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(TableCommonUseUser.TABLE_NAME,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
