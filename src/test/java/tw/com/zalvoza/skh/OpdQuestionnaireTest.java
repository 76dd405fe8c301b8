/*
 * Walks the outpatient questionnaire from home through its index, the page of contact and visit
 * questions, and the expandable page of rated questions, then submits and checks what was sent.
 * The helpers open the pages in order (pages12, then next). After each spinner change they idle
 * the main looper so selection listeners run, and they find page-3 rows inside the
 * ExpandableListView by title. What was sent is read back from the static
 * OpdSQuestionPart3Activity.postXml list, whose layout pages12Sent assumes: one leading element,
 * then the page 1-2 pairs, then 41 page-3 pairs. Sending subclasses SkhWebReference so one test
 * can keep the request body and make the server unreachable.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.RecordsAndCheckInTest.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.zalvoza.skh.common.SkhWebReference;

/** Issue 8, job 5: the outpatient questionnaire (門診調查表), pages 1-3, sent with WriteOpdSQ. */
public class OpdQuestionnaireTest extends AppTest {

	static void idle() {
		// Runs tasks already posted, plus any delayed ones due within the next 100 ms of the main
		// looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static OpdSQuestionActivity pages12() {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnQuestion).performClick();
		OpdSQIndexActivity index = CancerTest.next(home, OpdSQIndexActivity.class);
		index.findViewById(R.id.opdsqStartBtn).performClick();
		OpdSQuestionActivity q = CancerTest.next(index, OpdSQuestionActivity.class);
		// Lets the new page's posted setup finish before the caller starts selecting.
		idle();
		return q;
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idle();
	}

	static void type(Activity a, int id, String text) {
		// Typing is refused unless the box is visible, so a test can only fill boxes that an
		// earlier choice has revealed.
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		((EditText) a.findViewById(id)).setText(text);
	}

	static OpdSQuestionPart3Activity next(OpdSQuestionActivity q) {
		q.findViewById(R.id.nextBtn).performClick();
		OpdSQuestionPart3Activity p3 = CancerTest.next(q, OpdSQuestionPart3Activity.class);
		idle();
		return p3;
	}

