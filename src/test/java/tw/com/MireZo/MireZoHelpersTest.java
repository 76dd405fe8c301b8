package tw.com.MireZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;

import tw.com.zalvoza.skh.StandInRunner;

/** The library's string and chart helpers that no screen calls yet. */
@RunWith(StandInRunner.class)
public class MireZoHelpersTest {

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
		assertThrows(NoSuchFieldError.class, () -> StringOperations.getJsonArray("{\"a\":[1,2]}", "b"));
	}

	@Test
	public void aJsonDateWithANegativeOffsetIsRead() {
		assertEquals(1700000000000L, StringOperations.parseJsonDate("/Date(1700000000000-0500)/").getTimeInMillis());
	}
}
