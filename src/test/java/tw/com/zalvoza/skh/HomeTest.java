/*
 * Checks the home screen: its buttons, the headline ticker that moves on every three seconds of
 * main-looper time, opening a headline as an article, the map and phone notes, and the offline
 * dialog. The helpers reduce screens to strings. article() joins an article's six fields.
 * picture() and colour() reduce a bitmap to its centre pixel in hex, so a picture on screen can be
 * compared with the file the server serves. daysAgo() rebuilds the server's relative dates; the
 * medication tests reuse these helpers.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {
	/** What an article screen shows: title bar, title, date, type, source, content. */
	static String article(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.txtTitle, R.id.txtNewsTitle, R.id.txtPubDate, R.id.txtNewsType, R.id.txtFeedName,
				R.id.txtNewsContent })
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		return sb.toString();
	}

	/** The colour a picture view shows (its centre pixel), "" while it shows the layout's placeholder. */
	static String picture(ImageView v) {
		Drawable d = v.getDrawable();
		Drawable placeholder = v.getContext().getDrawable(android.R.drawable.ic_menu_gallery);
		// A picture counts as shown only when it is a bitmap whose constant state differs from the
		// gallery placeholder's; a shared constant state means the same resource, so the
		// placeholder and any non-bitmap drawable both give "".
		if (!(d instanceof BitmapDrawable) || d.getConstantState() == placeholder.getConstantState()) return "";
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The mask drops the alpha byte, so a centre pixel of 0xff336699 prints as #336699.
		return String.format("#%06x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff);
	}

	/** The colour of the stand-in server's picture of that name. */
	static String colour(String name) throws Exception {
		// Fetches the PNG from the /img/ path under the skh.reg.base system property and reduces
		// it exactly as picture() does, so the two strings match when the app shows that file.
		InputStream in = new URL(System.getProperty("skh.reg.base") + "/img/" + name + ".png").openStream();
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return String.format("#%06x", b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff);
	}

	/** The stand-in server's dates: today less n days. */
	static String daysAgo(int n) {
		// Month and day are zero-padded (yyyy/MM/dd), unlike the yyyy/M/d birthdays stored for
		// saved users.
		return LocalDate.now().minusDays(n).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	@Test
	public void homeScreenShowsItsButtonsAndTurnsTheHeadlines() throws Exception {
		final SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		// currentNewsIndex becomes non-negative once headlines are in; until then the ticker does
		// not show a headline.
		waitUntil(() -> home.currentNewsIndex >= 0);
		TextView ticker = (TextView) home.findViewById(R.id.txtBreakingNews);
		String shown = texts(home.getWindow().getDecorView());
		for (int id : new int[] { R.id.btnOnline, R.id.btnCheck, R.id.btnQuestion, R.id.btnCancer, R.id.btnUserlist,
				R.id.btnMednews, R.id.btnNews, R.id.btnMedinfo, R.id.btnAbout })
			assertTrue(shown.contains(((TextView) home.findViewById(id)).getText()));
		assertEquals("本院門診掛號系統已開放行動報到", ticker.getText().toString());
		// Three seconds of looper time move the ticker to the next headline; another three bring
		// the first back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("春節期間門診時間異動", ticker.getText().toString());

		// a tap opens the headline on screen
		ticker.performClick();
		// The tap opens the headline the ticker shows at that moment, the second one.
		NewsContentView item = Robolectric.buildActivity(NewsContentView.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("快訊|春節期間門診時間異動|" + daysAgo(1) + "|快訊|醫務部|春節期間部分門診休診，請以本院公告為準。", article(item));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("本院門診掛號系統已開放行動報到", ticker.getText().toString());
	}

	@Test
	public void notesSendTheMapIntentAndThePhoneCallOnceAllowed() throws Exception {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.txtNote1).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent is a geo URI with a zoom level and a labelled query point.
		assertEquals("geo:25.000000,121.500000?z=20&q=25.000100,121.500100(示範診所)", map.getDataString());

		// without the phone permission the first tap only asks for it
		home.findViewById(R.id.txtNote2).performClick();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
		// Once the permission is granted through the shadow application, the second tap places the
		// call directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		home.findViewById(R.id.txtNote2).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0200000000", call.getDataString());
	}

	@Test
	public void offlineOnlyTheDialogShowsAndItsButtonCloses() throws Exception {
		// With no active network set before the screen is built, it starts in its offline state.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("必須在有網路連線的地方,才可以使用這個app!", shadowOf(d).getMessage());
		// Offline, neither the news button nor the ticker starts an activity, and five seconds
		// later the ticker still shows its loading text.
		home.findViewById(R.id.btnMednews).performClick();
		home.findViewById(R.id.txtBreakingNews).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("重大消息載入中…", ((TextView) home.findViewById(R.id.txtBreakingNews)).getText().toString());
		// The dialog's positive button finishes the home screen.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
