/*
 * Unit-checks the rules the registration screens rest on: App.checkCardId's ID test, seven-digit
 * ROC dates, clamping the day picker to a month's length, and the two XML parsers that turn the
 * server's dates and section codes into Western dates and room names. Both parsers read one
 * document built from row(), so the timetable and the session limits must map every date and room
 * alike.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.GetREGMLIMTFromXML;
import tw.com.zalvoza.skh.xml.GetWeeklyScheduleFromXML;

/** The rules the registration jobs rest on: the ID check and the ROC dates. */
public class RegistrationRulesTest extends AppTest {

	@Test
	public void idCheckTakesOnlyValidIdsInEitherCase() {
		// Both letter cases pass; changing the final check digit fails, as does a digit in place
		// of the leading letter.
		assertTrue(App.checkCardId("A123456789"));
		assertTrue(App.checkCardId("f128765439"));
		assertFalse(App.checkCardId("A123456788"));
		assertFalse(App.checkCardId("1123456789"));
		assertFalse(App.checkCardId(""));
		// a chart number is no ID: the screens let 8 characters through as one
		assertFalse(App.checkCardId("00123456"));
	}

	@Test
	public void rocDatesBecomeSevenDigitsAndTheServersDatesWesternOnes() throws Exception {
		// The year is padded to three digits and the month and day to two.
		assertEquals("0700102", SkhUtilities.birthDateIn7digis(70, 1, 2));
		assertEquals("1151231", SkhUtilities.birthDateIn7digis(115, 12, 31));
		NumberPicker days = new NumberPicker(RuntimeEnvironment.getApplication());
		days.setCurrent(31);
		// Month 1 is the second month here, and the current 31 must be clamped to that month's
		// last day: 29 in a leap year, 28 otherwise.
		SkhUtilities.setDayPickerRange(113 + 1911, 1, days); // 民國113年2月: a leap year
		assertEquals(29, days.getCurrent());
		SkhUtilities.setDayPickerRange(114 + 1911, 1, days);
		assertEquals(28, days.getCurrent());

		// the timetable and the session limits name dates and rooms alike, or the doctor's page finds no notice
		String xml = "<Root><Output>" + row("1160105", "S2") + row("0991231", "V1") + row("1151010", "T1") + row("1151010", "46")
				+ "</Output><Error></Error></Root>";
		GetWeeklyScheduleFromXML week = new GetWeeklyScheduleFromXML();
		// Xml.parse feeds the document to the parser as a SAX handler, which collects one
		// ScheduleData per DetailInformation.
		Xml.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Xml.Encoding.UTF_8, week);
		GetREGMLIMTFromXML limits = new GetREGMLIMTFromXML();
		Xml.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Xml.Encoding.UTF_8, limits);
		for (List<ScheduleData> l : java.util.Arrays.asList(week.getList(), limits.getList())) {
			// The first three digits plus 1911 give the Western year, and the section code must
			// become the room name.
			assertEquals("2027/01/05 聖賢大樓2診", l.get(0).getRegisterDate2() + " " + l.get(0).getSectionName());
			assertEquals("2010/12/31 同心門診", l.get(1).getRegisterDate2() + " " + l.get(1).getSectionName());
			assertEquals("2026/10/10 教學1診", l.get(2).getRegisterDate2() + " " + l.get(2).getSectionName());
			// A section code of digits only must come back as itself followed by 診.
			assertEquals("46診", l.get(3).getSectionName());
			// getRegisterDate keeps the raw seven-digit ROC date beside the converted one.
			assertEquals("1160105", l.get(0).getRegisterDate());
		}
	}

	static String row(String date, String section) {
		// Session, doctor and flag are fixed, so only the date and the section vary between rows.
		return "<DetailInformation><RegisterDate>" + date + "</RegisterDate><Noon>1</Noon><SectionNo>" + section
				+ "</SectionNo><DoctorNo>D001</DoctorNo><DoctorName>王大明</DoctorName><Memo></Memo>"
				+ "<RegisterAvailableFlag>Y</RegisterAvailableFlag></DetailInformation>";
	}
}
