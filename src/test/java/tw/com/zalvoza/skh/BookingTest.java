/*
 * End-to-end Robolectric tests of booking a health check against the server that AppTest points
 * the app at. The helpers walk the real screens: hub and reservation open the booking screen, and
 * form picks a group, a project and a free date, then waits for the availability toast. Fill and
 * submit then complete the personal-data form. The tests check the confirmation screen and what
 * the server stored, the calendar's refusal of holidays, the form's validation messages, a restart
 * with only intents, and a package's preselection.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;
import com.zalvoza.SKHAdvancedExamination.ProvidedServiceActivity;
import com.zalvoza.SKHAdvancedExamination.ReservationActivity;
import com.zalvoza.SKHAdvancedExamination.ResvervationDetailActivity;
import com.zalvoza.SKHAdvancedExamination.ResvervationForCheckActivity;
import com.zalvoza.SKHAdvancedExamination.ServicePackageDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: booking a health check, from the centre's hub or from a package's reserve button. */
public class BookingTest extends AppTest {

	/** Lets posted layout passes and selection callbacks run. */
	static void settle() {
		// Advances the paused main looper by 100 ms of virtual time, so posts delayed within that
		// window run too, unlike with a plain idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Home screen -> btnCheck -> the centre's hub. */
	static Activity hub() {
		Activity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnCheck).performClick();
		// next asserts that the hub was the last activity started and builds it from the same
		// intent.
		return next(home, SKHAdvencedMainActivity.class);
	}

