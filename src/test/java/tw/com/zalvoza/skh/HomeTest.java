package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
	@Test
	public void homeScreenShowsItsButtonsAndTurnsTheHeadlines() throws Exception {
		final SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		waitUntil(() -> home.currentNewsIndex >= 0);
		TextView ticker = (TextView) home.findViewById(R.id.txtBreakingNews);
		String shown = texts(home.getWindow().getDecorView());
		for (int id : new int[] { R.id.btnOnline, R.id.btnCheck, R.id.btnQuestion, R.id.btnCancer, R.id.btnUserlist,
				R.id.btnMednews, R.id.btnNews, R.id.btnMedinfo, R.id.btnAbout })
			assertTrue(shown.contains(((TextView) home.findViewById(id)).getText()));
		assertEquals("本院門診掛號系統已開放行動報到", ticker.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("春節期間門診時間異動", ticker.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("本院門診掛號系統已開放行動報到", ticker.getText().toString());
	}
}
