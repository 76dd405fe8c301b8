/*
 * Drives the saved-user screen and the content provider behind it through Robolectric. It checks
 * the form's validation messages, the newest-first list, editing and deleting through a row's
 * menu, and picking a saved user in an ID dialog. save() writes rows straight through the content
 * resolver, form() fills and submits the screen, and table() reads the stored columns back. The
 * other test classes reuse save() and the row helpers. The list changes only after the click that
 * caused it, so every count or text check waits through waitUntil from AppTest.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.birthday;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.idle;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.message;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.rows;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;

/** Job 11: saved users (CommonUseIDsActivity over SKHContentProvider) and their use in the ID dialogs. */
public class CommonUsersTest extends AppTest {

	/**
	 * Table URI, built by adding a path segment to the provider's base URI; a single row is this
	 * plus "/" and its _id, as the provider test shows.
	 */
	static final Uri USERS = Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user");

	/** Saves a user as CommonUseIDsActivity stores one (birthday yyyy/M/d); "" for a number not given. */
	static void save(String name, String id, String chart, String birth) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("personal_id", id);
		v.put("med_record_id", chart);
		v.put("birth_date", birth);
		// Goes through the resolver, not the screen, so none of the form's checks run: the ID need
		// not pass its check, and either number may be "".
		RuntimeEnvironment.getApplication().getContentResolver().insert(USERS, v);
	}

	/**
	 * A year of 0 or less skips the birthday picker and leaves that field untouched, which is how
	 * the empty form reaches the missing-birthday message. The date is an ROC date: 65/3/15 is
	 * stored as 1976/3/15 (65 + 1911).
	 */
	static void form(CommonUseIDsActivity a, String name, String id, String chart, int y, int m, int d) {
		((EditText) a.findViewById(R.id.inputName)).setText(name);
		((EditText) a.findViewById(R.id.inputID)).setText(id);
		((EditText) a.findViewById(R.id.inputMedicalRecordNumber)).setText(chart);
		if (y > 0) birthday(a.findViewById(R.id.inputBDay), y, m, d);
		a.findViewById(R.id.btnSubmit).performClick();
		// Runs queued main-thread work so the validation dialog is up before message() reads it.
		idle();
	}

	/** Rows of the table as name|personal_id|med_record_id|birth_date, newest first. */
	static String table() {
		// _id DESC puts the latest insert first; columns 1 to 4 are read by index, so this relies
		// on _id being column 0, followed by name, personal_id, med_record_id and birth_date.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(USERS, null, null, null, "_id DESC");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getString(3)).append('|')
					.append(c.getString(4)).append('\n');
		c.close();
		return sb.toString();
	}

	static void waitForRows(final ListView list, final int n) throws Exception {
		waitUntil(() -> list.getAdapter().getCount() == n);
	}

	@Test
	public void savedUsersAreAddedModifiedAndDeleted() throws Exception {
		// The screen is built from the intent that the home button's click recorded, so it gets
		// what the app would pass it.
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnUserlist).performClick();
		CommonUseIDsActivity a = Robolectric.buildActivity(CommonUseIDsActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// The list's cursor arrives later than setup; the row-count waits below depend on it being
		// in place.
		waitUntil(() -> ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor() != null);
		form(a, "", "", "", 0, 0, 0);
		// All three missing-field messages come in one dialog, one per line.
		assertEquals("姓名未填寫!\n身分證字號或病歷號未填寫!\n未選擇出生日期!", message());
		form(a, "陳美玲", "A123456789", "", 65, 3, 15);
		waitForRows(list, 1);
		// A seven-digit chart number is refused, while the eight-digit one on the next submit is
		// accepted with no ID at all.
		form(a, "王小明", "", "0034567", 80, 11, 2);
		assertEquals("病歷號規則不正確!", message());
		form(a, "王小明", "", "00345678", 80, 11, 2); // only a chart number
		waitForRows(list, 2);
		form(a, "林國雄", "A1234567890", "", 41, 8, 22); // a valid ID with a digit too many
		assertEquals("本國身分證驗證錯誤，請重新確認", message());
		form(a, "林國雄", "B223456780", "", 41, 8, 22); // a wrong check digit
		// An ID that fails its check digit only warns; the positive button continues and stores it
		// unchanged, as table() shows.
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本國身分證驗證錯誤，請重新確認", shadowOf(warn).getMessage());
		warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 繼續新增
		waitForRows(list, 3);
		// The list shows ROC dates: 1952 - 1911 = 41, so 1952/8/22 reads as year 41, month 8, day
		// 22.
		assertEquals("林國雄 - 民國41年8月22日\n王小明 - 民國80年11月2日\n陳美玲 - 民國65年3月15日\n", rows(list));
		assertEquals("林國雄|B223456780||1952/8/22\n王小明||00345678|1991/11/2\n陳美玲|A123456789||1976/3/15\n", table());

		// Position 1 is the second-newest row; in its menu item 1 edits and item 0 deletes.
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 修改
		idle();
		// Editing loads the row back into the form with the chart number masked to its first two
		// and last two digits (00345678 becomes 00****78), and relabels the submit button.
		assertEquals("王小明\n\n00****78\n民國 80 年 11 月 2 日\n修改\n",
				String.join("\n", ((EditText) a.findViewById(R.id.inputName)).getText(),
						((EditText) a.findViewById(R.id.inputID)).getText(),
						((EditText) a.findViewById(R.id.inputMedicalRecordNumber)).getText(),
						((EditText) a.findViewById(R.id.inputBDay)).getText(),
						((android.widget.Button) a.findViewById(R.id.btnSubmit)).getText()) + "\n");
		((EditText) a.findViewById(R.id.inputName)).setText("王曉明");
		// Only the name changes; the masked chart text is submitted as shown, yet table() later
		// still holds 00345678.
		a.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("資料修改完成！", message());
		waitUntil(() -> rows(list).contains("王曉明 - 民國80年11月2日"));

		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 刪除
		idle();
		// Deleting asks first; the positive button removes the newest row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForRows(list, 2);
		assertEquals("王曉明||00345678|1991/11/2\n陳美玲|A123456789||1976/3/15\n", table());
	}

	@Test
	public void providerServesTheListAndSingleRowsAndRefusesOtherUris() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "陳美玲");
		v.put("personal_id", "A123456789");
		v.put("med_record_id", "");
		v.put("birth_date", "1976/3/15");
		// The assertions on /1 and /2 need the table to start empty, so the returned row URIs end
		// in the new _id values.
		Uri first = r.insert(USERS, v);
		v.put("name", "林國雄");
		Uri second = r.insert(USERS, v);
		assertEquals(USERS + "/1", first.toString());
		assertEquals(USERS + "/2", second.toString());
		// Table URIs report the dir MIME type and row URIs the item type.
		assertEquals("vnd.android.cursor.dir/vnd.tw.com.zalvoza.skh.contentprovider.common_use_user", r.getType(USERS));
		assertEquals("vnd.android.cursor.item/vnd.tw.com.zalvoza.skh.contentprovider.common_use_user", r.getType(first));
		Cursor one = r.query(first, new String[] { "name" }, null, null, null);
		assertTrue(one.moveToFirst() && one.getString(0).equals("陳美玲") && one.getCount() == 1);
		one.close();
		v.put("name", "陳美鈴");
		// Update and delete on a row URI each touch exactly one row, leaving only the renamed
		// first row.
		assertEquals(1, r.update(first, v, null, null));
		assertEquals(1, r.delete(second, null, null));
		assertEquals("陳美鈴|A123456789||1976/3/15\n", table());
		// Both a row URI and an unknown path must make insert throw IllegalArgumentException;
		// fail() is reached only if no exception is thrown.
		for (Uri wrong : new Uri[] { first, Uri.parse(SKHContentProvider.CONTENT_URI + "/other") }) {
			try {
				r.insert(wrong, v);
				fail("insert " + wrong);
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			r.query(Uri.parse(SKHContentProvider.CONTENT_URI + "/other"), null, null, null, null);
			fail("query");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void theIdDialogsPickASavedUser() throws Exception {
		// create() alone does not finish loading the saved users, so the button falls back to the
		// empty-list title.
		RegisterRecord early = Robolectric.buildActivity(RegisterRecord.class).create().get(); // users not loaded yet
		early.dialog.findViewById(R.id.btnCommonUse).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_user_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		final RegisterRecord records = RecordsAndCheckInTest.fromMainMenu(R.id.record_search, RegisterRecord.class);
		waitUntil(() -> records.cUser != null);
		// Once loaded but still with no rows, the same title shows.
		records.dialog.findViewById(R.id.btnCommonUse).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_user_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// With both numbers stored, the picker fills the ID field with the masked chart number
		// (00234567 becomes 00****67).
		save("林國雄", "B223456780", "00234567", "1952/8/22"); // a chart number (and a mistyped ID): it is sent as both
		// The loaded cursor picks up this insert without the screen being reopened.
		waitUntil(() -> records.cUser.getCount() == 1);
		records.dialog.findViewById(R.id.btnCommonUse).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView users = (ListView) shadowOf(picker).getView();
		assertEquals("林國雄 - 民國41年8月22日\n", rows(users));
		users.performItemClick(null, 0, 0);
		assertEquals("00****67", ((EditText) records.dialog.findViewById(R.id.inputID)).getText().toString());
		assertEquals("民國 41 年 8 月 22 日", ((EditText) records.dialog.findViewById(R.id.inputBDay)).getText().toString());
		// Submits with the picked user; the records list must then include a cancel-registration
		// row.
		records.dialog.findViewById(R.id.btnPositive).performClick();
		final ListView list = (ListView) records.findViewById(R.id.RegisterecordListView);
		waitUntil(() -> list.getAdapter() != null);
		assertTrue(rows(list), rows(list).contains("號 心臟內科王大明醫師 取消掛號\n"));
	}
}
