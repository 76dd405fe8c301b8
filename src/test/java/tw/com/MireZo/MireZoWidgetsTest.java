/*
 * Robolectric tests that drive the MireZo widgets and adapters through their public calls. They
 * cover the expanding list adapters and their copies, the sizing of lists placed in a scroll view,
 * and the touch interception of the two scroll views. They also cover FitYImageView measuring with
 * no drawable, the SimpleCalendar grid and its day picks, and the date-span dialog's counters.
 * Each test builds its own Activity and idles the main looper, so posted layout and adapter work
 * runs before the assertions.
 */
package tw.com.MireZo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tw.com.MireZo.dialog.DateSelectorDialog;
import tw.com.MireZo.widget.CustomScrollView;
import tw.com.MireZo.widget.FitYImageView;
import tw.com.MireZo.widget.SimpleCalendar;
import tw.com.MireZo.widget.VerticalScrollView;
import tw.com.zalvoza.skh.StandInRunner;

/**
 * The library's widgets and adapters that no screen uses yet, run as a caller would run them. The
 * app's runner, so that the app's addresses are set before the shared sandbox first loads the app.
 */
@RunWith(StandInRunner.class)
public class MireZoWidgetsTest {

	/**
	 * The keys and view ids are paired by index: the key text goes with R.id.year, and the key img
	 * goes with R.id.yearP.
	 */
	static final String[] TEXT_KEY = { "text" }, IMG_KEY = { "img" };
	static final int[] TEXT_ID = { R.id.year }, IMG_ID = { R.id.yearP };

