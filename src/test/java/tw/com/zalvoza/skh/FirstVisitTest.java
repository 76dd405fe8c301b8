/*
 * Exercises the questionnaire that a registration opens: questions sit in an expandable list, each
 * answered in its child row. Question 7 opens a separate health-habit screen whose answers are
 * kept in static fields such as answerInt and dataArray. submit() presses the footer button,
 * accepts the unanswered-fields prompt if it appears, and waits for the reply dialog. The request
 * body is then read from the static postContentxml. Because this state is static, each test goes
 * in order: start, answer, health form, submit, check.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.idle;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the first-visit questionnaire that a registration with FR 0/1 opens. */
public class FirstVisitTest extends AppTest {

	/** Started with the extras DrDetailActivity.writeRegister passes. */
	static FirstQuestionActivity start(String fr, String chart, String birth) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FirstQuestionActivity.class);
		// The chart and birth extras come back as the first tag and data pair of the request, as
		// the first test checks.
		i.putExtra("registerNumber", "7").putExtra("strLoginBirth", birth).putExtra("strChartNo", chart).putExtra("FR", fr);
		return Robolectric.buildActivity(FirstQuestionActivity.class, i).setup().get();
	}

	/** Opens question g and returns its answer row as the list shows it. */
	static View open(FirstQuestionActivity a, int g) {
		ExpandableListView list = a.expandableListView;
		// Collapsing every group first leaves a single child row in the list, so the flat position
		// worked out below points at the wanted row.
		for (int i = 0; i < a.viewAdapter.getGroupCount(); i++) list.collapseGroup(i);
		list.expandGroup(g);
		layout(a);
		// getChildAt counts only laid-out views, so the flat position is made relative to the
		// first visible one; layout() has to run first or the row may not exist.
		return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)) - list.getFirstVisiblePosition());
	}

	/** Lays the screen out tall enough to show every row. */
	static void layout(FirstQuestionActivity a) {
		View root = a.getWindow().getDecorView();
		// An exact 4000-pixel height lets every group and the footer be laid out at once, so
		// getChildAt can reach rows a screen-sized window would not build.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	static void type(EditText e, String text) {
		e.requestFocus();
		e.setText(text);
	}

	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no matching up, at point (1,1) of the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * The questionnaire's tag names are string resources, so the expected tags are built through
	 * this.
	 */
	static String code(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** Question 7's button opens the health-habit form. */
	static FirstQforHealthActivity health(FirstQuestionActivity a) {
		// Group 6 is question 7; its healthBtn starts the health form, which is built from the
		// recorded intent.
		open(a, 6).findViewById(R.id.healthBtn).performClick();
		return Robolectric.buildActivity(FirstQforHealthActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Presses 送出問卷 (confirming when asked) and waits for the reply; true if it asked first. */
	static boolean submit(FirstQuestionActivity a) throws Exception {
		layout(a);
		// The dialog showing now is remembered so that the wait below can tell the reply from it.
		final AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// The footer holding the send button is the list's last laid-out child.
		View footer = a.expandableListView.getChildAt(a.expandableListView.getChildCount() - 1);
		footer.findViewById(R.id.button2).performClick();
		idle();
		boolean asked = message().equals("尚有欄位未填寫 確定送出嗎?");
		if (asked) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Ends on a new dialog that is neither the confirmation nor the loading text, which leaves
		// the server's reply.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != last && !message().equals("尚有欄位未填寫 確定送出嗎?")
				&& !message().equals(code(R.string.first_loading)));
		return asked;
	}

	static String sent() {
		return FirstQuestionActivity.postContentxml.toString();
	}

	@Test
	public void firstVisitQuestionnaireWithTheHealthHabitsIsSent() throws Exception {
		FirstQuestionActivity a = start("1", "F128765439", "0801102");
		assertTrue(texts(a.getWindow().getDecorView()).startsWith("初診病人健康問卷\n看診號碼：\n7\n藥物過敏史\n"));
		// Index 6 stays null because question 7 is answered through the health form.
		String[] answers = { "盤尼西林", "無", "高血壓", "父親糖尿病&高血壓", "無", "無", null, "無" };
		for (int g = 0; g < 8; g++)
			if (answers[g] != null) type((EditText) open(a, g).findViewById(R.id.editText1), answers[g]);
		FirstQforHealthActivity h = health(a);
		h.haveRadioBtn.performClick(); // 抽菸: 有, 10 a day
		touch(h.editText1);
		type(h.editText1, "10");
		h.someRaBtn.performClick(); // 喝酒: 偶爾喝
		type(h.EditText05, "啤酒");
		h.RadioButton03.performClick(); // 嚼檳榔: 無
		h.noneRadioBtn3.performClick(); // 運動: 無
		h.backLY.performClick();
		assertTrue(h.isFinishing());
		assertFalse(submit(a)); // all eight answered
		assertEquals("已送出成功", message());
		String sent = sent();
		assertTrue(sent, sent.startsWith("[<WritePatientSelfInformation xmlns=\"http://tempuri.org\"><tagn>F128765439</tagn><data>0801102</data>"));
		// Each expected pair is a tag name and its data: question 7 and the options not chosen go
		// with empty data, and the & typed in question 4 arrives escaped as &amp;.
		for (String pair : new String[] { code(R.string.fistQ1_V) + "</tagn><data>盤尼西林", code(R.string.fistQ7_V) + "</tagn><data></data>",
				code(R.string.fistQ8_V) + "</tagn><data>無", code(R.string.fistQ7_2_V) + "</tagn><data></data>",
				code(R.string.fistQ7_2_1_V) + "</tagn><data>10", code(R.string.fistQ7_6_V) + "</tagn><data></data>",
				code(R.string.fistQ7_11_V) + "</tagn><data>啤酒", code(R.string.fistQ7_13_V) + "</tagn><data></data>",
				code(R.string.fistQ7_17_V) + "</tagn><data></data>", code(R.string.fistQ4_V) + "</tagn><data>父親糖尿病&amp;高血壓" })
			assertTrue(pair, sent.contains("<tagn>" + pair));
		// Splitting on "<tagn>" yields one piece more than there are tags, hence the minus one: 1
		// + 8 + 7 = 16.
		assertEquals(16, sent.split("<tagn>").length - 1); // chart, 8 questions, 7 health options
		// Accepting the success dialog starts MainMenu and finishes the questionnaire.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainMenu.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void healthFormLeftWithBackIsSentAfterConfirmingUnansweredQuestions() throws Exception {
		FirstQuestionActivity a = start("1", "F128765439", "0801102");
		FirstQforHealthActivity h = health(a);
		h.hadRadioBtn.performClick(); // 抽菸: 已戒 3 years, then 有 10 a day, then 已戒 again, then 無
		touch(h.EditText04);
		type(h.EditText04, "3");
		h.haveRadioBtn.performClick();
		assertEquals(0, FirstQforHealthActivity.answerInt[7]); // the hidden quit details are not sent
		touch(h.editText1);
		type(h.editText1, "10");
		// Going back to 已戒 clears the per-day count typed under 有, held at answerInt[3].
		h.hadRadioBtn.performClick();
		assertEquals(0, FirstQforHealthActivity.answerInt[3]);
		h.noneRadioBtn.performClick();
		h.haveRadioBtn3.performClick(); // 運動: 有, 慢跑
		type(h.editText2, "慢跑");
		// Leaving with the back key still keeps the health answers; dataArray then holds four
		// entries.
		h.onBackPressed();
		assertEquals(4, FirstQuestionActivity.dataArray.size());
		assertTrue(submit(a)); // only question 7 answered
		assertEquals("已送出成功", message());
		// With smoking last set to 無, option 7_1 is sent empty, and the exercise option sends the
		// typed 慢跑.
		assertTrue(sent(), sent().contains("<tagn>" + code(R.string.fistQ7_1_V) + "</tagn><data></data>"));
		assertTrue(sent(), sent().contains("<tagn>" + code(R.string.fistQ7_19_V) + "</tagn><data>慢跑</data>"));
	}

	@Test
	public void returningPatientQuestionnaireOfAnUnknownChartIsRefused() throws Exception {
		// FR 0 gives the returning-patient form, with a single question.
		FirstQuestionActivity a = start("0", "H100000009", "0700101");
		assertEquals(1, a.viewAdapter.getGroupCount());
		assertTrue(texts(a.getWindow().getDecorView()).startsWith("複診病人健康問卷\n"));
		// With nothing answered, the confirmation is accepted and the server's reply for this
		// chart is shown.
		assertTrue(submit(a)); // nothing answered
		assertEquals("查無病患資料，請確認身分證號(病歷號)與生日", message());
	}
}
