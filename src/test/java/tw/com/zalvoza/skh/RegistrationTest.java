/*
 * Walks the registration jobs from the home screen through group, department, weekly timetable and
 * doctor's page to the ID-and-birthday dialog, against the server the tests run with. Each screen
 * is built from the intent the one before it started, and the helpers wait for that screen's
 * myDialog to close before reading it. @Before fakes the calendar provider with a cursor, and
 * ShadowContentResolver records the app's inserts so the event and its reminders can be checked.
 * Days and slots come from today via column() and day(), so the expectations hold whatever day the
 * tests run.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContentResolver;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;

/** The registration jobs, each started from the home screen's 線上掛號 button, against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the doctor's photo goes through ImageDecoder, which only the native mode has
public class RegistrationTest extends AppTest {

	/**
	 * The date form of timetable titles and doctor pages; day() formats with it.
	 */
	static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

	@Before
	public void calendarAndPermissions() {
		// Calendar permissions let registering write an event and its reminders.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_CALENDAR);
		// the phone's calendar provider: one calendar, id 1; inserts are recorded by the shadow
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI,
				new BaseCursor() {
					public boolean moveToFirst() { return true; }
					public String getString(int i) { return "1"; }
				});
	}

	// ---- steps as the user takes them ----

	static MainMenu menu() {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnOnline).performClick();
		return next(home, MainMenu.class);
	}

	static void click(ListView lv, int pos) {
		// Passes the adapter's own row view as the clicked view, so a listener that reads the view
		// gets a real row.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** The texts of every row of a list, one row a line. */
	static List<String> rows(ListView lv) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			r.add(texts(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', '|'));
		return r;
	}

	static int row(ListView lv, String text) {
		List<String> r = rows(lv);
		// Returns the first row containing text; when none does, the error lists every row.
		for (int i = 0; i < r.size(); i++) if (r.get(i).contains(text)) return i;
		throw new AssertionError(text + " not in " + r);
	}

	/** 門診表/預約掛號 -> group -> department list. */
	static DeptListActivity departments(String group) throws Exception {
		DeptList0Activity groups = menuAndGroups();
		click((ListView) groups.findViewById(R.id.DeptListView), row((ListView) groups.findViewById(R.id.DeptListView), group));
		final DeptListActivity d = next(groups, DeptListActivity.class);
		// The department list is loaded from the server behind myDialog, so it is read only once
		// that has closed.
		waitUntil(() -> !d.myDialog.isShowing());
		return d;
	}

	static DeptList0Activity menuAndGroups() {
		MainMenu m = menu();
		m.findViewById(R.id.reserve).performClick();
		return next(m, DeptList0Activity.class);
	}

	static CalendarView timetable(String group, String dept) throws Exception {
		DeptListActivity d = departments(group);
		click((ListView) d.findViewById(R.id.DeptListView), row((ListView) d.findViewById(R.id.DeptListView), dept));
		final CalendarView cv = next(d, CalendarView.class);
		waitUntil(() -> !cv.myDialog.isShowing());
		return cv;
	}

	/** The column of the first day from today (plus weeks) that falls on the weekday (1 Mon .. 7 Sun). */
	static int column(int weekday) {
		Calendar c = Calendar.getInstance();
		// Checks today first, so a matching today gives 0; at most six steps. (DAY_OF_WEEK + 5) %
		// 7 + 1 maps Sunday, 1, to 7 and Monday, 2, to 1.
		for (int j = 0; ; j++, c.add(Calendar.DATE, 1))
			if ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1 == weekday) return j;
	}

	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Today plus offset days, as yyyy/MM/dd.
		c.add(Calendar.DATE, offset);
		return YMD.format(c.getTime());
	}

	static Button slot(Activity cv, int noon, int col) {
		// Slot ids are "btn" + (noon - 1) + column, so noon 2 in column 3 is btn13; rows are
		// sessions 1 to 3, columns days 0 to 6.
		return (Button) cv.findViewById(cv.getResources().getIdentifier("btn" + (noon - 1) + col, "id", cv.getPackageName()));
	}

	/** Taps a slot of the shown week, then the doctor in it. */
	static DrDetailActivity doctor(CalendarView cv, int noon, int col, String name) throws Exception {
		slot(cv, noon, col).performClick();
		ListView docs = (ListView) cv.findViewById(R.id.SchDocList);
		click(docs, row(docs, name));
		// The doctor's page loads from the server too, so it is returned only after its progress
		// dialog closes.
		return loaded(next(cv, DrDetailActivity.class));
	}

	static DrDetailActivity loaded(final DrDetailActivity dr) throws Exception {
		waitUntil(() -> !dr.myDialog.isShowing());
		return dr;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String page(Activity a) {
		// The profile is the HTML last given to loadDataWithBaseURL.
		return shadowOf((android.webkit.WebView) a.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL().data;
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(latest()).getMessage().toString();
	}

	/** BtnRegist, then the ID and birthday dialog. */
	static AlertDialog registerDialog(DrDetailActivity dr) {
		// Fails early, since tapping a disabled button opens no dialog and latest() would return
		// an older one.
		assertTrue(dr.findViewById(R.id.BtnRegist).isEnabled());
		dr.findViewById(R.id.BtnRegist).performClick();
		return latest();
	}

	/** Picks a ROC birthday with the year/month/day pickers. */
	static void birthday(AlertDialog form, int y, int m, int d) {
		form.findViewById(R.id.inputBDay).performClick();
		AlertDialog picker = latest();
		LinearLayout l = (LinearLayout) shadowOf(picker).getView();
		((NumberPicker) l.getChildAt(0)).setCurrent(y);
		((NumberPicker) l.getChildAt(2)).setCurrent(m);
		((NumberPicker) l.getChildAt(4)).setCurrent(d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's OK writes the date into the field via the main looper, so it is drained
		// first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void send(final DrDetailActivity dr, AlertDialog form) throws Exception {
		form.findViewById(R.id.btnPositive).performClick();
		// The progress dialog closes once the server has answered, so the answer is readable
		// afterwards.
		waitUntil(() -> !dr.myDialog.isShowing());
	}

	// ---- the jobs ----

	@Test
	public void departmentsComeFromTheServerByGroup() throws Exception {
		DeptList0Activity groups = menuAndGroups();
		assertEquals("門診表/預約掛號", text(groups, R.id.DeptListViewTitle));
		assertEquals("[所有科別, 內科, 外科, 其他專科]", rows((ListView) groups.findViewById(R.id.DeptListView)).toString());

		ListView internal = (ListView) departments("內科").findViewById(R.id.DeptListView);
		assertEquals("[心臟內科, 胸腔內科, 腸胃內科]", rows(internal).toString());
		ListView other = (ListView) departments("其他專科").findViewById(R.id.DeptListView);
		assertEquals("[眼科, 皮膚科, 耳鼻喉科]", rows(other).toString());
		// 所有科別 lists every department of the three groups: 8 in all.
		assertEquals(8, departments("所有科別").items.size());
	}

	/** 胸腔內科: Monday and Sunday afternoons, Thursday mornings, and a make-up evening 9 days from today. */
	static boolean chestClinic(int offset, int noon) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// The same weekday mapping as column(): 1 Monday to 7 Sunday.
		int wd = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// Afternoon (2) on Monday or Sunday, morning (1) on Thursday, and evening (3) only at
		// offset 9.
		return noon == 2 && (wd == 1 || wd == 7) || noon == 1 && wd == 4 || noon == 3 && offset == 9;
	}

	static void assertWeek(CalendarView cv, int week) {
		// Each of the 21 slots, three sessions by seven days, must be enabled exactly when the
		// clinic runs then.
		for (int noon = 1; noon <= 3; noon++)
			for (int j = 0; j < 7; j++)
				assertEquals(day(week * 7 + j) + " noon " + noon, chestClinic(week * 7 + j, noon), slot(cv, noon, j).isEnabled());
	}

	@Test
	public void weeklyTimetableShowsThisAndNextWeekAndASlotsDoctors() throws Exception {
		CalendarView cv = timetable("內科", "胸腔內科");
		// The title opens on today's morning.
		assertEquals("胸腔內科\n" + day(0) + "上午", text(cv, R.id.SchCalendarViewTitle));
		assertWeek(cv, 0);
		assertTrue(text(cv, R.id.dayName0).startsWith(day(0).substring(5)));
		// The first week has no earlier week to go to.
		assertFalse(cv.findViewById(R.id.imageButton1).isEnabled());

		int thu = column(4);
		// Each day header ends with its weekday name.
		assertTrue(text(cv, cv.getResources().getIdentifier("dayName" + thu, "id", cv.getPackageName())).endsWith("\n星期四"));
		slot(cv, 1, thu).performClick();
		assertEquals("胸腔內科\n" + day(thu) + "上午", text(cv, R.id.SchCalendarViewTitle));
		assertEquals("[林淑芬(教學1診)]", rows((ListView) cv.findViewById(R.id.SchDocList)).toString());

		// The next week starts at offset 7, so its column 2 is offset 9, the evening session.
		cv.findViewById(R.id.imageButton2).performClick();
		assertWeek(cv, 1);
		assertTrue(text(cv, R.id.dayName2).startsWith(day(9).substring(5)));
		slot(cv, 3, 2).performClick();
		assertEquals("胸腔內科\n" + day(9) + "夜間", text(cv, R.id.SchCalendarViewTitle));
		assertEquals("[林淑芬(教學1診)]", rows((ListView) cv.findViewById(R.id.SchDocList)).toString());
		// Only two weeks are shown, so the next-week button is off on the second week.
		assertFalse(cv.findViewById(R.id.imageButton2).isEnabled());

		cv.findViewById(R.id.imageButton1).performClick();
		assertWeek(cv, 0);
	}

	@Test
	public void doctorPageShowsProfilePhotoAvailabilityAndNotices() throws Exception {
		// Thursday morning is 林淑芬's session.
		final DrDetailActivity dr = doctor(timetable("內科", "胸腔內科"), 1, column(4), "林淑芬");
		assertEquals("胸腔內科林淑芬醫師", text(dr, R.id.DrDetailViewTitle1));
		assertEquals(day(column(4)) + "上午教學1診", text(dr, R.id.DrDetailViewTitle2));
		assertTrue(page(dr), page(dr).contains("現任職稱:胸腔內科主任") && page(dr).contains("氣喘、慢性阻塞性肺病"));
		// A normal session shows no notice.
		assertEquals("", text(dr, R.id.DrDetailViewTitle4));
		assertTrue(dr.findViewById(R.id.BtnRegist).isEnabled());
		// The photo is decoded after the page appears, so the test waits for the drawable.
		waitUntil(() -> ((ImageView) dr.findViewById(R.id.imgDr)).getDrawable() != null);

		// A stopped session shows a notice and refuses registering.
		DrDetailActivity stopped = doctor(timetable("內科", "腸胃內科"), 1, column(5), "陳志豪");
		assertEquals("停診", text(stopped, R.id.DrDetailViewTitle4));
		assertFalse(stopped.findViewById(R.id.BtnRegist).isEnabled());

		// The Thursday evening session of 心臟內科 shows the substitute-doctor notice.
		DrDetailActivity agent = doctor(timetable("內科", "心臟內科"), 3, column(4), "劉明德");
		assertEquals("王大明醫師代診", text(agent, R.id.DrDetailViewTitle4));

		// An appointment-only clinic says so in the profile page.
		DrDetailActivity byPhone = doctor(timetable("其他專科", "眼科"), 1, column(2), "李建國");
		assertTrue(page(byPhone).contains("此門診為預約看診"));
	}

	@Test
	public void registeringByIdAndBirthdayOrBySavedUser() throws Exception {
		int mon = column(1);
		DrDetailActivity dr = doctor(timetable("內科", "胸腔內科"), 2, mon, "林淑芬");
		AlertDialog form = registerDialog(dr);
		// cUser is not loaded yet, so the common-use button shows the empty-list title.
		form.findViewById(R.id.btnCommonUse).performClick(); // before the saved users are loaded: none to pick yet
		assertEquals(dr.getString(R.string.common_user_empty), shadowOf(latest()).getTitle());
		// An empty ID is refused, and below an ID without a birthday gets the same message.
		form.findViewById(R.id.btnPositive).performClick();
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!", message());
		((TextView) form.findViewById(R.id.inputID)).setText("c123456781");
		form.findViewById(R.id.btnPositive).performClick();
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!", message());
		birthday(form, 70, 1, 2);
		// The picker writes the ROC date back as text into the field.
		assertEquals("民國 70 年 1 月 2 日", ((TextView) form.findViewById(R.id.inputBDay)).getText().toString());
		send(dr, form);

		// a new patient: the number goes on to the first-visit questionnaire
		Intent q = shadowOf(dr).getNextStartedActivity();
		assertEquals(FirstQuestionActivity.class.getName(), q.getComponent().getClassName());
		// FR "1" marks a first visit; the lower-case ID comes through upper-cased as the chart
		// number and the birthday as seven digits.
		assertEquals("1", q.getStringExtra("FR"));
		assertEquals("0700102", q.getStringExtra("strLoginBirth"));
		assertEquals("C123456781", q.getStringExtra("strChartNo"));
		String number = q.getStringExtra("registerNumber");
		assertEquals(1, Integer.parseInt(number));

		// the calendar event, its two reminders, and the SCHDATA2 row that links the registration to it
		List<ShadowContentResolver.InsertStatement> ins = shadowOf(dr.getContentResolver()).getInsertStatements();
		// Three inserts in order: the event, then its two reminders.
		assertEquals(3, ins.size());
		ContentValues ev = ins.get(0).getContentValues();
		assertEquals("content://com.android.calendar/events", ins.get(0).getUri().toString());
		assertEquals("範例診所胸腔內科林淑芬醫師教學1診" + number, ev.getAsString("title"));
		// dtstart is 14:00 on the Monday, the afternoon session's start.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(day(mon) + " 14:00").getTime(),
				(long) ev.getAsLong("dtstart"));
		assertEquals(60, (int) ins.get(1).getContentValues().getAsInteger("minutes"));
		assertEquals(1440, (int) ins.get(2).getContentValues().getAsInteger("minutes"));
		// The reminders carry the event's id; GetScheduleEvent must return that event's URI for
		// the registration's department, doctor, ROC date, session and section.
		String eventId = ins.get(1).getContentValues().getAsString("event_id");
		assertEquals("content://com.android.calendar/events/" + eventId, SkhUtilities.GetScheduleEvent(dr,
				"03", "D002", rocOf(day(mon)), "2", "T1"));

		// the same patient, saved as a common user, registers another session: now the number is shown
		CommonUsersTest.save("張小華", "C123456781", "", "1981/1/2");
		final DrDetailActivity dr2 = doctor(timetable("內科", "胸腔內科"), 1, column(4), "林淑芬");
		form = registerDialog(dr2);
		waitUntil(() -> dr2.cUser != null);
		form.findViewById(R.id.btnCommonUse).performClick();
		ListView users = (ListView) shadowOf(latest()).getView();
		// A saved user is listed by name and ROC birthday.
		assertEquals("[張小華 - 民國70年1月2日]", rows(users).toString().replace("\n", ""));
		click(users, 0);
		// The chosen ID is masked: only its first three and last three characters show.
		assertEquals("C12****781", ((TextView) form.findViewById(R.id.inputID)).getText().toString());
		assertEquals("民國 70 年 1 月 2 日", ((TextView) form.findViewById(R.id.inputBDay)).getText().toString());
		send(dr2, form);
		// Number 1 again, since this Thursday morning session had no registration yet.
		assertEquals("第  1  號", message());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainMenu.class.getName(), shadowOf(dr2).getNextStartedActivity().getComponent().getClassName());

		// a saved user with a chart number is registered by it (here the saved ID is mistyped)
		CommonUsersTest.save("林國雄", "B223456780", "00234567", "1952/8/22");
		final DrDetailActivity dr3 = doctor(timetable("內科", "胸腔內科"), 1, column(4), "林淑芬");
		form = registerDialog(dr3);
		// Two saved users must be loaded before the list is opened.
		waitUntil(() -> dr3.cUser != null && dr3.cUser.getCount() == 2);
		form.findViewById(R.id.btnCommonUse).performClick();
		click((ListView) shadowOf(latest()).getView(), 0); // newest first
		send(dr3, form);
		// Second in the Thursday morning session after dr2's registration.
		assertEquals("第  2  號", message());
	}

	/** The old copy of the doctor's page, opened as the timetable opens the page. */
	@Test
	public void theOldDoctorsPageSendsOneRegistration() throws Exception {
		CalendarView cv = timetable("其他專科", "皮膚科");
		slot(cv, 1, column(3)).performClick();
		ListView docs = (ListView) cv.findViewById(R.id.SchDocList);
		click(docs, row(docs, "吳佩珊"));
		// setClass sends the intent the timetable started to CopyOfDrDetailActivity, keeping its
		// extras.
		Intent i = shadowOf(cv).getNextStartedActivity().setClass(cv, CopyOfDrDetailActivity.class);
		final CopyOfDrDetailActivity dr = Robolectric.buildActivity(CopyOfDrDetailActivity.class, i).setup().get();
		waitUntil(() -> !dr.myDialog.isShowing());
		dr.findViewById(R.id.BtnRegist).performClick();
		AlertDialog form = latest();
		form.findViewById(R.id.btnCommonUse).performClick(); // before the saved users are loaded
		assertEquals(dr.getString(R.string.common_user_empty), shadowOf(latest()).getTitle());
		((TextView) form.findViewById(R.id.inputID)).setText("D123456782");
		birthday(form, 75, 6, 1);
		form.findViewById(R.id.btnPositive).performClick();
		waitUntil(() -> !dr.myDialog.isShowing());
		assertTrue(message(), message().matches("第\\d+號"));
		// Every dialog shown during the test is checked, so a progress dialog left open fails.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse("a progress dialog is left open", d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void aRecreatedProgressDialogKeepsItsTexts() {
		ActivityController<MainMenu> c = Robolectric.buildActivity(MainMenu.class).setup();
		// The fragment is shown, then the activity is recreated; the FragmentManager restores it
		// under its tag, and the rebuilt dialog must keep its message and title.
		ProgressFragment.newInstance(false, "進行掛號中", "線上掛號").show(c.get().getFragmentManager(), "progress");
		c.recreate();
		ProgressDialog d = (ProgressDialog) ((ProgressFragment) c.get().getFragmentManager().findFragmentByTag("progress")).getDialog();
		assertEquals("進行掛號中", String.valueOf(shadowOf(d).getMessage()));
		assertEquals("線上掛號", String.valueOf(shadowOf(d).getTitle()));
	}

	static String rocOf(String ymd) {
		// From yyyy/MM/dd: the year minus 1911 padded to three digits, then the two-digit month
		// and day.
		return String.format("%03d%s%s", Integer.parseInt(ymd.substring(0, 4)) - 1911, ymd.substring(5, 7), ymd.substring(8));
	}

	@Test
	public void registeringFailsOnWrongBirthdayAndOnAFullSession() throws Exception {
		DrDetailActivity dr = doctor(timetable("其他專科", "眼科"), 1, column(2), "李建國");
		AlertDialog form = registerDialog(dr);
		((TextView) form.findViewById(R.id.inputID)).setText("A123456789");
		// A birthday one day off for this ID must find no patient.
		birthday(form, 65, 3, 16);
		send(dr, form);
		assertEquals("查無病患資料，請確認身分證號(病歷號)與生日", message());

		// 趙子龍's Wednesday evening takes one patient; someone else takes it while the page is open
		int wed = column(3);
		CalendarView cv = timetable("其他專科", "眼科");
		DrDetailActivity full = doctor(cv, 3, wed, "趙子龍");
		// Another patient registers directly through SkhWebReference while the page is open,
		// taking the session's only place.
		String taken = new SkhWebReference().getWriteRegister(rocOf(day(wed)), "3", "41", "46", "D010", "E121212121",
				"E121212121", "0700101");
		assertTrue(taken, taken.contains("<RegisterNumber>1</RegisterNumber>"));
		form = registerDialog(full);
		((TextView) form.findViewById(R.id.inputID)).setText("H100000008");
		birthday(form, 80, 12, 31);
		send(full, form);
		// The page still offers registering, and the server's refusal must be shown.
		assertEquals("本診掛號已額滿", message());
		// opened again, the session's flag ends in N and registering is off
		DrDetailActivity reopened = doctor(cv, 3, wed, "趙子龍");
		// Reloaded after the session filled up, the page must turn registering off.
		assertFalse(reopened.findViewById(R.id.BtnRegist).isEnabled());
	}

	@Test
	public void favouritesAreAddedListedAndOpened() throws Exception {
		CalendarView cv = timetable("其他專科", "眼科");
		// Both doctors of the Tuesday morning 眼科 session are added.
		for (String name : new String[] { "李建國", "趙子龍" }) {
			DrDetailActivity dr = doctor(cv, 1, column(2), name);
			Button add = (Button) dr.findViewById(R.id.BtnFavote);
			assertTrue(add.isEnabled());
			// The enabled colours are recorded before the tap, to compare with the disabled state.
			int enabled = shade(add), enabledText = add.getCurrentTextColor();
			add.performClick();
			assertEquals("加入成功", message());
			// refreshed at once, as on opening; both states readable and told apart
			assertFalse(add.isEnabled());
			// After the tap the disabled button's text must stand out from its background, and its
			// background from the enabled one.
			assertTrue(apart(enabled, enabledText) && apart(shade(add), add.getCurrentTextColor()) && apart(shade(add), enabled));
		}
		MainMenu m = menu();
		m.findViewById(R.id.favorite).performClick();
		FavoriteActivity fav = next(m, FavoriteActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.FavoriteListView);
		// Favourites are listed in the order they were added.
		assertEquals("[李建國|眼科, 趙子龍|眼科]", rows(list).toString());
		click(list, 1);
		DrDetailActivity dr = loaded(next(fav, DrDetailActivity.class));
		assertEquals("眼科趙子龍醫師", text(dr, R.id.DrDetailViewTitle1));
		assertTrue(page(dr).contains("視網膜疾病"));
		// already a favourite; no session chosen yet
		assertFalse(dr.findViewById(R.id.BtnFavote).isEnabled());
		assertFalse(dr.findViewById(R.id.BtnOtherDoc).isEnabled());
		assertFalse(dr.findViewById(R.id.BtnRegist).isEnabled());
	}

	/** The colour of a button's background in its current state. */
	static int shade(Button b) {
		// The background's current state drawable must be a GradientDrawable, or this cast throws.
		return ((GradientDrawable) b.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	/** Whether two colours' brightness differs clearly. */
	static boolean apart(int c, int d) {
		// The weights sum to 1000, so more than 100000 means a brightness gap over 100 on a 0 to
		// 255 scale; white against black differs by 255000.
		return Math.abs(Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114
				- Color.red(d) * 299 - Color.green(d) * 587 - Color.blue(d) * 114) > 100000;
	}

	/** DocSchActivity: picks a row and hands its result back to the doctor's page. */
	static DrDetailActivity choose(DrDetailActivity dr, int button, String mode, String row, List<String> shown) throws Exception {
		dr.findViewById(button).performClick();
		// Peeking leaves the intent queued, so next() below can still build DocSchActivity from
		// it.
		Intent req = shadowOf(dr).peekNextStartedActivityForResult().intent;
		assertEquals(mode, req.getCharSequenceExtra("DEPTMODE").toString());
		final DocSchActivity ds = next(dr, DocSchActivity.class);
		waitUntil(() -> !ds.myDialog.isShowing());
		ListView lv = (ListView) ds.findViewById(R.id.DeptListView);
		shown.addAll(rows(lv));
		click(lv, row(lv, row));
		assertEquals(Activity.RESULT_OK, shadowOf(ds).getResultCode());
		// Delivers DocSchActivity's result to the doctor's page under the original request, as
		// finishing would.
		shadowOf(dr).receiveResult(req, Activity.RESULT_OK, shadowOf(ds).getResultIntent());
		return loaded(dr);
	}

	@Test
	public void otherSessionsAndOtherDoctorsGoBackToTheDoctorsPage() throws Exception {
		// 陳志豪 is kept as a favourite from his stopped Friday clinic, then opened from 我的最愛
		DrDetailActivity dr = doctor(timetable("內科", "腸胃內科"), 1, column(5), "陳志豪");
		// He is added as a favourite from a stopped session.
		dr.findViewById(R.id.BtnFavote).performClick();
		MainMenu m = menu();
		m.findViewById(R.id.favorite).performClick();
		FavoriteActivity fav = next(m, FavoriteActivity.class);
		click((ListView) fav.findViewById(R.id.FavoriteListView), 0);
		dr = loaded(next(fav, DrDetailActivity.class));

		// mode 1: his open sessions only (the stopped ones are left out); next week's Tuesday is chosen
		int tue = column(2) + 7;
		List<String> shown = new ArrayList<String>();
		dr = choose(dr, R.id.BtnDocSch, "1", day(tue) + "星期二下午", shown);
		// Only his two open sessions are listed.
		assertEquals(2, shown.size());
		assertTrue(shown.toString(), shown.get(0).contains("診別:12診/已掛號人數:"));
		// The page switches to the chosen session and room.
		assertEquals(day(tue) + "下午12診", text(dr, R.id.DrDetailViewTitle2));
		assertTrue(dr.findViewById(R.id.BtnRegist).isEnabled());
		assertTrue(dr.findViewById(R.id.BtnOtherDoc).isEnabled());

		// mode 2: 李建國's Tuesday morning has 趙子龍 beside him, in another room
		DrDetailActivity eye = doctor(timetable("其他專科", "眼科"), 1, column(2), "李建國");
		shown.clear();
		// Mode 2 lists the other doctors of the same session, here only 趙子龍.
		eye = choose(eye, R.id.BtnOtherDoc, "2", "眼科趙子龍", shown);
		assertEquals("[眼科趙子龍|診別:46診/已掛號人數:0]", shown.toString());
		assertEquals("眼科\n趙子龍醫師", text(eye, R.id.DrDetailViewTitle1));
		assertEquals(day(column(2)) + "上午46診", text(eye, R.id.DrDetailViewTitle2));
		assertTrue(page(eye).contains("視網膜疾病"));
		assertTrue(eye.findViewById(R.id.BtnRegist).isEnabled());
	}
}
