/*
 * Drives the medication lookup opened from the home button. The screen takes an ID and an ROC
 * birthday from a number-picker dialog, lists the patient's medicines with their pictures, and
 * opens a detail screen for a row. Pictures load later than the query, so results are compared as
 * strings of row texts plus centre-pixel colours, reached through waitUntil. It also covers a
 * saved user picked into the form, error replies, a patient with no medicines, and a detail
 * request for an unknown code.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.HomeTest.colour;
import static tw.com.zalvoza.skh.HomeTest.daysAgo;
import static tw.com.zalvoza.skh.HomeTest.picture;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


/** Job 4: medication from the home screen, and its detail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the detail's pictures go through ImageDecoder, which only the native mode has
public class MedicationTest extends AppTest {

	static MedicationActivity medication() {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnMedinfo).performClick();
		return Robolectric.buildActivity(MedicationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Types the ID, picks the ROC birthday in the picker (year 0: none) and presses OK. */
	static void query(MedicationActivity m, String id, int y, int mo, int d) {
		m.inputID.setText(id);
		if (y > 0) {
			m.inputBDay.performClick();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			// The picker's layout alternates pickers with other views, so year, month and day are
			// children 0, 2 and 4; confirming writes 民國 y 年 m 月 d 日 into inputBDay.
			LinearLayout l = (LinearLayout) shadowOf(picker).getView();
			((NumberPicker) l.getChildAt(0)).setCurrent(y);
			((NumberPicker) l.getChildAt(2)).setCurrent(mo);
			((NumberPicker) l.getChildAt(4)).setCurrent(d);
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// OK is pressed even without a birthday, which is how the empty query reaches its error
		// message.
		m.dialog.findViewById(R.id.btnPositive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each medicine row's texts and its picture's colour, joined by "|". */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on every pass, so a list that has none yet reads as empty instead
		// of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows are built through getView rather than read from the ListView's children, so
			// rows off screen count too.
			View row = list.getAdapter().getView(i, null, list);
			sb.append(texts(row).replace('\n', '|')).append(picture((ImageView) row.findViewById(R.id.imgMed))).append('\n');
		}
		return sb.toString();
	}

	static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void idAndRocBirthdayListTheMedicinesWithPicturesAndARowOpensItsDetail() throws Exception {
		final MedicationActivity m = medication();
		query(m, "", 0, 0, 0);
		assertEquals("很抱歉您所輸入的資料錯誤，請重新輸入\u3127次!", shownMessage());

		query(m, "a123456789", 65, 3, 15);
		assertEquals("民國 65 年 3 月 15 日", m.inputBDay.getText().toString());
		final ListView list = m.listView;
		// Chronic prescriptions show (慢箋) after the date; dates are worked out from today so they
		// match the server's.
		final String expected = "脈優錠|Norvasc 5mg|科別：心臟內科|處方日期：" + daysAgo(10) + "(慢箋)|" + colour("med_M0101") + "\n"
				+ "阿斯匹靈腸溶錠|Aspirin 100mg|科別：心臟內科|處方日期：" + daysAgo(10) + "(慢箋)|" + colour("med_M0102") + "\n"
				+ "胃乳片|Gascon 40mg|科別：腸胃內科|處方日期：" + daysAgo(40) + "|" + colour("med_M0501") + "\n";
		// The finally block asserts again, so a timeout reports the actual rows against the
		// expected ones.
		try {
			waitUntil(() -> rows(list).equals(expected));
		} finally {
			assertEquals(expected, rows(list));
		}

		list.performItemClick(null, 2, 2);
		final MedicineDetail detail = Robolectric.buildActivity(MedicineDetail.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		final String pictures = colour("med_M0501_a") + " " + colour("med_M0501_b");
		// The detail is ready once its web view exists and both pictures match the two detail
		// images on the server.
		waitUntil(() -> detail.webView != null && (picture((ImageView) detail.findViewById(R.id.imgMed1)) + " "
				+ picture((ImageView) detail.findViewById(R.id.imgMed2))).equals(pictures));
		assertEquals("<h3>胃乳片</h3><p>用途：減少脹氣。</p>", shadowOf(detail.webView).getLastLoadDataWithBaseURL().data);

		// a medicine without detail pictures shows none, not the last medicine's
		list.performItemClick(null, 1, 1);
		MedicineDetail plain = Robolectric.buildActivity(MedicineDetail.class, shadowOf(m).getNextStartedActivity()).setup().get();
		final ImageView[] imgs = { (ImageView) plain.findViewById(R.id.imgMed1), (ImageView) plain.findViewById(R.id.imgMed2) };
		// The wait ends when each view either has no drawable or shows a real picture; the
		// assertion then needs both to read "", so neither shows a picture.
		waitUntil(() -> (imgs[0].getDrawable() == null || !picture(imgs[0]).isEmpty())
				&& (imgs[1].getDrawable() == null || !picture(imgs[1]).isEmpty()));
		assertEquals(" ", picture(imgs[0]) + " " + picture(imgs[1]));
	}

	@Test
	public void aSavedUserIsPickedMaskedAndQueried() throws Exception {
		// Saved before the screen starts, so the first load of users already has it.
		CommonUsersTest.save("林國雄", "B223456780", "00234567", "1952/8/22"); // a chart number (and a mistyped ID): it is sent as both
		final MedicationActivity m = medication();
		waitUntil(() -> m.cUser != null);
		m.dialog.findViewById(R.id.btnCommonUse).performClick();
		assertEquals("林國雄 - 民國41年8月22日", texts(m.userList.getAdapter().getView(0, null, m.userList)).trim());
		m.userList.performItemClick(null, 0, 0);
		// The chart number is masked to its first two and last two digits here too.
		assertEquals("00****67", m.inputID.getText().toString());
		assertEquals("民國 41 年 8 月 22 日", m.inputBDay.getText().toString());
		m.dialog.findViewById(R.id.btnPositive).performClick();
		// The query uses the stored numbers, and this patient has a single medicine.
		final String expected = "備勞喘吸入劑|Berotec|科別：胸腔內科|處方日期：" + daysAgo(5) + "|" + colour("med_M0301") + "\n";
		waitUntil(() -> rows(m.listView).equals(expected));
	}

	@Test
	public void anErrorReplyShowsItsMessageAndAnEmptyReplyAnEmptyList() throws Exception {
		// saved users asked for before they are loaded (the loader starts with the screen)
		MedicationActivity early = Robolectric.buildActivity(MedicationActivity.class).create().get();
		// create() alone leaves the saved users unloaded, so the button shows the empty-list
		// title.
		early.dialog.findViewById(R.id.btnCommonUse).performClick();
		assertEquals(early.getString(R.string.common_user_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// a wrong birthday, after a wrong check letter that the user chose to query anyway
		MedicationActivity m = medication();
		query(m, "A123456788", 65, 3, 16);
		assertEquals("本國身分證驗證錯誤，請重新確認", shownMessage());
		// Going on past the ID warning sends the query; OK on the not-found reply then finishes
		// the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shownMessage().equals("查無病患資料，請確認身分證號(病歷號)與生日"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.isFinishing());

		// a known patient without medicines
		final MedicationActivity empty = medication();
		query(empty, "F128765439", 80, 11, 2);
		// A known patient with no medicines gets an adapter with zero rows, and the screen stays
		// open.
		waitUntil(() -> empty.listView.getAdapter() != null);
		assertEquals(0, empty.listView.getAdapter().getCount());
		assertTrue(!empty.isFinishing());

		// a medicine code that the detail service does not know leaves the detail empty
		final MedicineDetail unknown = Robolectric.buildActivity(MedicineDetail.class,
				new Intent(empty, MedicineDetail.class).putExtra("MedicineCode", "M9999")).setup().get();
		// For an unknown code the loading dialog closes without a web view ever being set.
		waitUntil(() -> !unknown.myDialog.isShowing());
		assertNull(unknown.webView);
	}
}
