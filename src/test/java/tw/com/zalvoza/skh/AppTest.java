package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import tw.com.zalvoza.skh.common.SkhWebReference;

/** Base of the app's tests: the stand-in server runs in-process and the app's addresses point at it. */
@RunWith(StandInRunner.class)
public abstract class AppTest {

	/** The framework's clock starts at 1970 in Robolectric; the app runs at the real time, as on a phone. */
	@Before
	public void setTheHostsClock() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Runs the main looper until the condition holds (worker threads and tasks post back to it). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Fails after 15 s with "timed out" rather than hanging when the condition never holds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before every check, so results posted back by worker threads are
			// applied before the condition reads them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Real sleep gives background threads time to progress between looper passes.
			Thread.sleep(20);
		}
	}

	/**
	 * Holds the real address only while offline() is in effect; null means there is nothing to
	 * restore.
	 */
	private static String address;

	/** Points the registration service at a closed port until the test ends, as on a phone with no network. */
	static void offline() {
		address = ReflectionHelpers.getStaticField(SkhWebReference.class, "WS_URL");
		ReflectionHelpers.setStaticField(SkhWebReference.class, "WS_URL", "http://127.0.0.1:1/REG/AppREG.asmx");
	}

	@After
	public void online() {
		// Runs after every test, so a test that went offline cannot leave the closed port to the
		// next one.
		if (address != null) ReflectionHelpers.setStaticField(SkhWebReference.class, "WS_URL", address);
		address = null;
	}

	/** Builds the activity that the given one started last, with that intent, as the app starts it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a second call sees the next start, or
		// null.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Every text the view tree shows, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden views and everything under them are skipped, so only what a user sees is listed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
