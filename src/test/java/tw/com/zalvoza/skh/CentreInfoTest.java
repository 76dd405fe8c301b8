/*
 * Tests the health-check centre's three screens, reached from the home screen through the centre's
 * hub: the introduction's HTML with enlargeable thumbnails, the announcements pager with one tab
 * per note, and the packages pager whose rows open a detail screen. Helpers follow the user's path
 * from home to hub to screen. They read pager pages through the fragment tags the pager assigns,
 * and tab looks through the tabs' state drawables. Server addresses come from system properties.
 * Offline subclasses swap each screen's web-service field for one that returns null or empty
 * results before the screen loads.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;
import com.zalvoza.SKHAdvancedExamination.AnnouncementActivity;
import com.zalvoza.SKHAdvancedExamination.CenterIntroductionMainActivity;
import com.zalvoza.SKHAdvancedExamination.ProvidedServiceActivity;
import com.zalvoza.SKHAdvancedExamination.ServicePackageDetailActivity;

import java.net.URL;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, jobs 1-3: the centre's introduction, announcements and packages, reached from the home screen's hub. */
public class CentreInfoTest extends AppTest {

	/** Home -> btnCheck -> the centre's hub -> one of its buttons: the intent the user's tap starts. */
	static Intent fromHub(int button) {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnCheck).performClick();
		// The home screen starts the hub for a result, so the intent is taken from the for-result
		// record and the hub is built from it.
		Intent toHub = shadowOf(home).getNextStartedActivityForResult().intent;
		SKHAdvencedMainActivity hub = Robolectric.buildActivity(SKHAdvencedMainActivity.class, toHub).setup().get();
		hub.findViewById(button).performClick();
		return shadowOf(hub).getNextStartedActivity();
	}

	static String shownHtml(WebView w) {
		// Null until the WebView has been given data. The loaded data is URL-decoded so assertions
		// compare plain HTML.
		return shadowOf(w).getLastLoadData() == null ? null : Uri.decode(shadowOf(w).getLastLoadData().data);
	}

	/** The view of the pager's page i, once the pager has made it. */
	static View page(FragmentActivity a, ViewPager pager, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
		// position. A page not yet made has no fragment and yields null, which waitUntil polls on.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
		return f == null ? null : f.getView();
	}

	static ViewGroup tabs(FragmentActivity a) {
		// The indicator's first child is the row that holds one view per tab.
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
	}

	/** Which of its background's pictures tab i shows in its current state. */
	static int look(ViewGroup tabs, int i) {
		View tab = tabs.getChildAt(i);
		// The index of the state drawable that matches the tab's current drawable state, so
		// selected and unselected tabs give different indices.
		return ((StateListDrawable) tab.getBackground()).findStateDrawableIndex(tab.getDrawableState());
	}

	/**
	 * Picture URLs are expected under the base address read from the skh.adhc.base property, so
	 * the assertions follow whichever server the tests run against.
	 */
	static final String PICTURES = System.getProperty("skh.adhc.base") + "/dept/adhc/images/";

	@Test
	public void introductionShowsItsHtmlWithThePicturesOnTheServerAndEnlargesEachThumbnail() throws Exception {
		Intent intent = fromHub(R.id.btnCenterIntro);
		assertEquals(CenterIntroductionMainActivity.class.getName(), intent.getComponent().getClassName());
		CenterIntroductionMainActivity a = Robolectric.buildActivity(CenterIntroductionMainActivity.class, intent).setup().get();
		final WebView web = (WebView) a.findViewById(R.id.center_intro_webview);
		waitUntil(() -> shownHtml(web) != null);
		String html = shownHtml(web);
		assertTrue(html, html.contains("<html><body><h2>健康檢查中心</h2><p>本中心提供一般與高階健康檢查，一站式服務。</p><img src=\""
				+ PICTURES + "center_1.png\"><p>地址：台北市士林區健康路一號五樓</p> </body></html>"));
		// Opens a real connection to check that the referenced picture is served as PNG, not
		// merely named in the HTML.
		assertEquals("image/png", new URL(PICTURES + "center_1.png").openConnection().getContentType());

		View full = a.findViewById(R.id.imageViewFull);
		ImageView picture = (ImageView) a.findViewById(R.id.imageView5);
		assertEquals(View.GONE, full.getVisibility());
		// Each pair holds a thumbnail view and the drawable it should put into the full-size
		// image.
		int[][] thumbnails = { { R.id.imageView2, R.drawable.ct_1 }, { R.id.imageView3, R.drawable.about_1 }, { R.id.imageView4, R.drawable.ct2 } };
		for (int[] t : thumbnails) {
			a.findViewById(t[0]).performClick();
			assertEquals(View.VISIBLE, full.getVisibility());
			assertEquals(t[1], shadowOf(picture.getDrawable()).getCreatedFromResId());
			// Tapping the enlarged picture hides it again, so each thumbnail starts from the
			// hidden state.
			full.performClick();
			assertEquals(View.GONE, full.getVisibility());
		}
	}

	@Test
	public void announcementsShowATabPerNoteEachWithItsPageEscapedHtmlIncluded() throws Exception {
		final AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class, fromHub(R.id.btnAnnouncement)).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Waiting for page 1 means the second note's fragment has been made, so both tabs are
		// present.
		waitUntil(() -> page(a, pager, 1) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.indicator).getVisibility());
		assertEquals("健檢中心服務時間調整\n健檢前注意事項\n", texts(tabs(a)));
		// the library's tab style: titles centred, the selected tab's look moves with the selection
		assertEquals(Gravity.CENTER, ((TextView) tabs(a).getChildAt(0)).getGravity());
		// Tab 0 starts selected, so its state index differs from tab 1's.
		int first = look(tabs(a), 0), second = look(tabs(a), 1);
		assertNotEquals(first, second);
		assertTrue(shownHtml((WebView) page(a, pager, 0).findViewById(R.id.webView_announcement))
				.contains("<body><p>自下月起週六上午照常服務，週日休診。</p><img src=\"" + PICTURES + "note_1.png\"> </body>"));
		tabs(a).getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// After tab 1 is tapped, the two looks swap.
		assertEquals(first, look(tabs(a), 1));
		assertEquals(second, look(tabs(a), 0));
		// The second note comes entity-escaped; the page shows it as HTML.
		assertTrue(shownHtml((WebView) page(a, pager, 1).findViewById(R.id.webView_announcement))
				.contains("<body><p>檢查前一日晚上十點後請禁食。</p><img src=\"" + PICTURES + "note_2.png\"> </body>"));
	}

	static ListView rows(FragmentActivity a, ViewPager pager, int tab) {
		View v = page(a, pager, tab);
		return v == null ? null : (ListView) v.findViewById(R.id.listView1);
	}

	static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	/** Taps row i and builds the detail screen the tap starts. */
	static String detail(ProvidedServiceActivity a, ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The detail screen is built from the started intent, so it shows exactly the extras the
		// row passed.
		ServicePackageDetailActivity d = Robolectric.buildActivity(ServicePackageDetailActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		return texts(d.getWindow().getDecorView());
	}

	@Test
	public void packagesShowATabPerGroupAndARowOpensItsDetailWithThePriceOrEachSexsPrice() throws Exception {
		final ProvidedServiceActivity a = Robolectric.buildActivity(ProvidedServiceActivity.class, fromHub(R.id.btnProvidedService)).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		waitUntil(() -> rows(a, pager, 0) != null);
		assertEquals("一般健檢\n高階健檢\n", texts(tabs(a)));
		ListView general = rows(a, pager, 0);
		assertEquals(2, general.getAdapter().getCount());
		assertEquals("基本健康檢查\n血液、尿液與胸部X光\n", row(general, 0));
		assertEquals("上班族健康檢查\n勞工體檢加強版\n", row(general, 1));
		assertEquals("基本健康檢查\n基本健康檢查\n費用\nNT 3500元\n套餐特色\n1.抽血檢驗二十項。2.胸部X光。\n適用對象\n二十歲以上成人\n我要預約\n",
				detail(a, general, 0));
		// The second package has separate prices by sex, shown as two lines.
		assertTrue(detail(a, general, 1).contains("費用\n男 NT 6800元\n女 NT 7200元\n套餐特色\n1.抽血檢驗三十項。2.心電圖。3.腹部超音波。\n適用對象\n上班族\n"));

		tabs(a).getChildAt(1).performClick();
		// The advanced tab's page can be made only after the tab is selected, hence the wait.
		waitUntil(() -> rows(a, pager, 1) != null);
		ListView advanced = rows(a, pager, 1);
		assertEquals(2, advanced.getAdapter().getCount());
		assertEquals("全身精密健檢\n一日全身精密檢查\n", row(advanced, 0));
		assertEquals("心血管專案\n心臟血管深度檢查\n", row(advanced, 1));
	}

	@Test
	public void packagesOpenedAgainWhileTheFirstLoadRunsAndThenRotatedShowEachGroupOnceWithItsRows() throws Exception {
		Intent intent = fromHub(R.id.btnProvidedService);
		// This instance is only created, never started or resumed, so its load is still running
		// when the second instance is set up.
		Robolectric.buildActivity(ProvidedServiceActivity.class, intent).create(); // left before its load ends
		ActivityController<ProvidedServiceActivity> c = Robolectric.buildActivity(ProvidedServiceActivity.class, intent).setup();
		for (int turn = 0; turn < 2; turn++) {
			// recreate destroys and rebuilds the activity, and the pager's fragments are restored
			// rather than made fresh.
			if (turn == 1) c.recreate(); // the pages are made again by the framework
			final ProvidedServiceActivity a = c.get();
			final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
			// Waits until the pager is shown and its first page holds rows, on both the first pass
			// and after recreation.
			waitUntil(() -> pager.getVisibility() == View.VISIBLE && rows(a, pager, 0) != null);
			assertEquals("一般健檢\n高階健檢\n", texts(tabs(a)));
			assertEquals("基本健康檢查\n血液、尿液與胸部X光\n", row(rows(a, pager, 0), 0));
		}
	}

	@Test
	public void theCentresOtherTransportsPostToTheAddressTheyAreGivenAsItsServiceReadsThem() throws Exception {
		// The JSON project service, built from the same base property as the picture URLs.
		String projects = System.getProperty("skh.adhc.base") + "/AdvancedHC/Admin/service.asmx/getProject";
		// Three transports are called directly against the server: a JSON object post, a raw
		// string post and a SOAP call.
		assertTrue(AdvancedExaminationWS.getJSONfromURL(projects, new JSONObject().put("GroupId", "2")).contains("\"SNO\":\"202\""));
		assertTrue(AdvancedExaminationWS.requestWebServiceS(projects, "{\"GroupId\":\"2\"}").contains("\"SNO\":\"202\""));
		String about = AdvancedExaminationWS.WebService(System.getProperty("skh.reg.base") + "/REG/AppREG.asmx", "AboutSKH",
				new SoapObject("http://tempuri.org/", "AboutSKH"));
		assertTrue(about, about.contains("醫院簡介"));
	}

	/** What AdvancedExaminationWS's transports give when the server cannot be reached. */
	static final AdvancedExaminationWS NO_CONNECTION = new AdvancedExaminationWS() {
		public JSONObject getGetCenterIntorduction() {
			return null;
		}

		public String getGetNotePk() {
			return "";
		}

		public String getGetGroup() {
			return "";
		}
	};

	/**
	 * Public and static so Robolectric can instantiate it. The instance initializer runs during
	 * construction, before onCreate, so the screen's load already uses NO_CONNECTION.
	 */
	public static class IntroOffline extends CenterIntroductionMainActivity {
		{
			ReflectionHelpers.setField(this, "advancedExaminationWS", NO_CONNECTION);
		}
	}

	/**
	 * Same swap for the announcements screen.
	 */
	public static class AnnouncementsOffline extends AnnouncementActivity {
		{
			ReflectionHelpers.setField(this, "advancedExaminationWS", NO_CONNECTION);
		}
	}

	/**
	 * Same swap for the packages screen.
	 */
	public static class PackagesOffline extends ProvidedServiceActivity {
		{
			ReflectionHelpers.setField(this, "advancedExaminationWS", NO_CONNECTION);
		}
	}

	@Test
	public void withNoConnectionEachScreenSaysSoAndTheListsClose() throws Exception {
		Robolectric.buildActivity(IntroOffline.class, fromHub(R.id.btnCenterIntro)).setup();
		// The introduction reports the failure in a dialog rather than finishing.
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "網路連線失敗".equals(String.valueOf(shadowOf(d).getMessage()));
		});

		final AnnouncementActivity notes = Robolectric.buildActivity(AnnouncementsOffline.class, fromHub(R.id.btnAnnouncement)).setup().get();
		// The announcements screen finishes itself and shows a toast.
		waitUntil(notes::isFinishing);
		assertEquals("網路連線出現問題...請檢查網絡是否連接", ShadowToast.getTextOfLatestToast());

		// Clearing toasts keeps the packages check from passing on the announcements' toast.
		ShadowToast.reset();
		final ProvidedServiceActivity packages = Robolectric.buildActivity(PackagesOffline.class, fromHub(R.id.btnProvidedService)).setup().get();
		waitUntil(packages::isFinishing);
		assertEquals("網路連線出現問題...請檢查網絡是否連接", ShadowToast.getTextOfLatestToast());
	}
}