	/** The shown row of a page-3 question, after expanding its group and scrolling to it. */
	static View row(OpdSQuestionPart3Activity p3, int group, int child) {
		ExpandableListView list = (ExpandableListView) p3.findViewById(R.id.expandableListView3);
		// The loop bound matches the four groups the page shows; collapsing the others keeps their
		// children from taking list slots.
		for (int g = 0; g < 4; g++) if (g != group) list.collapseGroup(g);
		list.expandGroup(group);
		// Scrolling the child into view is needed because only shown rows exist as child views of
		// the list.
		list.setSelectedChild(group, child, true);
		// The idle lets the list lay out its rows after the expand and scroll.
		idle();
		// The child's adapter map holds its question title under "childTitle", and that title is
		// what ties the data to an on-screen view.
		Object title = ((Map<?, ?>) list.getExpandableListAdapter().getChild(group, child)).get("childTitle");
		// Child view indexes count only the shown views, including group headers, so the row is
		// found by its title, not by its position.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.opdsqTitleTV);
			if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
		}
		// fail throws, so the null return is never reached.
		fail("row not shown: " + title);
		return null;
	}

	/** Presses 送出問卷 and returns the answer shown; the pairs sent are in OpdSQuestionPart3Activity.postXml. */
	static String submit(OpdSQuestionPart3Activity p3) throws Exception {
		// The dialog shown before the press is kept so that it is not mistaken for the answer.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		p3.findViewById(R.id.schedule_search).performClick();
		// The wait skips the loading dialog, whose message is opdsq_loading; String.valueOf keeps
		// a null message from throwing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !p3.getString(R.string.opdsq_loading).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The pairs sent from pages 1 and 2 (after the fixed first element, before the 41 page-3 pairs). */
	static List<String> pages12Sent() {
		List<String> sent = OpdSQuestionPart3Activity.postXml;
		// For example, 53 sent elements give subList(1, 12): the 11 page 1-2 pairs, dropping the
		// first element and the 41 page-3 pairs.
		return new ArrayList<String>(sent.subList(1, sent.size() - 41));
	}

	static String pair(String code, String data) {
		// Each answer goes out as an answer code in tagn and its text in data; a plain choice has
		// empty data.
		return "<tagn>" + code + "</tagn><data>" + data + "</data>";
	}

	@Test
	public void questionnaireIsFilledSentAndReturnsHome() throws Exception {
		OpdSQuestionActivity q = pages12();
		String shown = texts(q.getWindow().getDecorView());
		assertTrue(shown.startsWith("門診調查表\n留下聯絡資料\n"));
		// part 2's eight questions each show what is asked
		Matcher question = Pattern.compile("(?m)^[1-8]\\. \\S.*？$").matcher(shown);
		int asked = 0;
		while (question.find()) asked++;
		assertEquals(8, asked);
		((CheckBox) q.findViewById(R.id.check1)).setChecked(true);
		type(q, R.id.editText2, "陳美玲");
		type(q, R.id.editText3, "0912345678");
		select(q, R.id.spinner1, 1);
		select(q, R.id.Spinner01, 2);
		select(q, R.id.Spinner02, 3);
		// education left at 請選擇, e-mail left empty: neither is sent
		select(q, R.id.Spinner04, 1);
		select(q, R.id.Spinner05, 1);
		select(q, R.id.spinner2, 5);
		select(q, R.id.part2sp1, 1);
		select(q, R.id.part2sp2, 2);
		select(q, R.id.part2sp3, 1);
		select(q, R.id.part2sp4, 9);
		type(q, R.id.EditText01, "家醫科");
		select(q, R.id.part2edit9, 2);
		OpdSQuestionPart3Activity p3 = next(q);
		assertEquals("一、醫師看診服務\n二、就醫流程及等候時間\n三、環境設施及行政服務\n四、整體評價\n",
				texts(p3.findViewById(R.id.expandableListView3)));
		row(p3, 0, 0).findViewById(R.id.opdsqTV2).performClick();
		View waiting = row(p3, 1, 0);
		waiting.findViewById(R.id.opdsqTV4).performClick();
		waiting.findViewById(R.id.editText1).requestFocus();
		((EditText) waiting.findViewById(R.id.editText1)).setText("等太久");

		String answer = submit(p3);
		assertTrue(answer, answer.matches("已送出成功\n問卷編號: \\d+"));
		// Choices made by spinner go as their code alone, with empty data; only typed boxes carry
		// text, and page 1's check box adds no pair.
		assertEquals(Arrays.asList(pair("30700010", "陳美玲"), pair("30700020", "0912345678"), pair("30100010", ""),
				pair("30200020", ""), pair("30300030", ""), pair("30500040", ""), pair("30600050", ""), pair("40100010", ""),
				pair("40200060", ""), pair("40300090", "家醫科"), pair("40800010", "複診")), pages12Sent());
		List<String> sent = OpdSQuestionPart3Activity.postXml;
		// The first page-3 pair reflects the opdsqTV2 choice made on group 0's first row.
		assertEquals(pair("51010020", ""), sent.get(sent.size() - 41));
		// Group 1's first question is ten pairs after the first page-3 pair; its typed reason
		// rides with the opdsqTV4 choice's code.
		assertEquals(pair("52010040", "等太久"), sent.get(sent.size() - 31));
		// The next question was left alone and goes with the code that ends in 0010.
		assertEquals(pair("52020010", ""), sent.get(sent.size() - 30));

		// Confirming the answer dialog sends the user home with FLAG_ACTIVITY_CLEAR_TOP.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(p3).getNextStartedActivity();
		assertEquals(SkhRegisterActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void choicesWithATextBoxSendTheirCodeAndText() throws Exception {
		OpdSQuestionActivity q = pages12();
		select(q, R.id.spinner1, 3);
		type(q, R.id.editText6, "看護");
		select(q, R.id.Spinner04, 2);
		select(q, R.id.Spinner05, 6);
		type(q, R.id.editText1, "林口區");
		select(q, R.id.spinner2, 6);
		type(q, R.id.editText5, "計程車");
		select(q, R.id.part2sp6, 2);
		type(q, R.id.part2edit1, "櫃檯人手不足");
		// question 6 shows its own answers, paired with its own codes
		Spinner q6 = (Spinner) q.findViewById(R.id.part2sp7);
		assertEquals("沒有 有（請說明）", q6.getItemAtPosition(1) + " " + q6.getItemAtPosition(2));
		select(q, R.id.part2sp7, 2);
		type(q, R.id.part2edit7, "增加停車位");
		select(q, R.id.part2sp8, 6);
		type(q, R.id.part2edit8, "現場預約");
		submit(next(q));
		// An "other" choice sends its own code with the text typed into the box it revealed in
		// place of empty data.
		assertEquals(Arrays.asList(pair("30100030", "看護"), pair("30500150", "林口區"), pair("30600060", "計程車"),
				pair("40500020", "櫃檯人手不足"), pair("40600020", "增加停車位"), pair("40700060", "現場預約")), pages12Sent());
	}

	@Test
	public void unansweredQuestionsAreLeftOut() throws Exception {
		OpdSQuestionActivity q = pages12();
		((CheckBox) q.findViewById(R.id.check1)).setChecked(true);
		type(q, R.id.editText4, "ming@example.com");
		// a reason picked, then taken back to 請選擇
		select(q, R.id.part2sp2, 1);
		select(q, R.id.part2sp3, 2);
		// Position 0 is 請選擇, the no-answer entry.
		select(q, R.id.part2sp2, 0);
		OpdSQuestionPart3Activity p3 = next(q);
		assertTrue(submit(p3).startsWith("已送出成功"));
		// Only the e-mail pair is left: the part2sp3 answer is dropped once part2sp2 goes back to
		// 請選擇.
		assertEquals(Arrays.asList(pair("30700030", "ming@example.com")), pages12Sent());
		// Index 2 is the first page-3 pair here, because pages 1-2 sent a single pair; an
		// untouched question goes with the code that ends in 0010.
		assertEquals(pair("51010010", ""), OpdSQuestionPart3Activity.postXml.get(2));
	}

	@Test
	public void pageThreeAnswersChangedAfterGoingBackAreSent() throws Exception {
		OpdSQuestionActivity q = pages12();
		OpdSQuestionPart3Activity p3 = next(q);
		row(p3, 0, 0).findViewById(R.id.opdsqTV2).performClick();
		p3.onBackPressed();
		// Back finishes page 3 instead of leaving it in place.
		assertTrue(p3.isFinishing());
		// A new page-3 activity is built from the same page 2.
		OpdSQuestionPart3Activity again = next(q);
		View first = row(again, 0, 0);
		// 0xFFFF0000 is opaque red, the mark of the choice picked before going back, so the new
		// page shows earlier answers.
		assertEquals(0xFFFF0000, ((TextView) first.findViewById(R.id.opdsqTV2)).getCurrentTextColor());
		// Picking opdsqTV5 replaces that choice, and the send carries its code.
		first.findViewById(R.id.opdsqTV5).performClick();
		assertTrue(submit(again).startsWith("已送出成功"));
		List<String> sent = OpdSQuestionPart3Activity.postXml;
		assertEquals(pair("51010050", ""), sent.get(sent.size() - 41));
	}

	/** WriteOpdSQ, keeping what is sent; offline it answers as EdWebService does when the server cannot be reached. */
	static class Sending extends SkhWebReference {
		String content;
		boolean offline;

		public String sentWriteOpdSQ(String c) {
			content = c;
			// The body is kept even when offline, so a test can inspect what would have gone out.
			return offline ? "IOException" : super.sentWriteOpdSQ(c);
		}
	}

	@Test
	public void answersAreSentAsTypedAndAFailedSendIsSaid() throws Exception {
		OpdSQuestionPart3Activity p3 = next(pages12());
		Sending web = new Sending();
		// The field is swapped before any send, so both presses below go through Sending.
		p3.skhWebReference = web;
		View waiting = row(p3, 1, 0);
		waiting.findViewById(R.id.editText1).requestFocus();
		((EditText) waiting.findViewById(R.id.editText1)).setText("等太久, 約1小時 [掛號]");
		web.offline = true;
		p3.findViewById(R.id.schedule_search).performClick();
		waitUntil(() -> message().equals("送出失敗"));
		web.offline = false;
		p3.findViewById(R.id.schedule_search).performClick();
		waitUntil(() -> message().startsWith("已送出成功"));
		assertTrue(web.content, web.content.contains(pair("52010010", "等太久, 約1小時 [掛號]")));
	}
}
