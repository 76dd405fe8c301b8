/*
 * Shows one news item whose fields arrive as intent extras from the news list. The text fields are
 * set directly. DownloadNewsImgFromUrlAsyncTask fetches the picture in the background and saves it
 * as NEWS_tempImg.png under the shared path, then onPostExecute loads that file into the ImageView
 * at full screen width.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import tw.com.zalvoza.skh.common.SkhWebReference;

public class NewsContentView extends Activity {
	private CharSequence m_NewsCDTime;
	private CharSequence m_NewsType;
	private CharSequence m_NewsTitle;
	private CharSequence m_NewsContent;
	/**
	 * Cast from the CharSequence extra and passed to the download task as its only URL.
	 */
	private String m_NewsImgUrl;
	private CharSequence m_NewsSource;
	ImageView imgNews;

	WebView myWebView;
	String sHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 無標題
		setContentView(R.layout.newscontent_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_NewsCDTime = extras.getCharSequence("NewsCDTime");
			m_NewsType = extras.getCharSequence("NewsType");
			m_NewsTitle = extras.getCharSequence("NewsTitle");
			m_NewsContent = extras.getCharSequence("NewsContent");
			m_NewsImgUrl = (String) extras.getCharSequence("NewsImgUrl");
			m_NewsSource = extras.getCharSequence("NewsSource");
		}

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The header shows the news type, the same text as txtNewsType below.
		txtTitle.setText(m_NewsType);

			// ======= 根據URL載入圖片 元件 =======
			imgNews = (ImageView) findViewById(R.id.imgNews);
				// Started before the text fields are filled; the picture appears later, when
				// onPostExecute runs on the main thread.
				DownloadNewsImgFromUrlAsyncTask asyncTask = new DownloadNewsImgFromUrlAsyncTask();
				asyncTask.execute(m_NewsImgUrl);

		// ======= 發布時間 =======
		TextView txtPubDate = (TextView) findViewById(R.id.txtPubDate);
		txtPubDate.setText(m_NewsCDTime);

		// ======= 訊息類別 =======
		TextView txtNewsType = (TextView) findViewById(R.id.txtNewsType);
		txtNewsType.setText(m_NewsType);

		// ======= 訊息標題 =======
		TextView txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
		txtNewsTitle.setText(m_NewsTitle);

		// ======= 訊息來源 =======
		TextView txtFeedName = (TextView) findViewById(R.id.txtFeedName);
		txtFeedName.setText(m_NewsSource);

		// ======= 訊息內容 =======
		TextView txtNewsContent = (TextView) findViewById(R.id.txtNewsContent);
		txtNewsContent.setText(m_NewsContent);
	}

	// 下載新聞圖片並存成檔案
	class DownloadNewsImgFromUrlAsyncTask extends
			AsyncTask<String, Void, String> {
		int oriWidth;
		int oriHeight;

		protected String doInBackground(String... params) {
			// Every news item uses this one file name, so each download replaces the previous
			// picture.
			String filename = SkhWebReference.FILE_PATH + "/NEWS_tempImg"
					+ ".png";
			// Loops over every URL given, though onCreate passes only one; with several, each
			// overwrites the same file and the last one wins.
			for (String url : params) {
				try {
					// 避免網址有中文id無法載入的動作
					String encodedurl = URLEncoder.encode(url, "UTF-8");
					encodedurl = encodedurl.replace("%3A", ":");
					encodedurl = encodedurl.replace("%2F", "/");
					encodedurl = encodedurl.replace("%3F", "?");
					encodedurl = encodedurl.replace("%3D", "=");
					encodedurl = encodedurl.replace("%26", "&");
					URL u = new URL(encodedurl);
					HttpURLConnection c = (HttpURLConnection) u
							.openConnection();
					c.setRequestMethod("GET");
					c.setDoInput(true);
					c.setRequestProperty("Content-Type", "image/jpeg");

					InputStream in = c.getInputStream();
					final BitmapFactory.Options o = new BitmapFactory.Options();
					// Decoded at full size with no sample size, so outWidth and outHeight are the
					// picture's own dimensions.
					o.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeStream(in, null, o);
					oriWidth = o.outWidth;
					oriHeight = o.outHeight;
					in.close();
					// 將圖片存成檔案
					FileOutputStream f = new FileOutputStream(filename);
					bm.compress(Bitmap.CompressFormat.PNG, 80, f);

					// Close the file
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Returned even when the download failed; oriWidth and oriHeight then keep their 0
			// default if the decode was never reached.
			return filename;
		}

		// setting view
		protected void onPostExecute(String fullFilePath) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			int height = oriHeight;
			Uri imageFileUri = Uri.fromFile(new File(fullFilePath));
			imgNews.setImageURI(imageFileUri);
			imgNews.buildDrawingCache();
			imgNews.getDrawingCache();
			// 變更顯示的高度
			height = (int) (oriHeight * width * 0.9 / oriWidth);
			// Full screen width, with a height that keeps the aspect ratio cut to 90%. Example: a
			// 1080-pixel screen and a 600x400 picture give 400*1080*0.9/600 = 648. When both sizes
			// are still 0, 0.0/0 is NaN and the int cast gives a height of 0.
			imgNews.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			// FIT_CENTER keeps the proportions inside these bounds, so with the 90% height the
			// picture is drawn at about 90% of the width, centred.
			imgNews.setScaleType(ImageView.ScaleType.FIT_CENTER);
			super.onPostExecute(fullFilePath);
		}

	}
}
