/*
 * Covers the push setting screen reached from the medication screen, incoming push broadcasts
 * turned into notifications, and the about screen's web pages. setPush picks a radio button,
 * confirms, waits for the result dialog and closes it, which leaves the setting screen finishing.
 * pushOn reads the saved choice back from shared preferences, so the setting tests check both the
 * server's answer and what was stored on the device. The push test sends broadcasts to the
 * application and then runs each service intent they start by hand. The about test reads the HTML
 * given to the WebView and passes its links to the WebViewClient to see which intents they start.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.MedicationTest.medication;
import static tw.com.zalvoza.skh.MedicationTest.query;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5 (push setting), 6 (push message) and 7 (about). */
public class PushAndAboutTest extends AppTest {

	/** Chooses on or off, presses OK and answers with the result dialog's title and message. */
	static String setPush(NotificationSetting s, boolean on) throws Exception {
		((RadioGroup) s.findViewById(R.id.radioGroupUseGCM)).check(on ? R.id.btnActivate : R.id.btnDeactivate);
		s.findViewById(R.id.btnOk).performClick();
		// The wait needs a showing dialog with a non-empty title, so a dialog with no title does
		// not count as the result.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button, after which the screen must be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		return shown;
	}

	static boolean pushOn() {
		// Returns false when the key was never written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("skh_shared_prefs", Context.MODE_PRIVATE)
				.getBoolean("bool_gcm_activate", false);
	}

	@Test
	public void pushSettingIsKeptAndSentWithTheChartNumberAndTheServersMessageShows() throws Exception {
		MedicationActivity m = medication();
		query(m, "A123456789", 65, 3, 15);
		m.findViewById(R.id.btnRefillingCard).performClick();
		Intent setting = shadowOf(m).getNextStartedActivity();
		// The chart number from the query is passed on to the setting screen.
		assertEquals("A123456789", setting.getStringExtra("ChartNo"));
		NotificationSetting s = Robolectric.buildActivity(NotificationSetting.class, setting).setup().get();
		// With nothing saved yet, the screen starts at off.
		assertEquals(R.id.btnDeactivate, ((RadioGroup) s.findViewById(R.id.radioGroupUseGCM)).getCheckedRadioButtonId());
		assertTrue(setPush(s, true).matches("設定成功: 已開啟推播通知（設定編號 \\d+）"));
		assertTrue(pushOn());

		// A fresh screen from the same intent reads the saved choice, so it now opens at on.
		s = Robolectric.buildActivity(NotificationSetting.class, setting).setup().get();
		assertEquals(R.id.btnActivate, ((RadioGroup) s.findViewById(R.id.radioGroupUseGCM)).getCheckedRadioButtonId());
		assertTrue(setPush(s, false).matches("設定成功: 已關閉推播通知（設定編號 \\d+）"));
		assertTrue(!pushOn());
	}

	@Test
	public void pushSettingBeforeAnyQueryShowsTheServersError() throws Exception {
		MedicationActivity m = medication();
		// The dialog is dismissed without running a query, so no patient is known.
		m.dialog.cancel();
		m.findViewById(R.id.btnRefillingCard).performClick();
		NotificationSetting s = Robolectric.buildActivity(NotificationSetting.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		assertEquals("錯誤: 查無病患資料", setPush(s, true));
		// The choice is saved on the device even though the server answered with an error.
		assertTrue(pushOn());
	}

	@Test
	public void pushMessagesReachTheServiceAndPostTheNotificationThatOpensHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The null entry sends a push without a message extra.
		String[] messages = { "您的慢性處方箋已可領藥", "明日門診異動，請留意", null };
		for (String msg : messages) {
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
			if (msg != null) push.putExtra("message", msg);
			app.sendBroadcast(push);
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
			// Builds the service and runs its handler synchronously on the started intent, so the
			// notification exists once this returns.
			Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		}
		// one notification, the latest message's; the push without a message posted none
		assertEquals(1, shadowOf(nm).size());
		// Two messages leave a single notification, and it shows the later text.
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("醫院通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("明日門診異動，請留意", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the home screen.
		assertEquals(SkhRegisterActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aboutShowsThePageAndTheInformationTabWhoseLinksSendTheirIntents() throws Exception {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnAbout).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.imgSKHLogo).performClick();
		// The logo starts the about screen as well; this second intent is the one built.
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final WebView web = (WebView) a.findViewById(R.id.WebView01);
		// The page reaches the WebView through loadDataWithBaseURL, which is why shown() reads
		// that call's data.
		waitUntil(() -> shown(web).contains("本院創立於民國六十五年"));
		assertTrue(shown(web).contains("<link rel=\"stylesheet\" href=\"file:///android_asset/about_style.css\""));
		assertTrue(shown(web).contains("<img src=\"file:///android_asset/host_build.png\""));
		// Opening the assets proves the files the page refers to exist; open throws IOException
		// when one is missing.
		a.getAssets().open("about_style.css").close();
		a.getAssets().open("host_build.png").close();

		a.findViewById(R.id.BtnOtherDoc).performClick();
		waitUntil(() -> shown(web).contains("捷運芝山站步行五分鐘"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		StringBuilder sent = new StringBuilder();
		// Matches only href values that contain a colon, i.e. links with a scheme.
		Matcher link = Pattern.compile("href=\"([^\"]+:[^\"]+)\"").matcher(shown(web));
		while (link.find()) {
			boolean handled = client.shouldOverrideUrlLoading(web, link.group(1));
			Intent i = shadowOf(a).getNextStartedActivity();
			// "-" stands for a link that started no activity.
			sent.append(handled).append(' ').append(i == null ? "-" : i.getAction() + " " + i.getDataString()).append('\n');
		}
		// tel, mailto and the map link each start their own intent and are consumed; the last link
		// returns false, leaving the WebView to load it itself.
		assertEquals("true android.intent.action.CALL tel:0200000000\n"
				+ "true android.intent.action.SENDTO mailto:service@hospital.example\n"
				+ "true android.intent.action.VIEW https://maps.google.com/?q=25.000100,121.500100\n"
				+ "false -\n", sent.toString());

		a.findViewById(R.id.BtnDocSch).performClick();
		// No wait here: going back to the first tab shows its content at once.
		assertTrue(shown(web).contains("本院創立於民國六十五年"));
	}

	static String shown(WebView w) {
		// Empty when nothing has been loaded through loadDataWithBaseURL yet.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}
}