	static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	/** Selects the spinner row that shows the text, once it is listed, and lets the screen react. */
	static void choose(final Spinner s, final String text) throws Exception {
		// An array lets the lambda store the index it finds; if several rows contain the text, the
		// last one wins.
		final int[] at = { -1 };
		waitUntil(() -> {
			settle();
			// The adapter may still be null or short while the screen loads its rows from the
			// server, so the search is retried inside waitUntil.
			for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++)
				if (s.getAdapter().getItem(i).toString().contains(text)) at[0] = i;
			return at[0] >= 0;
		});
		s.setSelection(at[0]);
		settle();
		assertTrue(s.getSelectedItem().toString().contains(text));
	}

	/** The calendar cells of the open date dialog, with their dates, whether selectable and whether highlighted. */
	static List<Object[]> cells(View v, List<Object[]> out) throws Exception {
		Object tag = v.getTag();
		// Cells are recognised by the simple name of their tag's class and read by reflection, so
		// this helper does not reference that class.
		if (tag != null && tag.getClass().getSimpleName().equals("MonthCellDescriptor")) {
			Method date = tag.getClass().getMethod("getDate"), sel = tag.getClass().getMethod("isSelectable"),
					hi = tag.getClass().getDeclaredMethod("isHighlighted");
			date.setAccessible(true); sel.setAccessible(true); hi.setAccessible(true);
			// Each entry holds the cell view, its Date and its highlight flag; cells that cannot
			// be selected are skipped.
			if ((Boolean) sel.invoke(tag)) out.add(new Object[] { v, date.invoke(tag), hi.invoke(tag) });
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** Taps the date field and waits for the calendar (holidays loaded from the centre) to show. */
	static Dialog openCalendar(ReservationActivity r) throws Exception {
		r.findViewById(R.id.editText_reserve_date).performClick();
		waitUntil(() -> {
			settle();
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.calendar_view) != null;
		});
		settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the first selectable date after today that is (or is not) highlighted as a holiday. */
	static String pick(Dialog calendar, boolean holiday) throws Exception {
		// yyyy/MM/dd strings sort in date order, so compareTo greater than 0 means strictly after
		// today, and today itself is never picked.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		for (Object[] c : cells(calendar.getWindow().getDecorView(), new ArrayList<Object[]>())) {
			String day = new SimpleDateFormat("yyyy/MM/dd").format((Date) c[1]);
			// Passing true picks the first highlighted later date, and false the first plain one,
			// in view-tree order.
			if (day.compareTo(today) > 0 && (Boolean) c[2] == holiday) {
				((View) c[0]).performClick();
				settle();
				return day;
			}
		}
		throw new AssertionError("no such date shown");
	}

	static ReservationActivity reservation() {
		Activity hub = hub();
		hub.findViewById(R.id.btnReservation).performClick();
		return (ReservationActivity) next(hub, ReservationActivity.class);
	}

	/** Group, project and a bookable date on the booking screen, then its button, up to the personal-data form. */
	static ResvervationDetailActivity form(ReservationActivity r, String group, String project) throws Exception {
		choose(spinner(r, R.id.spinner_reserve_package_overall), group);
		choose(spinner(r, R.id.spinner_reserve_package_more), project);
		// Only a date that is not a holiday is used here, and the date field must show it in the
		// same yyyy/MM/dd form.
		String day = pick(openCalendar(r), false);
		assertEquals(day, ((EditText) r.findViewById(R.id.editText_reserve_date)).getText().toString());
		r.findViewById(R.id.RelativeLayout_reserve_btn).performClick();
		// Waits for the 可預約 toast before taking the screen that the button started.
		waitUntil(() -> "可預約".equals(ShadowToast.getTextOfLatestToast()));
		return (ResvervationDetailActivity) next(r, ResvervationDetailActivity.class);
	}

	/** Types the form as a user does, the birthday last: the button, which takes no focus, comes next. */
	static void fill(Activity f, int nationality, String name, String id, String birthday, String phone, String cell,
			String email) {
		// nationality is the id of the radio button to tap.
		f.findViewById(nationality).performClick();
		((EditText) f.findViewById(R.id.edittext_reserve_name)).setText(name);
		((EditText) f.findViewById(R.id.edittext_id)).setText(id);
		((EditText) f.findViewById(R.id.edittext_reserve_phonenumber)).setText(phone);
		((EditText) f.findViewById(R.id.edittext_reserve_cellphone)).setText(cell);
		((EditText) f.findViewById(R.id.edittext_reserve_email)).setText(email);
		EditText b = (EditText) f.findViewById(R.id.edittext_birthday);
		b.requestFocus();
		b.setText(birthday);
	}

	static Intent submit(Activity f) {
		f.findViewById(R.id.RelativeLayout_reserve_btn).performClick();
		// Returns null when the form refused to start another screen, which the validation test
		// relies on.
		return shadowOf(f).getNextStartedActivity();
	}

	@Test
	public void bookAHealthCheckFromTheHubAndReturnToIt() throws Exception {
		ReservationActivity.packageGroupId = null; // as after the start: no package's 我要預約 ran before
		ReservationActivity r = reservation();
		final Spinner group = spinner(r, R.id.spinner_reserve_package_overall);
		// The group spinner is expected to list exactly two groups and to start at the first.
		waitUntil(() -> { settle(); return group.getAdapter() != null && group.getAdapter().getCount() == 2; });
		assertEquals(0, group.getSelectedItemPosition());
		r.findViewById(R.id.RelativeLayout_reserve_btn).performClick();
		assertEquals("請選擇日期", ShadowToast.getTextOfLatestToast());
		ResvervationDetailActivity f = form(r, "高階健檢", "心血管專案");
		// The form screen exposes the chosen date as a static, read here for the later
		// comparisons.
		String day = ResvervationDetailActivity.reserveDate;
		f.findViewById(R.id.radioButton2).performClick();
		choose(spinner(f, R.id.Spinner1), "臺北市");
		choose(spinner(f, R.id.areaEdit2), "士林區");
		((EditText) f.findViewById(R.id.edittext_reserve_addr)).setText("健康路1號");
		fill(f, R.id.radioButton_taiwan, "王美華", "A223456781", "1990/05/07", "", "0911222333", "mh@example.com");
		ResvervationForCheckActivity c = Robolectric.buildActivity(ResvervationForCheckActivity.class, submit(f)).setup().get();
		// By now the form has rewritten the typed birthday into the 年月日 form.
		assertEquals("1990年05月07日", ((EditText) f.findViewById(R.id.edittext_birthday)).getText().toString());
		ListView list = (ListView) c.findViewById(R.id.listView1);
		StringBuilder shown = new StringBuilder(texts(c.getWindow().getDecorView()));
		// The list rows are not necessarily attached, so each row view is built from the adapter
		// and its texts are added.
		for (int i = 0; i < list.getAdapter().getCount(); i++) shown.append(texts(list.getAdapter().getView(i, null, list)));
		for (String s : new String[] { "高階健檢", "心血管專案", "健檢日期 :" + day, "王美華", "A223456781", "女", "1990年05月07日",
				"0911222333", "mh@example.com", "臺北市士林區健康路1號" })
			assertTrue(s, shown.toString().contains(s));
		assertEquals("111", ResvervationForCheckActivity.townId);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured in UTF-8 while the booking is sent, so the test can check what
		// the app printed.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			c.findViewById(R.id.schedule_search).performClick();
			waitUntil(() -> "已預約成功,請等候服務人員與您連絡!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored even when the wait times out, so later tests print normally.
			System.setOut(out);
		}
		// the record sent (its ID, birthday and contacts) is not written to the device's log
		String id = Base64.getEncoder().encodeToString("A223456781".getBytes(StandardCharsets.UTF_8));
		assertFalse(printed.toString("UTF-8").contains(id));
		Intent back = shadowOf(c).getNextStartedActivity();
		assertEquals(SKHAdvencedMainActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP returns to the existing hub instead of stacking a new hub over
		// the booking screens.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the centre keeps the ID in Base64 and the dates as yyyy-MM-dd (it answers them as /Date(ms)/)
		JSONObject kept = null;
		// Scans reservation numbers SKH000000000100 to SKH000000000129 for the booking just made,
		// matched by its name.
		for (int n = 100; n < 130 && kept == null; n++) {
			// optJSONObject gives null when the reply has no d object, so unused numbers are
			// skipped.
			JSONObject b = new JSONObject(new AdvancedExaminationWS().getGETReseverM(String.format("SKH%012d", n))).optJSONObject("d");
			if (b != null && b.getString("ChName").equals("王美華")) kept = b;
		}
		assertNotNull(kept);
		assertEquals(id, kept.getString("IDNUM"));
		// The expected values come from parsing each date without a time, which gives local
		// midnight in milliseconds.
		assertEquals("/Date(" + new SimpleDateFormat("yyyy/MM/dd").parse("1990/05/07").getTime() + ")/", kept.getString("BIRTHDAY"));
		assertEquals("/Date(" + new SimpleDateFormat("yyyy/MM/dd").parse(day).getTime() + ")/", kept.getString("ChDate"));
		assertEquals("N", kept.getString("IS_PAY"));
	}

	/** As when the app's process is started again: the screen's statics are unset, and it has only its intent. */
	static void restart(Class<?> screen) throws Exception {
		// getFields lists public fields, inherited ones included; only the static String ones are
		// cleared, as a fresh process would have them.
		for (Field f : screen.getFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) f.set(null, null);
	}

	@Test
	public void theFormAndTheConfirmationKeepTheBookingWhenTheAppIsStartedAgain() throws Exception {
		ResvervationDetailActivity shown = form(reservation(), "高階健檢", "心血管專案");
		String day = ResvervationDetailActivity.reserveDate;
		// The statics are cleared after the form has opened, so the rebuilt form must recover the
		// booking from the old form's intent alone.
		restart(ReservationActivity.class);
		restart(ResvervationDetailActivity.class);
		ResvervationDetailActivity f = Robolectric.buildActivity(ResvervationDetailActivity.class, shown.getIntent()).setup().get();
		f.findViewById(R.id.radioButton2).performClick();
		fill(f, R.id.radioButton_taiwan, "王美華", "A223456781", "1990/05/07", "", "0911222333", "mh@example.com");
		Intent toCheck = submit(f);
		// Cleared again after submit, so the confirmation screen must take what it shows from its
		// own intent.
		restart(ResvervationDetailActivity.class);
		ResvervationForCheckActivity c = Robolectric.buildActivity(ResvervationForCheckActivity.class, toCheck).setup().get();
		String texts = texts(c.getWindow().getDecorView());
		for (String s : new String[] { "高階健檢", "心血管專案", "健檢日期 :" + day, "王美華", "A223456781" })
			assertTrue(s, texts.contains(s));
		assertEquals("202", ResvervationForCheckActivity.projectID);
	}

	@Test
	public void theCalendarRefusesTheCentresHolidays() throws Exception {
		ReservationActivity r = reservation();
		Dialog calendar = openCalendar(r);
		for (Object[] c : cells(calendar.getWindow().getDecorView(), new ArrayList<Object[]>()))
			if (new SimpleDateFormat("u").format((Date) c[1]).equals("7")) assertTrue((Boolean) c[2]); // Sundays closed
		// Tapping a highlighted day must warn with 不可預約, keep the dialog open and leave the date
		// field empty.
		pick(calendar, true);
		assertEquals("不可預約", ShadowToast.getTextOfLatestToast());
		assertTrue(calendar.isShowing());
		assertEquals("", ((EditText) r.findViewById(R.id.editText_reserve_date)).getText().toString());
		// A plain day then closes the dialog and fills the field.
		String day = pick(calendar, false);
		assertFalse(calendar.isShowing());
		assertEquals(day, ((EditText) r.findViewById(R.id.editText_reserve_date)).getText().toString());
	}

	@Test
	public void theFormRefusesWhatItChecks() throws Exception {
		ResvervationDetailActivity f = form(reservation(), "一般健檢", "基本健康檢查");
		// a Taiwanese with a Latin name, an ID whose check digit is wrong, a mistyped birthday and e-mail
		fill(f, R.id.radioButton_taiwan, "Amy Lee", "A223456780", "1990-5-7", "0223456789", "", "amy.example.com");
		// Every field here is wrong, so no screen is started and submit returns null.
		assertEquals(null, submit(f));
		// showedToast also finds earlier toasts, so the birthday warning can precede the summary
		// toast checked next.
		assertTrue(ShadowToast.showedToast("請輸入正確的日期格式，例：1900/01/01"));
		assertEquals("資料未填寫齊全!\n請檢查生日是否填寫\n身分證格式是否正確\nemail是否正確!\n本國人請填寫中文名字!",
				ShadowToast.getTextOfLatestToast());
		// the phone alone will do (電話、手機至少填一項)
		fill(f, R.id.radioButton_taiwan, "李安", "A223456781", "1990/05/07", "0223456789", "", "an@example.com");
		assertEquals(ResvervationForCheckActivity.class.getName(), submit(f).getComponent().getClassName());
		// the birthday, now 1990年05月07日, entered and left again without a change stays as it is
		EditText birthday = (EditText) f.findViewById(R.id.edittext_birthday);
		birthday.requestFocus();
		birthday.clearFocus();
		// Entering and leaving without an edit must leave the reformatted value as it is.
		assertEquals("1990年05月07日", birthday.getText().toString());
		// another nationality: a passport number and a Latin name pass
		fill(f, R.id.RadioButton01, "Amy Lee", "P12345678", "1990/05/07", "", "0911222333", "amy@example.com");
		assertEquals(ResvervationForCheckActivity.class.getName(), submit(f).getComponent().getClassName());
		assertEquals("2", ResvervationDetailActivity.nationality);
		// nothing at all: each empty field is named
		fill(f, R.id.radioButton_taiwan, "", "", "", "", "", "");
		assertEquals(null, submit(f));
		// startsWith is used because only the opening of the message is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("資料未填寫齊全!\n請檢查姓名、電話或手機、生日、Email、身分證是否填寫"));
	}

	@Test
	public void aPackagesReserveButtonPreselectsItsGroupAndProject() throws Exception {
		Activity hub = hub();
		hub.findViewById(R.id.btnProvidedService).performClick();
		final ProvidedServiceActivity p = (ProvidedServiceActivity) next(hub, ProvidedServiceActivity.class);
		final List<ListView> lists = new ArrayList<ListView>();
		waitUntil(() -> {
			settle();
			lists.clear();
			// The lists are gathered again on each pass, because the screen may add them only
			// after loading.
			find(p.getWindow().getDecorView(), lists);
			for (ListView l : lists)
				for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
					if (String.valueOf(l.getAdapter().getItem(i)).contains("心血管專案")) {
						// The row view is built from the adapter, so the row need not be on screen
						// for the click.
						l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
						return true;
					}
			return false;
		});
		Activity detail = next(p, ServicePackageDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("NT 18000元"));
		detail.findViewById(R.id.RelativeLayout_reserve_btn).performClick();
		ReservationActivity r = (ReservationActivity) next(detail, ReservationActivity.class);
		final Spinner group = spinner(r, R.id.spinner_reserve_package_overall), project = spinner(r, R.id.spinner_reserve_package_more);
		// The wait is on the project spinner's selection; the group is checked only once that
		// holds.
		waitUntil(() -> { settle(); return project.getAdapter() != null && project.getSelectedItem() != null
				&& project.getSelectedItem().toString().contains("心血管專案"); });
		assertTrue(group.getSelectedItem().toString().contains("高階健檢"));
	}

	static void find(View v, List<ListView> out) {
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
	}
}