	/** Two rows for date_selector taken as a list row: the first has no image, the second has one. */
	static ArrayList<HashMap<String, String>> rows() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("text", "row " + i);
			// Only row 1 has an image. Binding it into the view first used for row 0 therefore
			// checks that the recycled image view ends up visible.
			if (i == 1) row.put("img", String.valueOf(R.drawable.plus));
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void expandingRowsShowARecycledRowsImageAndKeepAnOpenedSectionWhenBoundAgain() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		ExpandingLisviewAdaper expanding = new ExpandingLisviewAdaper(a, R.layout.date_selector);
		expanding.setLayoutToExpand(R.id.relativeLayout4, R.id.relativeLayout3);
		expanding.setTextReference(rows(), TEXT_KEY, TEXT_ID);
		expanding.setImgReference(rows(), IMG_KEY, IMG_ID);
		// getView(0, null, ...) inflates a new row, and passing that row as convertView for
		// position 1 makes the adapter reuse it.
		View row = expanding.getView(1, expanding.getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.yearP).getVisibility());

		CopyOfExpandingLisviewAdaper copy = new CopyOfExpandingLisviewAdaper(a, R.layout.date_selector);
		copy.setLayoutToExpand(R.id.relativeLayout4, R.id.relativeLayout3);
		copy.setToggleImag(R.id.yearM, R.drawable.minus, R.drawable.plus);
		copy.setTextReference(rows(), TEXT_KEY, TEXT_ID);
		copy.setImgReference(rows(), IMG_KEY, IMG_ID);
		row = copy.getView(1, copy.getView(0, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.yearP).getVisibility());

		// The row is opened, then bound again (as when scrolled back) and laid out.
		a.setContentView(row);
		// Lets the attached row be laid out before the click, so the click acts on a measured
		// view.
		shadowOf(getMainLooper()).idle();
		row.findViewById(R.id.relativeLayout4).performClick();
		// Ends any animation the click started, so the visibility checked below does not depend on
		// it finishing.
		row.findViewById(R.id.relativeLayout3).clearAnimation();
		// Binding the same position into the same view again mimics scrolling back, and the
		// assertion then requires that the opened section is still visible.
		copy.getView(1, row, list).requestLayout();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, row.findViewById(R.id.relativeLayout3).getVisibility());
	}

	@Test
	public void listsInAScrollViewGivenTheirAdapterAfterwardsTakeItsHeight() {
		// The measuring task's background step runs at once, before the caller sets the adapter.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout content = new LinearLayout(a);
		content.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(a), list2 = new ListView(a);
		// Both lists start at 10 px, so any other height shows that the adapter's measuring ran
		// and resized them.
		content.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10));
		content.addView(list2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 10));
		a.setContentView(content);

		ExpandingLisviewAdaper expanding = new ExpandingLisviewAdaper(a, R.layout.date_selector);
		expanding.setLayoutToExpand(R.id.relativeLayout4, R.id.relativeLayout3);
		expanding.setTextReference(rows(), TEXT_KEY, TEXT_ID);
		// The list is handed over before setAdapter, so the measuring must still pick up the
		// adapter set afterwards.
		expanding.setListviewWhenInScrollview(list);
		list.setAdapter(expanding);
		Copy_2_of_ExpandingLisviewAdaper copy2 = new Copy_2_of_ExpandingLisviewAdaper(a, R.layout.date_selector);
		copy2.setLayoutToExpand(R.id.relativeLayout4, R.id.relativeLayout3);
		copy2.setTextReference(rows(), TEXT_KEY, TEXT_ID);
		copy2.setListviewWhenInScrollview(list2);
		list2.setAdapter(copy2);
		shadowOf(getMainLooper()).idle();
		assertNotEquals(10, list.getLayoutParams().height);
		// The second adapter copy must arrive at the same height as the original for the same
		// rows.
		assertEquals(list.getLayoutParams().height, list2.getLayoutParams().height);
	}

	static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	static void layOut(View v, int width, int height) {
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	@Test
	public void scrollViewsLeaveSideDragsAndDragsOnAScrolledTargetToTheirChildrenAndAnImageViewMeasuresWithoutAnImage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomScrollView custom = new CustomScrollView(a, null);
		View tall = new View(a);
		tall.setMinimumHeight(1000);
		custom.addView(tall);
		layOut(custom, 100, 100);
		custom.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		// The move is 90 px sideways and 30 px down, mostly horizontal, so the view must not take
		// the gesture.
		assertFalse(custom.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 30)));

		// The target lies inside a box below a 300 px spacer; the view is scrolled by 250 px.
		VerticalScrollView vertical = new VerticalScrollView(a, null);
		LinearLayout content = new LinearLayout(a);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(new View(a), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 300));
		FrameLayout box = new FrameLayout(a);
		content.addView(box, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200));
		View target = new View(a);
		target.setId(7);
		box.addView(target, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 100, Gravity.TOP));
		vertical.addView(content);
		vertical.setViewNeedScrollVertical(new int[] { 7 });
		layOut(vertical, 100, 200);
		vertical.scrollTo(0, 250);
		// With the view scrolled by 250, screen y 120 is content y 370. That lies inside the
		// target, which spans 300 to 400 below the spacer, so the drag must be left to the child.
		vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 120));
		assertFalse(vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200)));

		FitYImageView image = new FitYImageView(a);
		// No drawable is set, yet measuring must still give the exact width.
		image.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(100, image.getMeasuredWidth());
	}

	@Test
	public void calendarKeepsItsGridAcrossMonthsOfOtherRowCountsAndNamesNeighbourMonthsDaysAndTodayRightly() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleCalendar calendar = new SimpleCalendar(a, null);
		final int[] picked = new int[3];
		// Records the day, month and year the calendar reports for the latest pick.
		calendar.setOnDateSelectedListener((day, month, year, c) -> {
			picked[0] = day;
			picked[1] = month;
			picked[2] = year;
		});
		a.setContentView(calendar);
		GridView grid = (GridView) calendar.findViewById(R.id.calendar);
		SimpleCalendar.GridCellCalendarAdapter days = (SimpleCalendar.GridCellCalendarAdapter) grid.getAdapter();
		// This month a year on has no today.
		Calendar today = Calendar.getInstance();
		// The same month a year ahead contains no today, so no cell may show the today colour,
		// blue.
		days.getSelectedCalendar().set(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), 1);
		days.notifyDataSetChanged();
		shadowOf(getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++)
			assertNotEquals(Color.BLUE, ((TextView) grid.getChildAt(i)).getCurrentTextColor());

		// March 2025 takes six rows of days, April five: the grid counts April's cells at once.
		days.getSelectedCalendar().set(2025, Calendar.MARCH, 1);
		days.notifyDataSetChanged();
		shadowOf(getMainLooper()).idle();
		calendar.findViewById(R.id.nextMonth).performClick();
		// Forty-two cells are six rows of seven, so the grid keeps six rows for a month that needs
		// five. The count is checked right after the click, with no idling.
		assertEquals(42, grid.getCount());

		// January 2025 opens with 29 to 31 December 2024.
		for (int i = 0; i < 3; i++)
			calendar.findViewById(R.id.prevMonth).performClick();
		shadowOf(getMainLooper()).idle();
		// Three clicks back from the month after March reach January. The cell at position 7 is
		// then expected to hold a day from the end of the previous year.
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		// Months are reported 1-based, so the last month of the year comes back as 12.
		assertEquals("29 12 2024", picked[0] + " " + picked[1] + " " + picked[2]);
	}

	@Test
	public void aSpanDialogShowsItsCountersInItsYearMonthAndDayViews() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// TYPE_DATE_LENGTH makes the dialog count a span from zero, as the expected 0 for the
		// untouched month shows.
		DateSelectorDialog span = new DateSelectorDialog(a, DateSelectorDialog.TYPE_DATE_LENGTH);
		// One tap on the year plus and two on the day plus should read 1, 0 and 2 in the three
		// views.
		span.findViewById(R.id.yearP).performClick();
		span.findViewById(R.id.dayP).performClick();
		span.findViewById(R.id.dayP).performClick();
		assertEquals("1 年 0 月 2 日", ((TextView) span.findViewById(R.id.year)).getText() + " "
				+ ((TextView) span.findViewById(R.id.month)).getText() + " " + ((TextView) span.findViewById(R.id.day)).getText());
	}
}
