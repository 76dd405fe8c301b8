/*
 * Tests drive the cancer-screening screens from the home screen through Robolectric: the hub's
 * three buttons, the risk self-check with its personal-data dialog and result list, the
 * reservation form with its picker dialogs and server reply, and the record query by ID and
 * birthday or by saved user. Shared helpers open a screen through a fresh hub, type into fields,
 * set NumberPicker dialogs and read the latest AlertDialog's message. Replies that arrive after a
 * click are awaited with waitUntil. Steps inside one test method run in order and build on each
 * other, so the duplicate booking only makes sense after the first booking has succeeded.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Issue 8, jobs 1-4: the cancer-screening hub, risk self-check, reservation and records. */
public class CancerTest extends AppTest {
	/**
	 * The server's not-found reply, compared whole in recordErrorsAreShown once the query's answer
	 * arrives.
	 */
	static final String NO_PATIENT = "查無病患資料，請確認身分證號(病歷號)與生日";

	/**
	 * Builds and fully sets up the home screen, taps its cancer button and hands the home screen
	 * to next, so each call yields a fresh hub.
	 */
	static CancerTestActivity hub() {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnCancer).performClick();
		return next(home, CancerTestActivity.class);
	}

	/**
	 * Every tested screen is reached by tapping a button on a fresh hub rather than being built
	 * directly, so the hub's wiring is exercised each time.
	 */
	static <T extends Activity> T open(int button, Class<T> cls) {
		CancerTestActivity hub = hub();
		hub.findViewById(button).performClick();
		return next(hub, cls);
	}

	/**
	 * Returns the most recent AlertDialog Robolectric recorded, which can be one left over from an
	 * earlier step. Callers therefore compare against a saved reference or wait for a specific
	 * message.
	 */
	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A dialog without a message, such as a title-only dialog, yields an empty string, so
	 * waitUntil predicates and equals checks never throw.
	 */
	static String message(AlertDialog d) {
		CharSequence m = shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Opens a picker dialog with the field's click, sets its number pickers (children 0, 2, 4) and presses OK. */
	static void pick(Activity a, View field, int... values) {
		// The field's own click opens the picker dialog, so the latest dialog right after it is
		// that picker.
		field.performClick();
		AlertDialog d = dialog();
		android.view.ViewGroup pickers = (android.view.ViewGroup) shadowOf(d).getView();
		// Value i goes to child 2*i, so 65, 3, 15 land on children 0, 2 and 4 and the children in
		// between are skipped.
		for (int i = 0; i < values.length; i++) ((NumberPicker) pickers.getChildAt(2 * i)).setCurrent(values[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK handler posted, so the field's text is updated
		// before the caller reads it.
		shadowOf(a.getMainLooper()).idle();
	}

	/**
	 * Formats a date as the record list shows it. Subtracting 1911 gives the three-digit year, for
	 * example 1976 − 1911 = 65, printed as 065, and month and day are padded to two digits.
	 */
	static String roc(LocalDate d) {
		return String.format("%03d/%02d/%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth());
	}

	@Test
	public void hubOpensItsThreeScreens() {
		CancerTestActivity hub = hub();
		String shown = texts(hub.getWindow().getDecorView());
		assertTrue(shown, shown.contains("癌症篩檢預約") && shown.contains("癌症風險自我評估") && shown.contains("癌症篩檢查詢"));
		int[] buttons = { R.id.btnCReservation, R.id.btnCSelfCheck, R.id.btnCSearch };
		Class<?>[] screens = { CancerReservation.class, CancerSelfCheck.class, CancerReservationRecord.class };
		// All three taps happen on the same hub. getNextStartedActivity consumes the recorded
		// start, so each iteration reads only its own.
		for (int i = 0; i < 3; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---- job 2: risk self-check ----

	/** Fills the personal-data dialog, ticks the given questions (1..28) and submits; returns the result intent. */
	static Intent selfCheck(CancerSelfCheck a, AlertDialog d, String age, String height, String weight, boolean male, int... questions) {
		// The fields are typed into the dialog's window, not the activity's, because the
		// personal-data form lives in the dialog.
		type(d.getWindow().getDecorView(), R.id.inputAge, age);
		type(d.getWindow().getDecorView(), R.id.inputHeight, height);
		type(d.getWindow().getDecorView(), R.id.inputWeight, weight);
		((RadioButton) d.findViewById(male ? R.id.rbtnGenderMale : R.id.rbtnGenderFemale)).setChecked(true);
		// Confirming the dialog comes before ticking, because the question checkboxes belong to
		// the activity underneath it.
		d.findViewById(R.id.btnPositive).performClick();
		for (int q : questions)
			((CheckBox) a.findViewById(a.getResources().getIdentifier(String.format("cbQ%02d", q), "id", a.getPackageName()))).setChecked(true);
		a.findViewById(R.id.btnSubmit).performClick();
		// The result screen is not built here; the caller gets the intent that the submit started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void selfCheckFlagsCancersAndOpensTheirArticleAndTheReservation() throws Exception {
		CancerSelfCheck check = open(R.id.btnCSelfCheck, CancerSelfCheck.class);
		AlertDialog personal = dialog();
		// weight with a decimal: the dialog stays and asks again
		type(personal.getWindow().getDecorView(), R.id.inputWeight, "60.5");
		personal.findViewById(R.id.btnPositive).performClick();
		assertEquals("請正確輸入所有欄位", message(dialog()));
		assertTrue(personal.isShowing());
		// 55-year-old woman, 165 cm, 60 kg; question 5 left unticked (a risk), question 20 ticked (a risk)
		Intent result = selfCheck(check, personal, "55", "165", "60", false, 1, 2, 3, 4, 20);
		// Building the result screen from the real intent checks that the extras the self-check
		// writes are the ones the result screen reads.
		CancerSelfCheckResult res = Robolectric.buildActivity(CancerSelfCheckResult.class, result).setup().get();
		// BMI is 60 / 1.65² ≈ 22.04, shown as 22 in the healthy band.
		assertEquals("年齡：55 歲　性別：女性\nBMI：22（健康體位）\n\n依您的回答，建議留意下列癌症的風險，點選項目可查看衛教資訊：",
				((TextView) res.findViewById(R.id.txtResultInfo)).getText().toString());
		final ListView list = (ListView) res.findViewById(android.R.id.list);
		assertEquals("結腸直腸癌\n乳癌\n", texts(list.getAdapter().getView(0, null, list)) + texts(list.getAdapter().getView(1, null, list)));

		// Position 1 is the second flagged cancer, breast. Its article starts after a delay, hence
		// the wait before reading the intent.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitUntil(() -> shadowOf(res).peekNextStartedActivity() != null);
		Intent article = shadowOf(res).getNextStartedActivity();
		assertEquals(NewsContentView.class.getName(), article.getComponent().getClassName());
		assertEquals("乳癌衛教", article.getStringExtra("NewsTitle"));
		assertEquals("　　1. 定期乳房自我檢查。\n\n　　2. 四十五歲以上每兩年乳房攝影。\n\n", article.getStringExtra("NewsContent"));

		res.findViewById(R.id.btnReservation).performClick();
		next(res, CancerReservation.class);
	}

	@Test
	public void riskScoresFollowAgeBmiAndGender() {
		// man of 50, BMI 31.1: questions 1-5 answered safely, 8 (lung/oral/oesophagus/pancreas) and 24 (cervix) ticked.
		// BMI adds colorectal and breast, age 50 adds colorectal; breast and cervix are cleared for a man.
		Intent man = selfCheck(open(R.id.btnCSelfCheck, CancerSelfCheck.class), dialog(), "50", "170", "90", true, 1, 2, 3, 4, 5, 8, 24);
		// BMI here is 90 / 1.70² ≈ 31.1. The ten scores are compared position by position, one per
		// cancer.
		assertArrayEquals(new int[] { 1, 0, 2, 0, 1, 0, 0, 1, 1, 0 }, man.getIntArrayExtra("scores"));
		assertTrue(man.getBooleanExtra("isGenderMale", false));
		// woman of 45, BMI 19.5, nothing ticked: questions 1-5 count as risks, prostate is cleared, age 45 adds breast
		Intent woman = selfCheck(open(R.id.btnCSelfCheck, CancerSelfCheck.class), dialog(), "45", "160", "50", false);
		// BMI here is 50 / 1.60² ≈ 19.5.
		assertArrayEquals(new int[] { 0, 1, 4, 3, 2, 2, 0, 2, 1, 0 }, woman.getIntArrayExtra("scores"));
		// woman of 44, BMI 30.2: BMI adds colorectal and breast, no age points, cervix (24) stays
		Intent obese = selfCheck(open(R.id.btnCSelfCheck, CancerSelfCheck.class), dialog(), "44", "150", "68", false, 1, 2, 3, 4, 5, 24);
		assertArrayEquals(new int[] { 0, 0, 1, 1, 0, 0, 0, 0, 0, 1 }, obese.getIntArrayExtra("scores"));
		// 68 / 1.50² = 68 / 2.25 ≈ 30.22, inside the 0.01 tolerance.
		assertEquals(30.22, obese.getDoubleExtra("bmiValue", 0), 0.01);
	}

	@Test
	public void bmiCategories() {
		// The values sit on category edges: 18.4 and 18.5 fall either side of the healthy band,
		// and each other value is the lowest value of its band.
		double[] bmi = { 18.4, 18.5, 24, 27, 30, 35 };
		String[] shown = { "18.4（體重過輕）", "18.5（健康體位）", "24（體重過重）", "27（輕度肥胖）", "30（中度肥胖）", "35（重度肥胖）" };
		for (int i = 0; i < bmi.length; i++) {
			// The intent is built by hand with ten zero scores, so only age, gender and bmiValue
			// shape the info text.
			Intent in = new Intent(RuntimeEnvironment.getApplication(), CancerSelfCheckResult.class).putExtra("age", 30).putExtra("bmiValue", bmi[i]).putExtra("isGenderMale", true)
					.putExtra("scores", new int[10]);
			CancerSelfCheckResult res = Robolectric.buildActivity(CancerSelfCheckResult.class, in).setup().get();
			String info = ((TextView) res.findViewById(R.id.txtResultInfo)).getText().toString();
			assertTrue(info, info.contains("性別：男性\nBMI：" + shown[i]));
		}
	}

	// ---- job 3: reservation ----

	static final LocalDate DAY = LocalDate.now().plusDays(10);

	/**
	 * Fills every field and submits, then returns the first non-empty message of a new dialog that
	 * is not a progress dialog. The birthday is always 65/3/15 in the ROC calendar.
	 */
	static String book(CancerReservation r, String name, String id, String tel, String mobile, int kind, LocalDate day) throws Exception {
		type(r.getWindow().getDecorView(), R.id.inputCRName, name);
		pick(r, r.findViewById(R.id.inputCRBDay), 65, 3, 15);
		type(r.getWindow().getDecorView(), R.id.inputCRID, id);
		type(r.getWindow().getDecorView(), R.id.inputCRTel, tel);
		type(r.getWindow().getDecorView(), R.id.inputCRMobile, mobile);
		((Spinner) r.findViewById(R.id.spinnerCRType)).setSelection(kind);
		// The date picker takes the ROC year, so 1911 is subtracted as in roc.
		pick(r, r.findViewById(R.id.inputCRDate), day.getYear() - 1911, day.getMonthValue(), day.getDayOfMonth());
		// The second value is a picker index, not minutes: index 1 shows as 30 minutes, as the
		// inputCRTime assertion checks.
		pick(r, r.findViewById(R.id.inputCRTime), 14, 1);
		// The dialog showing before the submit is remembered, so neither a stale validation
		// message nor the progress dialog shown while sending is taken as the reply.
		final AlertDialog before = dialog();
		r.findViewById(R.id.btnCRSubmit).performClick();
		waitUntil(() -> dialog() != before && !(dialog() instanceof ProgressDialog) && message(dialog()).length() > 0);
		return message(dialog());
	}

	@Test
	public void reservationIsCheckedSentAndAnswered() throws Exception {
		CancerReservation r = open(R.id.btnCReservation, CancerReservation.class);
		r.findViewById(R.id.btnCRSubmit).performClick();
		// With nothing filled, every check reports one line in a fixed order, all in a single
		// dialog.
		assertEquals("姓名未填寫!\n未選擇出生日期!\n未填寫身分證字號!\n聯絡電話不正確!\n行動電話不正確!\n未選擇預約日期時段!", message(dialog()));
		assertEquals("資料驗證失敗", shadowOf(dialog()).getTitle().toString());

		// The ID's first letter is lower case; the reply is still matched as a success below.
		String reply = book(r, "陳美玲", "a123456789", "0223456789", "0912345678", 1, DAY);
		assertEquals("民國65年3月15日", ((EditText) r.findViewById(R.id.inputCRBDay)).getText().toString());
		assertEquals("14時30分", ((EditText) r.findViewById(R.id.inputCRTime)).getText().toString());
		String date = DAY.getYear() + "/" + DAY.getMonthValue() + "/" + DAY.getDayOfMonth();
		// The reply carries a numeric booking number, the day without zero padding and the time as
		// 1430.
		assertTrue(reply, reply.matches("預約成功，預約編號 \\d+，日期 " + date + " 1430"));
		// Spinner position 1 is sent as kind "B".
		assertEquals("B", r.kind);
		// The success dialog's negative button closes the form, which isFinishing confirms.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(r.getMainLooper()).idle();
		assertTrue(r.isFinishing());

		// the same screening on the same day again: the server's Error is shown
		CancerReservation again = open(R.id.btnCReservation, CancerReservation.class);
		// Relies on the booking above: same kind and same day, with the ID now in upper case.
		assertEquals("您已預約此日期的同一項篩檢", book(again, "陳美玲", "A123456789", "0223456789", "0912345678", 1, DAY));

		// with no network the reservation says so, not the last answer
		offline();
		CancerReservation noNetwork = open(R.id.btnCReservation, CancerReservation.class);
		assertEquals("沒有網路連線", book(noNetwork, "陳美玲", "A123456789", "0223456789", "0912345678", 1, DAY));
	}

	@Test
	public void reservationFormChecks() throws Exception {
		CancerReservation r = open(R.id.btnCReservation, CancerReservation.class);
		// short landline without 0, mobile not starting 09, yesterday's date
		book(r, "林國雄", "B223456782", "2234567", "0812345678", 0, LocalDate.now().minusDays(1));
		// Only the failed checks are listed, in the same order as in the empty-form message.
		assertEquals("聯絡電話不正確!\n行動電話不正確!\n預約日期不正確!", message(dialog()));

		// an ID that fails the national-ID check asks first; 修改 sends nothing, 繼續送出 sends
		type(r.getWindow().getDecorView(), R.id.inputCRTel, "0287654321");
		type(r.getWindow().getDecorView(), R.id.inputCRMobile, "0987654321");
		type(r.getWindow().getDecorView(), R.id.inputCRID, "B223456783");
		// With the phones and the date corrected, only the ID check can still fail.
		pick(r, r.findViewById(R.id.inputCRDate), DAY.getYear() - 1911, DAY.getMonthValue(), DAY.getDayOfMonth());
		r.findViewById(R.id.btnCRSubmit).performClick();
		AlertDialog warn = dialog();
		assertEquals("本國身分證驗證錯誤，請重新確認", message(warn));
		// The negative button sends nothing, so the next submit shows the same question again
		// rather than a reply.
		warn.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		r.findViewById(R.id.btnCRSubmit).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Proceeding reaches the server despite the failed ID check.
		waitUntil(() -> message(dialog()).startsWith("預約成功"));
	}

	// ---- job 4: records ----

	static void query(final CancerReservationRecord rec, String id, int... rocBirth) throws Exception {
		// The query dialog is open as soon as the screen is. A null ID or no birthday values
		// leaves that field untouched, so an incomplete form can be tested.
		AlertDialog entry = dialog();
		if (id != null) type(entry.getWindow().getDecorView(), R.id.inputID, id);
		if (rocBirth.length > 0) pick(rec, entry.findViewById(R.id.inputBDay), rocBirth);
		entry.findViewById(R.id.btnPositive).performClick();
	}

	static String shownRecords(final CancerReservationRecord rec) throws Exception {
		final ListView list = (ListView) rec.findViewById(R.id.listView);
		// The adapter is set only once the reply has arrived, so its presence marks the end of the
		// load.
		waitUntil(() -> list.getAdapter() != null);
		StringBuilder sb = new StringBuilder();
		// Row texts are joined in adapter order, so the expected string fixes both the content and
		// the order of the rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	@Test
	public void recordsByIdAndBirthdayOrBySavedUser() throws Exception {
		LocalDate today = LocalDate.now();
		CancerReservationRecord rec = open(R.id.btnCSearch, CancerReservationRecord.class);
		// 確定 with an empty form
		AlertDialog entry = dialog();
		entry.findViewById(R.id.btnPositive).performClick();
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!", message(dialog()));
		type(entry.getWindow().getDecorView(), R.id.inputID, "a123456789");
		pick(rec, entry.findViewById(R.id.inputBDay), 65, 3, 15);
		// The birthday field uses spaced ROC wording, unlike the reservation form's compact
		// format.
		assertEquals("民國 65 年 3 月 15 日", ((EditText) entry.findViewById(R.id.inputBDay)).getText().toString());
		entry.findViewById(R.id.btnPositive).performClick();
		// The expected order is 200, 380, then 30 days back, so rows appear as listed rather than
		// sorted by date.
		assertEquals(roc(today.minusDays(200)) + " 大腸癌篩檢\n" + roc(today.minusDays(380)) + " 子宮頸抹片\n" + roc(today.minusDays(30))
				+ " 乳房攝影\n", shownRecords(rec));

		// saved users asked for before they are loaded: there are none yet
		CancerReservationRecord early = Robolectric.buildActivity(CancerReservationRecord.class).create().get();
		early.dialog.findViewById(R.id.btnCommonUse).performClick();
		// The empty-list text is carried by the title, not the message.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_user_empty), shadowOf(dialog()).getTitle());
		// a saved user with a chart number (and a mistyped ID)
		CommonUsersTest.save("林國雄", "B223456780", "00234567", "1952/8/22");
		final CancerReservationRecord byUser = open(R.id.btnCSearch, CancerReservationRecord.class);
		// Saved users load in the background; the cursor must hold the one saved user before the
		// button is tapped.
		waitUntil(() -> byUser.cUser != null && byUser.cUser.getCount() == 1);
		AlertDialog form = dialog();
		form.findViewById(R.id.btnCommonUse).performClick();
		ListView users = byUser.userList;
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		// Picking the user fills the ID field with the chart number, masked except for its first
		// two and last two digits.
		assertEquals("00****67", ((EditText) form.findViewById(R.id.inputID)).getText().toString());
		form.findViewById(R.id.btnPositive).performClick();
		// The saved user's query returns one oral-cancer record dated 90 days back.
		assertEquals(roc(today.minusDays(90)) + " 口腔癌篩檢\n", shownRecords(byUser));
	}

	@Test
	public void recordErrorsAreShown() throws Exception {
		// an ID failing the check asks first; 繼續查詢 asks the server, whose Error is shown
		CancerReservationRecord rec = open(R.id.btnCSearch, CancerReservationRecord.class);
		query(rec, "A123456788", 65, 3, 15);
		assertEquals("本國身分證驗證錯誤，請重新確認", message(dialog()));
		// The positive button continues the query despite the failed ID check.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> message(dialog()).equals(NO_PATIENT));
		// a patient with no screening
		CancerReservationRecord none = open(R.id.btnCSearch, CancerReservationRecord.class);
		query(none, "F128765439", 80, 11, 2);
		waitUntil(() -> message(dialog()).equals("查無檢查紀錄"));
		// After the no-records message, the list holds no rows.
		assertEquals(0, ((ListView) none.findViewById(R.id.listView)).getCount());
	}
}
