package tw.com.zalvoza.skh;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches the launcher activity in Robolectric against the stand-in server and
 * prints what the home screen shows. Not one of the tests: run it with -Dtest=StartApp.
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		final SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		// Printing waits until currentNewsIndex is 0 or more, not just until setup returns.
		waitUntil(() -> home.currentNewsIndex >= 0);
		System.out.println("Home screen (stand-in server at " + System.getProperty("skh.reg.base") + "):");
		System.out.print(texts(home.getWindow().getDecorView()));
	}
}
