/*
 * Drives the app with Robolectric from the home screen through three jobs: clinic progress by
 * department and session, looking up and cancelling registrations, and QR check-in. Each screen is
 * built from the intent the screen before it started, so the chain matches what the user's taps
 * would launch. Helpers fill the ID-and-ROC-birthday dialog and wait on the main looper for the
 * server's answers. PhoneCalendar records deleted URIs so a cancel can be matched to the calendar
 * event made when registering. Test days come from today and the seeded weekday patterns, so the
 * expectations hold whatever day the tests run.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import eu.livotov.zxscan.ZXScanActivity;
import eu.livotov.zxscan.ZXScanHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.zalvoza.skh.common.SkhUtilities;

/** Jobs 8 (clinic progress), 9 (look up and cancel registrations) and 10 (QR check-in). */
public class RecordsAndCheckInTest extends AppTest {

	/** The phone's calendar: one calendar; events and reminders get numbers; deletions are kept. */
	public static class PhoneCalendar extends ContentProvider {
		/**
		 * Every URI passed to delete, in call order, shared by all instances; tests read only its
		 * last entry or compare its size before and after an action, so entries left by earlier
		 * calls do no harm.
		 */
		static final List<Uri> deleted = new ArrayList<Uri>();
		/**
		 * The last number handed out by insert; it is pre-incremented, so the first insert gets 1
		 * and each later insert gets the next number.
		 */
		static int next;
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its URI or selection, answers one row with _id 1, so the app
		 * always finds one calendar, with id 1.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { 1 });
			return c;
		}
		/**
		 * Appends the next number to the given URI, so an events insert yields an events URI
		 * ending in that number; this is what the app stores as the event and later deletes.
		 */
		public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, ++next); }
		/**
		 * Records the URI before reporting one row deleted, so the test can check which event a
		 * cancel removed.
		 */
		public int delete(Uri u, String s, String[] a) { deleted.add(u); return 1; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public String getType(Uri u) { return null; }
	}

	/**
	 * Runs the tasks posted to the main looper, so dialogs and handlers posted by the code under
	 * test exist before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home screen -> 網路掛號 (MainMenu) -> the given button; returns the started screen. */
	static <T extends Activity> T fromMainMenu(int button, Class<T> cls) {
		// getNextStartedActivity consumes the intent the home screen's button started, and
		// MainMenu is built from it, as the tap would launch it.
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnOnline).performClick();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, shadowOf(home).getNextStartedActivity()).setup().get();
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(cls, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Types the ID, picks the ROC birthday (year 0: none) in an ID dialog and presses its positive button. */
	static void enter(AlertDialog d, String id, int y, int m, int day) {
		((EditText) d.findViewById(R.id.inputID)).setText(id);
		// A year of 0 leaves the birthday field untouched, which lets tests check that the dialog
		// refuses a missing birthday.
		if (y > 0) birthday(d.findViewById(R.id.inputBDay), y, m, day);
		// Pressing the dialog's own positive button sends the entry; idle() lets the reply dialog
		// or the next screen appear before the caller asserts.
		d.findViewById(R.id.btnPositive).performClick();
		idle();
	}

	/** Taps a birthday field and picks the ROC year, month and day in its picker. */
	static void birthday(View field, int y, int m, int day) {
		// The tap opens the picker, which is then the latest alert dialog.
		field.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker's layout holds the year, month and day pickers at children 0, 2 and 4, set
		// below in that order.
		LinearLayout l = (LinearLayout) shadowOf(picker).getView();
		((NumberPicker) l.getChildAt(0)).setCurrent(y);
		((NumberPicker) l.getChildAt(2)).setCurrent(m);
		((NumberPicker) l.getChildAt(4)).setCurrent(day);
		// The positive button writes the picked date back into the field; idle() lets that land
		// before the caller presses send.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The texts of a list's rows as the adapter draws them, one row a line. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// With no adapter the result is empty; otherwise each row's texts are joined with spaces
		// and trimmed, so two rows give "a\nb\n" and rows can be matched by substring.
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(texts(a.getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		return sb.toString();
	}

	/** Waits for the dialog that answers a scan: a new one, and not the progress dialog shown while it is sent. */
	static void answered(final AlertDialog last) throws Exception {
		// Both conditions are needed: the same latest dialog means no answer has arrived, and the
		// loading message means the request is still being sent.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last
				&& !message().equals(RuntimeEnvironment.getApplication().getString(R.string.qr_loading)));
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog yet gives "", so conditions such as startsWith can be polled before the first
		// dialog without throwing.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static String roc(LocalDate d) {
		// The ROC year is the Western year minus 1911, padded to three digits, followed by
		// two-digit month and day, giving the seven digits the server uses; ROC year 70, month 1,
		// day 2 gives "0700102".
		return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
	}

	/** The first (or last) day within the stand-in's two weeks, from tomorrow, whose weekday (1 Mon..7 Sun) is a key of noons. */
	static LocalDate day(String noons, boolean last) {
		LocalDate found = null;
		// d runs from 1 to 13; without last the loop stops at the first hit, with last it keeps
		// overwriting found so the latest hit wins; no matching weekday leaves null.
		for (int d = 1; d < 14 && (found == null || last); d++) {
			LocalDate x = LocalDate.now().plusDays(d);
			// getValue() is 1 for Monday, so character 0 of noons is Monday's; '-' marks a day
			// with no clinic.
			if (noons.charAt(x.getDayOfWeek().getValue() - 1) != '-') found = x;
		}
		return found;
	}

	@Test
	public void clinicProgressByDepartmentAndSession() throws Exception {
		// Checks the groups list, then item 1, the second group, opens that group's departments.
		DeptList0Activity groups = fromMainMenu(R.id.schedule_search, DeptList0Activity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.DeptListView);
		assertEquals("所有科別\n內科\n外科\n其他專科\n", rows(groupList));
		groupList.performItemClick(null, 1, 1);
		final DeptListActivity depts = Robolectric.buildActivity(DeptListActivity.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		final ListView deptList = (ListView) depts.findViewById(R.id.DeptListView);
		// The department list is filled from the server's answer, so the adapter appears only
		// after it arrives.
		waitUntil(() -> deptList.getAdapter() != null);
		assertEquals("心臟內科\n胸腔內科\n腸胃內科\n", rows(deptList));
		// Position 0 is the first department, whose progress screen is opened next.
		deptList.performItemClick(null, 0, 0);
		final CurrProgressActivity progress = Robolectric.buildActivity(CurrProgressActivity.class,
				shadowOf(depts).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) progress.findViewById(R.id.SchDocList);
		waitUntil(() -> list.getAdapter() != null);
		// The screen's texts must begin with today's date in yyyy/MM/dd and the chosen department.
		assertTrue(texts(progress.getWindow().getDecorView())
				.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "\n心臟內科\n"));
		// 心臟內科 today (seed): Mon/Wed/Fri/Sat/Sun 王大明 S1, Tue/Thu 劉明德 S2
		int dow = LocalDate.now().getDayOfWeek().getValue();
		// Today's session digit from the seed's weekday pattern; digit '1' + i matches buttons[i]
		// in the loop below, so '3' means only the third button lists a clinic.
		char noon = "1113211".charAt(dow - 1);
		String doctor = dow == 2 || dow == 4 ? "劉明德(聖賢大樓2診) 目前看診進度:" : "王大明(聖賢大樓1診) 目前看診進度:";
		int[] buttons = { R.id.BtnDocSch, R.id.BtnOtherDoc, R.id.BtnFavote };
		// The session opened first follows the hour: up to 13 the first button, up to 18 the
		// second, later the third; at hour 15 buttons[1] must carry the highlight colour.
		int hour = java.time.LocalTime.now().getHour();
		assertEquals(0xFF294276, ((android.widget.Button) progress.findViewById(buttons[hour <= 13 ? 0 : hour <= 18 ? 1 : 2]))
				.getCurrentTextColor()); // the session of the hour is chosen first
		for (int i = 0; i < 3; i++) {
			// Each click installs a new adapter, so waiting until the adapter differs from this
			// one means that session's answer has been shown.
			final ListAdapter before = list.getAdapter();
			progress.findViewById(buttons[i]).performClick();
			waitUntil(() -> list.getAdapter() != before);
			String shown = rows(list);
			// noon == '1' + i compares the char's code with an int, so i = 0 matches '1'; the only
			// newline being the last character proves exactly one row.
			if (noon == '1' + i) assertTrue(shown, shown.startsWith(doctor) && shown.indexOf('\n') == shown.length() - 1);
			else assertEquals("", shown); // a session without a clinic lists nothing
		}
		final ListAdapter before = list.getAdapter();
		// Refresh reloads the session chosen last, which after the loop is the third, so the
		// doctor appears only when today's session digit is '3'.
		progress.findViewById(R.id.currProgressRefresh).performClick();
		waitUntil(() -> list.getAdapter() != before);
		assertEquals(noon == '3', rows(list).startsWith(doctor));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the doctor's photo goes through ImageDecoder
	public void registrationsAreListedAndCancellingRemovesTheCalendarEvent() throws Exception {
		// PhoneCalendar is registered under the calendar authority and the permissions are
		// granted, so the app's calendar inserts and deletes reach it.
		Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR);
		// a registration made on this phone: 林淑芬 (胸腔內科 T1: Mon/Sun afternoon, Thu morning), her last session in two weeks
		LocalDate day = day("2--1--2", true);
		// Thursday's clinic is session "1"; Monday and Sunday are session "2".
		String noon = day.getDayOfWeek().getValue() == 4 ? "1" : "2";
		Intent doctor = new Intent(RuntimeEnvironment.getApplication(), DrDetailActivity.class);
		String[] kv = { "DEPTID", "03", "DEPTNAME", "胸腔內科", "GDATE", day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
				"DAYTYPE", noon, "SCHID", "T1", "SCHNAME", "", "DOCID", "D002", "DOCNAME", "林淑芬", "RegisterDate", roc(day),
				"SectionName", "教學1診" };
		// kv alternates keys and values; the cast selects the putExtra overload that stores a
		// CharSequence.
		for (int i = 0; i < kv.length; i += 2) doctor.putExtra(kv[i], (CharSequence) kv[i + 1]);
		final DrDetailActivity dr = Robolectric.buildActivity(DrDetailActivity.class, doctor).setup().get();
		// The register button turns on only once the doctor's page has loaded.
		waitUntil(() -> dr.findViewById(R.id.BtnRegist).isEnabled());
		dr.findViewById(R.id.BtnRegist).performClick();
		enter(ShadowAlertDialog.getLatestAlertDialog(), "B223456782", 41, 8, 22);
		waitUntil(() -> message().startsWith("第"));
		// Keeps only the digits of the number message, so "第  3  號" gives "3".
		String number = message().replaceAll("\\D", "");
		// Looks up the event stored for this department, doctor, ROC date, session and section; it
		// must be an events URI handed out by PhoneCalendar.insert.
		String event = SkhUtilities.GetScheduleEvent(dr, "03", "D002", roc(day), noon, "T1");
		assertTrue(event, event.startsWith("content://com.android.calendar/events/"));

		final RegisterRecord records = fromMainMenu(R.id.record_search, RegisterRecord.class);
		final ListView list = (ListView) records.findViewById(R.id.RegisterecordListView);
		// A lower-case ID must find the same registrations.
		enter(records.dialog, "b223456782", 41, 8, 22);
		waitUntil(() -> list.getAdapter() != null);
		String mine = day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + (noon.equals("1") ? "上午" : "下午") + "第" + number
				+ "號 胸腔內科林淑芬醫師 取消掛號\n";
		String shown = rows(list);
		// The seed's own 心臟內科 registration must be listed beside the new one.
		assertTrue(shown, shown.contains(mine) && shown.contains("號 心臟內科王大明醫師 取消掛號\n")); // and the seed's one
		// The row index is the number of newlines before the row starts: at the start the split
		// gives one piece, so row 0; after one row it gives two, so row 1.
		int row = shown.substring(0, shown.indexOf(mine)).split("\n", -1).length - 1;
		// Builds that row's view from the adapter and taps its cancel button, as a tap on the list
		// would.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnUnReg).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確認取消掛號？", shadowOf(confirm).getTitle());
		final ListAdapter before = list.getAdapter();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is reloaded after the cancel, so wait for a new, non-null adapter.
		waitUntil(() -> list.getAdapter() != before && list.getAdapter() != null);
		assertEquals("已取消 胸腔內科 第" + number + "號掛號", message());
		assertFalse(rows(list).contains(mine));
		// The cancel must delete exactly the event URI stored at registration, and the stored link
		// is gone afterwards, so the lookup returns "".
		assertEquals(Uri.parse(event), PhoneCalendar.deleted.get(PhoneCalendar.deleted.size() - 1));
		assertEquals("", SkhUtilities.GetScheduleEvent(dr, "03", "D002", roc(day), noon, "T1"));

		// with no network, a cancel and a look-up say so: no earlier answer passes for theirs
		offline();
		// After offline(), a cancel must report the missing connection and delete no calendar
		// event, so the count is taken first.
		int deletions = PhoneCalendar.deleted.size();
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnUnReg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message().equals("必須在有網路連線的地方,才可以使用網路掛號!"));
		assertEquals(deletions, PhoneCalendar.deleted.size());
		final RegisterRecord noNetwork = fromMainMenu(R.id.record_search, RegisterRecord.class);
		// Remembering the latest dialog makes the wait below skip the earlier offline message and
		// accept only a new one.
		final AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		enter(noNetwork.dialog, "b223456782", 41, 8, 22);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last && message().equals("必須在有網路連線的地方,才可以使用網路掛號!"));
		// A failed look-up must leave the list without an adapter, showing no earlier result.
		assertEquals(null, ((ListView) noNetwork.findViewById(R.id.RegisterecordListView)).getAdapter());
	}

	@Test
	public void lookUpRefusesAMissingIdAndWrongCredentials() throws Exception {
		RegisterRecord records = fromMainMenu(R.id.record_search, RegisterRecord.class);
		// An empty ID is refused in the dialog at once, before any request, so no wait is needed.
		enter(records.dialog, "", 41, 8, 22);
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入\u3127次!", message());
		// Birthday day 23 instead of 22 does not match the patient.
		enter(records.dialog, "B223456782", 41, 8, 23); // the server answers 查無病患資料 (an Error reply)
		waitUntil(() -> message().equals("查無掛號資料"));
		// OK on the no-records message closes the look-up screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(records.isFinishing());
	}

	/** The seed's registration of A123456789: 王大明's first session from tomorrow (心臟內科 02, S1), as date, session, department, section. */
	static String[] seededVisit(int plusDays) {
		// "1-1-211" is 王大明's weekday pattern; the first day from tomorrow that has his clinic.
		LocalDate day = day("1-1-211", false);
		// The session digit is taken from the found day, not the shifted one, so seededVisit(1)
		// moves only the date; the fields are 7 + 1 + 2 + 2 = 12 characters.
		return new String[] { roc(day.plusDays(plusDays)), String.valueOf("1-1-211".charAt(day.getDayOfWeek().getValue() - 1)), "02", "S1" };
	}

	/** The scanner hands back the code printed on the registration slip: date, session, department, section, reversed. */
	static void scan(QRCodeCheckInActivity a, String... visit) {
		// The joined fields are reversed character by character, as the slip's code is read here.
		Intent data = new Intent().putExtra(ZXScanHelper.RESULT, new StringBuilder(String.join("", visit)).reverse().toString());
		// Calls onActivityResult directly with the scan request code, as the scanner returning
		// would.
		a.onActivityResult(App.REQ_QR_SCAN_FROM_FRAG, Activity.RESULT_OK, data);
	}

	@Test
	public void qrCheckInWithIdBirthdayAndTheScannedCode() throws Exception {
		// With camera permission granted the screen can start the scanner without asking first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final QRCodeCheckInActivity a = fromMainMenu(R.id.qrCodeBtn, QRCodeCheckInActivity.class);
		assertEquals("診間報到", shadowOf(a.dialog).getTitle());
		// An ID without a birthday is refused at once.
		enter(a.dialog, "A123456789", 0, 0, 0);
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入\u3127次!", message());
		// A lower-case ID with the seeded birthday is accepted and the scanner is started for a
		// result.
		enter(a.dialog, "a123456789", 65, 3, 15);
		Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ZXScanActivity.class.getName(), scanner.getComponent().getClassName());
		String[] visit = seededVisit(0);
		final AlertDialog entry = a.dialog, last = ShadowAlertDialog.getLatestAlertDialog();
		// Date, session and department only, 7 + 1 + 2 = 10 characters, must raise no dialog.
		scan(a, visit[0], visit[1], visit[2]); // 10 characters: ignored
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == last);
		scan(a, visit);
		answered(last);
		assertEquals("心臟內科 王大明 醫師\n報到成功，您的號碼為第1號", message());
		// A successful check-in closes the entry dialog.
		assertFalse(entry.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK on the result starts MainMenu and closes the check-in screen.
		assertEquals(MainMenu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void checkInNeedsTheRegistrationOfThatDateSessionDepartmentSectionAndPatient() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		final QRCodeCheckInActivity a = fromMainMenu(R.id.qrCodeBtn, QRCodeCheckInActivity.class);
		String[] v = seededVisit(0);
		// Each wrong visit differs from the seeded registration in one field: the next day, the
		// other session, department 03, or section S2.
		String[][] wrong = { seededVisit(1), { v[0], v[1].equals("1") ? "2" : "1", v[2], v[3] },
				{ v[0], v[1], "03", v[3] }, { v[0], v[1], v[2], "S2" } };
		enter(a.dialog, "A123456789", 65, 3, 15);
		for (String[] w : wrong) {
			final AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
			scan(a, w);
			answered(last);
			assertEquals("查無此診次之掛號資料，無法報到", message());
		}
		// the result's OK opens the entry dialog again; another patient's credentials, then a wrong birthday
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("診間報到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The saved user's chart number is what the screen sends, so a correct scan still finds no
		// registration of this patient.
		CommonUsersTest.save("王小明", "F128765430", "00345678", "1991/11/2"); // picked as a saved user with a chart number (and a mistyped ID)
		// Saved users load asynchronously; picking one before the cursor has its row would pick
		// nothing.
		waitUntil(() -> a.cUser != null && a.cUser.getCount() == 1);
		a.dialog.findViewById(R.id.btnCommonUse).performClick();
		a.userList.performItemClick(null, 0, 0);
		a.dialog.findViewById(R.id.btnPositive).performClick();
		idle();
		final AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		scan(a, v);
		answered(last);
		assertEquals("查無此診次之掛號資料，無法報到", message());
		// The right ID with a birthday one day off must be told apart from a missing registration.
		enter(a.dialog, "A123456789", 65, 3, 16);
		final AlertDialog last2 = ShadowAlertDialog.getLatestAlertDialog();
		scan(a, v);
		answered(last2);
		assertEquals("查無病患資料，請確認身分證號(病歷號)與生日", message());
		// Failures keep the screen open for another try.
		assertFalse(a.isFinishing());
	}

	// ---- the old check-in screen (CopyOfQRCodeCheckInActivity) ----

	@Test
	public void oldCheckInScreenSendsThePickedUsersIdAndReportsEachCheckInByItself() throws Exception {
		// Built with create() only, so the saved users are not loaded and the common-use button
		// shows the empty-list title.
		CopyOfQRCodeCheckInActivity early = Robolectric.buildActivity(CopyOfQRCodeCheckInActivity.class).create().get();
		early.dialog.findViewById(R.id.btnCommonUse).performClick(); // saved users not loaded yet: there are none yet
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_user_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		CommonUsersTest.save("陳美玲", "A123456789", "", "1976/3/15");
		// Full setup loads the saved user just stored.
		final CopyOfQRCodeCheckInActivity a = Robolectric.buildActivity(CopyOfQRCodeCheckInActivity.class).setup().get();
		waitUntil(() -> a.cUser != null && a.cUser.getCount() == 1);
		a.dialog.findViewById(R.id.btnCommonUse).performClick();
		a.userList.performItemClick(null, 0, 0); // the field shows the ID masked, and the scan starts
		// A cancelled scan and a 10-character result must both be ignored, or the waits below
		// could see their dialogs.
		a.onActivityResult(App.REQ_QR_SCAN_FROM_FRAG, Activity.RESULT_CANCELED, null);
		a.onActivityResult(App.REQ_QR_SCAN_FROM_FRAG, Activity.RESULT_OK, new Intent().putExtra(ZXScanHelper.RESULT, "1234567890"));
		String[] visits = { String.join("", seededVisit(0)), String.join("", seededVisit(1)) };
		a.onActivityResult(App.REQ_QR_SCAN_FROM_FRAG, Activity.RESULT_OK,
				new Intent().putExtra(ZXScanHelper.RESULT, new StringBuilder(visits[0]).reverse().toString()));
		waitUntil(() -> message().equals("報到成功"));
		final AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// error is static, so it is reset before this scan, so the wait sees only this scan's
		// failure.
		CopyOfQRCodeCheckInActivity.error = null;
		a.onActivityResult(App.REQ_QR_SCAN_FROM_FRAG, Activity.RESULT_OK,
				new Intent().putExtra(ZXScanHelper.RESULT, new StringBuilder(visits[1]).reverse().toString()));
		waitUntil(() -> "查無此診次之掛號資料，無法報到".equals(CopyOfQRCodeCheckInActivity.error));
		// The failure sets error but shows no dialog, so the success dialog stays the latest.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == done); // the failure is not reported as a check-in
	}
}
