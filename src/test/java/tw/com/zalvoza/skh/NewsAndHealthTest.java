/*
 * Drives the news and health-education screens from the home screen's buttons and reads each list
 * back as one text snapshot. rows() flattens every adapter row into its texts and its picture
 * colour. waitForRows polls until that snapshot matches and falls back to assertEquals, so a
 * timeout shows both the expected and the actual rows. open() taps a row and builds whichever
 * activity the tap started, from the intent the source activity's shadow recorded, so each test
 * can move from screen to screen. Lists and pictures fill in asynchronously, so every check on
 * them polls first.
 */
package tw.com.zalvoza.skh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvoza.skh.HomeTest.article;
import static tw.com.zalvoza.skh.HomeTest.colour;
import static tw.com.zalvoza.skh.HomeTest.daysAgo;
import static tw.com.zalvoza.skh.HomeTest.picture;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.zalvoza.skh.common.SkhWebReference;

/** Jobs 2 (news) and 3 (health education), from the home screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the article's picture goes through ImageDecoder, which only the native mode has
public class NewsAndHealthTest extends AppTest {

	/** Each row as its texts and its picture's colour, joined by "|"; rows end with "\n". */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty
		// snapshot, which just fails to match until the data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built anew with a null convertView, so the snapshot covers every item,
			// whether or not it is on screen.
			View row = list.getAdapter().getView(i, null, list);
			ImageView pic = (ImageView) row.findViewById(R.id.NewsImage);
			// Line breaks inside a row become '|' so each row stays on one line; a row without a
			// NewsImage view adds nothing for a picture.
			sb.append(texts(row).replace('\n', '|')).append(pic == null ? "" : picture(pic)).append('\n');
		}
		return sb.toString();
	}

	static void waitForRows(final ListView list, final String expected) throws Exception {
		try {
			waitUntil(() -> rows(list).equals(expected));
		} catch (AssertionError e) {
			// Reached only when waitUntil gives up; repeating the comparison with assertEquals
			// makes the failure print the expected and actual rows.
			assertEquals(expected, rows(list));
		}
	}

	/** Taps a row and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> cls) {
		// The row view is rebuilt for the click, and its position doubles as its id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The intent comes from the source activity's shadow, so this only works when the tap
		// started exactly the screen being built.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static void waitForPicture(final ImageView img, final String colour) throws Exception {
		// Unlike waitForRows, there is no second assert here, so a timeout reports only
		// waitUntil's own failure.
		waitUntil(() -> picture(img).equals(colour));
	}

	@Test
	public void newsOpensOnceWithTwoTabsOfPicturedRowsAndARowOpensTheArticle() throws Exception {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnMednews).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// A second, empty poll shows the news button starts exactly one activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, started).setup().get();
		ListView list = (ListView) news.findViewById(R.id.DeptListView);
		waitForRows(list, "本院引進新一代心導管設備|" + daysAgo(2) + "|心臟內科|" + colour("news_2_0") + "\n骨鬆治療新選擇|"
				+ daysAgo(6) + "|骨科|" + colour("news_2_1") + "\n");

		// the other tab; its second item has no picture
		news.findViewById(R.id.BtnHealthNews).performClick();
		waitForRows(list, "秋冬流感疫苗開打|" + daysAgo(3) + "|家庭醫學科|" + colour("news_1_0") + "\n護眼三招|" + daysAgo(9)
				+ "|眼科|\n");
		// Row 0 is taken from the tab just switched to, so the article opened is the health item,
		// not the first tab's.
		NewsContentView item = open(news, list, 0, NewsContentView.class);
		assertEquals("健康資訊|秋冬流感疫苗開打|" + daysAgo(3) + "|健康資訊|家庭醫學科|六十五歲以上長者及幼兒可免費接種流感疫苗。",
				article(item));
		waitForPicture((ImageView) item.findViewById(R.id.imgNews), colour("news_1_0"));

		// a tab whose file is not there (its download still running, or offline) shows no rows
		new File(SkhWebReference.getFILE_PATH() + "/GetNews2.xml").delete();
		// The file is deleted before the tab switch, and the count is checked without waiting, so
		// the tab must read its file when it is chosen.
		news.findViewById(R.id.BtnHospNews).performClick();
		assertEquals(0, list.getCount());
	}

	@Test
	public void theOldNewsScreenShowsTheMedicalNewsAndNoRowsForATabWithoutItsFile() throws Exception {
		// The screen is built directly, with no starting intent.
		CopyOfNewsActivity news = Robolectric.buildActivity(CopyOfNewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.DeptListView);
		waitForRows(list, "本院引進新一代心導管設備|" + daysAgo(2) + "|心臟內科|" + colour("news_2_0") + "\n骨鬆治療新選擇|"
				+ daysAgo(6) + "|骨科|" + colour("news_2_1") + "\n");
		news.findViewById(R.id.BtnHealthNews).performClick(); // this screen fetches no health news
		assertEquals(0, list.getCount());
	}

	static HealthEducationTypeActivity healthEducationTypes() throws Exception {
		SkhRegisterActivity home = Robolectric.buildActivity(SkhRegisterActivity.class).setup().get();
		home.findViewById(R.id.btnNews).performClick();
		HealthEducationTypeActivity types = Robolectric
				.buildActivity(HealthEducationTypeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The three type rows have no NewsImage, so no colour is appended to them.
		waitForRows((ListView) types.findViewById(R.id.DeptListView), "心臟血管|\n腸胃消化|\n衛教影片|\n");
		return types;
	}

	@Test
	public void healthEducationRowsShowTheirOwnPicturesAndOpenTheArticleOrTheVideo() throws Exception {
		HealthEducationTypeActivity types = healthEducationTypes();
		ListView typeList = (ListView) types.findViewById(R.id.DeptListView);
		// Row 0's category name becomes the list screen's title.
		HealthEducationListActivity he = open(types, typeList, 0, HealthEducationListActivity.class);
		assertEquals("心臟血管", ((TextView) he.findViewById(R.id.DeptListViewTitle)).getText().toString());
		ListView list = (ListView) he.findViewById(R.id.DeptListView);
		// the second row's picture address carries a query string (seed)
		waitForRows(list, "高血壓的居家照護|" + daysAgo(4) + "|" + colour("he_01_0") + "\n認識心肌梗塞|" + daysAgo(12) + "|"
				+ colour("he_01_1") + "\n");
		NewsContentView item = open(he, list, 1, NewsContentView.class);
		// The department field is empty here, which gives "||"; the article body keeps its
		// full-width indents and a blank line after each point.
		assertEquals("心臟血管|認識心肌梗塞|" + daysAgo(12) + "|心臟血管||　　1. 胸悶胸痛持續超過十五分鐘應立即就醫。\n\n　　2. 戒菸可降低風險。\n\n",
				article(item));
		waitForPicture((ImageView) item.findViewById(R.id.imgNews), colour("he_01_1"));

		// The same types screen is tapped again, on row 2, which opens a list of videos whose rows
		// carry no pictures.
		HealthEducationListActivity videos = open(types, typeList, 2, HealthEducationListActivity.class);
		list = (ListView) videos.findViewById(R.id.DeptListView);
		waitForRows(list, "洗手五步驟|" + daysAgo(2) + "|\n正確刷牙方法|" + daysAgo(6) + "|\n");
		// A null view is passed because the video list's click only needs the position.
		list.performItemClick(null, 0, 0);
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:seA1wbXUQTs", video.getDataString());
	}

	@Test
	public void videoLinksOfBothFormsGiveTheYoutubeIdAndAMissingAppIsSaid() throws Exception {
		HealthEducationTypeActivity types = healthEducationTypes();
		HealthEducationListActivity videos = open(types, (ListView) types.findViewById(R.id.DeptListView), 2,
				HealthEducationListActivity.class);
		final ListView list = (ListView) videos.findViewById(R.id.DeptListView);
		// Only the row count is awaited here, since this test checks the links, not the row texts.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		// Row 1's link is in the other form, yet the started intent still carries only the id
		// after "vnd.youtube:".
		assertEquals("vnd.youtube:abcDEF12345", shadowOf(videos).getNextStartedActivity().getDataString());
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// resolves the intent, as on a device without the app; the screen must then show its
		// dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(null, 0, 0);
		assertEquals("必須安裝youtube app!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
