package tw.com.zalvoza.skh;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * The Class CommonUseUserCursorAdapter.
 */
public class CommonUseUserCursorAdapter extends SimpleCursorAdapter {

	/** The m context. */
	protected Context mContext;
	
	/**
	 * Instantiates a new common use user cursor adapter.
	 *
	 * @param context the context
	 * @param layout the layout
	 * @param c the cursor
	 * @param from the from
	 * @param to the to
	 * @param flags the flags
	 */
	public CommonUseUserCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		
		mContext = context;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// birth_date is expected as "yyyy/m/d"; a null or differently shaped value throws here.
		String birthStr = cursor.getString(cursor.getColumnIndex("birth_date"));
		String[] birthStr2 = birthStr.split("/");
		// Converts to an ROC year for display. For example, "1991/5/3" is shown as 民國80年5月3日.
		String birthTaiwanStr = "民國" + (Integer.valueOf(birthStr2[0]) - 1911) + "年" + birthStr2[1] + "月" + birthStr2[2] + "日";
		String showStr = cursor.getString(cursor.getColumnIndex("name")) + " - " + birthTaiwanStr;
		
		TextView text1 = (TextView) view.findViewById(R.id.itemTitle1);
		// Only itemTitle1 is filled; name and date are joined into one line.
		setViewText(text1, showStr);
	}

}
