/*
 * Unit tests for StringOperations and GooleLineChartHelper. They check the null results for
 * missing markers, single HTML escaping, the error for an absent JSON array, the reading of JSON
 * dates, and how getUrl builds its axis, data and label parameters.
 */
package tw.com.MireZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import tw.com.zalvoza.skh.StandInRunner;

/** The library's string and chart helpers that no screen calls yet. */
@RunWith(StandInRunner.class)
public class MireZoHelpersTest {

	/**
	 * Builds a chart with one line holding the given values, which is all the setup getUrl needs
	 * in these tests.
	 */
	static GooleLineChartHelper chart(Integer... values) {
		GooleLineChartHelper c = new GooleLineChartHelper();
		c.LinesData.add(new java.util.ArrayList<Integer>(Arrays.asList(values)));
		return c;
	}

	@Test
	public void markersThatAreMissingGiveNull() {
		assertNull(StringOperations.retrieveStringBetween("abc</b>", "<b>", "</b>"));
		assertNull(StringOperations.removeStringBetween("keep <b>drop", "<b>", "</b>"));
	}

	@Test
	public void htmlIsEncodedOnce() {
		assertEquals("a &lt; b &amp; &quot;c&quot;", StringOperations.endcodeHtml("a < b & \"c\""));
	}

	@Test
	public void aJsonArrayThatIsAbsentIsNotAnother() {
		// The expected failure is NoSuchFieldError, an Error rather than an exception.
		assertThrows(NoSuchFieldError.class, () -> StringOperations.getJsonArray("{\"a\":[1,2]}", "b"));
	}

	@Test
	public void aJsonDateWithANegativeOffsetIsRead() {
		// The millisecond count is expected unchanged, so the -0500 offset does not shift the
		// instant.
		assertEquals(1700000000000L, StringOperations.parseJsonDate("/Date(1700000000000-0500)/").getTimeInMillis());
	}

	@Test
	public void aHiddenAxisIsNotRequested() {
		GooleLineChartHelper noY = chart(20, 120);
		noY.showYAxisUnit = false;
		assertTrue(noY.getUrl().contains("&chxt=x&") && !noY.getUrl().contains("chxr"));
		GooleLineChartHelper noX = chart(20, 120);
		noX.showXAxisUnit = false;
		noX.xAxisUnitNamesArray = new String[] { "1", "2" };
		// With values 20 and 120, the y range sent is 10 to 130, here 10 beyond each end. With the
		// x axis hidden, chxt lists only y and no x labels are sent, even though names are set.
		assertTrue(noX.getUrl().contains("&chxr=0,10,130&chxt=y&"));
		assertFalse(noX.getUrl().contains("chxl"));
	}

	@Test
	public void equalValuesAreDrawnMidway() {
		// Two equal values leave no span to scale over, so each is expected at 50.0, midway on the
		// scale the data is sent on.
		assertTrue(chart(5, 5).getUrl().contains("&chd=t:50.0,50.0&"));
	}

	@Test
	public void titleLabelsAndLineNamesAreSentAsTheyRead() {
		GooleLineChartHelper c = chart(20, 120);
		c.title = "血壓 A&B";
		c.xAxisUnitNamesArray = new String[] { "一月", "二月 & 三月" };
		c.nameArrayOfLines = new String[] { "收縮壓", "舒張壓" };
		// getQueryParameter decodes the query, so these checks pass only if the Chinese text,
		// spaces and ampersands are encoded so that they come back unchanged.
		Uri url = Uri.parse(c.getUrl());
		assertEquals("血壓 A&B", url.getQueryParameter("chtt"));
		assertEquals("0:|一月|二月 & 三月", url.getQueryParameter("chxl"));
		assertEquals("收縮壓|舒張壓", url.getQueryParameter("chdl"));
	}
}
