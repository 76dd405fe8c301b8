/*
 * Rebuilds a two-line list (doctor name over department) from the local SCHDATA table on every
 * resume, and on a tap hands that row's seven columns as string extras to DrDetailActivity. The
 * items list is shared: SetListContent refills it and the click listener reads it by position. A
 * position matches its row only because the adapter is rebuilt on that same list.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhDatabaseHelper;

/**
 * 我的最愛: lists the favourite doctors kept in SCHDATA; a tap opens the doctor's page.
 */
public class FavoriteActivity extends Activity {

	ListView favoriteListView;
	TextView emptyTextView;
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Order matters: this is the query projection, so COLUMNS[i] names cursor column i. The same
	 * names are also the map keys and the extra keys.
	 */
	static final String[] COLUMNS = { "DEPTID", "DEPTNAME", "GDATE", "DAYTYPE", "DOCID", "DOCNAME", "SCHID" };

	AdapterView.OnItemClickListener favoriteItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(FavoriteActivity.this, DrDetailActivity.class);
			Bundle bundle = new Bundle();
			for (String column : COLUMNS) {
				// Every stored value is a String, with null turned into "", so the cast holds.
				bundle.putCharSequence(column, (CharSequence) items.get(position).get(column));
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, R.layout.dr_detail_view);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_view);
		favoriteListView = (ListView) findViewById(R.id.FavoriteListView);
		emptyTextView = (TextView) findViewById(R.id.FavoriteEmpty);
		// When the database cannot be opened, the list stays empty and this view shows.
		favoriteListView.setEmptyView(emptyTextView);
		favoriteListView.setOnItemClickListener(favoriteItemClicked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SetListContent();
	}

	/** Reads SCHDATA again, so a doctor added on the doctor's page shows on return. */
	protected void SetListContent() {
		// Cleared first so repeated resumes do not append the same rows again.
		items.clear();
		SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
			SQLiteDatabase db = myDbHelper.getReadDB();
			// No filter; rows sort by department name, then doctor name.
			Cursor c = db.query("SCHDATA", COLUMNS, null, null, null, null, "DEPTNAME, DOCNAME");
			while (c.moveToNext()) {
				Map<String, Object> item = new HashMap<String, Object>();
				for (int i = 0; i < COLUMNS.length; i++) {
					item.put(COLUMNS[i], c.getString(i) == null ? "" : c.getString(i));
				}
				items.add(item);
			}
			c.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.list_item_two_line_text,
				new String[] { "DOCNAME", "DEPTNAME" },
				new int[] { R.id.itemTitle, R.id.itemDescription });
		favoriteListView.setAdapter(adapter);
	}
}
