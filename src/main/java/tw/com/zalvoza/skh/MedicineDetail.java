/*
 * Shows one medicine's details: its HTML text in a WebView and two pictures. onCreate takes the
 * medicine code from the intent, and getMedicineDetail runs the web-service call on a worker
 * thread behind a progress dialog. When the call returns, the thread posts message 2 so the
 * handler runs initView on the main thread. initView parses GetMedicineDetail.xml from the shared
 * path, loads the first entry's HTML and starts one DownloadMedImgFromUrlAsyncTask per icon URL.
 * Each task downloads and shrinks its picture, saves it as a numbered PNG and sizes its ImageView
 * to half the screen width.
 */
package tw.com.zalvoza.skh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.MedicineDetailData;
import tw.com.zalvoza.skh.xml.GetMedicineDetailFromXML;

public class MedicineDetail extends Activity {
	/**
	 * Stays null when the intent carries no extras; the fetch thread passes it on as it is.
	 */
	String m_MedicineCode;
	WebView webView;
	ProgressDialog myDialog;

	// Hander 做初始化的動作
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what 2, posted once the fetch has returned, is acted on; the what 1 message
			// falls through the switch. The handler is created with the activity on the main
			// thread, so initView runs there and may touch views.
			switch (msg.what) {

			case 2:
				initView();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 無標題
		setContentView(R.layout.medicine_detail);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 藥品代碼
			m_MedicineCode = extras.getString("MedicineCode");
		}

		getMedicineDetail();
	}

	private void getMedicineDetail() {
		// Shown on the main thread before the worker starts; the finally block closes it whether
		// the fetch succeeded or threw.
		myDialog = ProgressDialog.show(this, null, "資料載入中", true);
		new Thread() {

			public void run() {

				try {
					SkhWebReference showWebReference = new SkhWebReference();

					// 開始執行WebService
					Message m1 = new Message();
					m1.what = 1;
					myHandler.sendMessage(m1);
					// 取得藥品內容
					showWebReference.GetMedicineDetail(m_MedicineCode);
					// 執行結束
					Message m2 = new Message();
					// Reached only if GetMedicineDetail returned without throwing, so after a
					// failure initView never runs and the screen stays blank.
					m2.what = 2;
					myHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}

	protected void initView() {
		// xml檔存檔路徑
		String filename = SkhWebReference.getFILE_PATH()
				+ "/GetMedicineDetail.xml";
		FileInputStream fis;
		try {
			fis = new FileInputStream(filename);

			// 自XML檔案取得藥品屬性
			GetMedicineDetailFromXML xml2Host = new GetMedicineDetailFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			// Takes only the first parsed entry; a reply with none (an unknown code) leaves the
			// screen empty, as a failed fetch does.
			if (xml2Host.getList().isEmpty())
				return;
			MedicineDetailData aData = xml2Host.getList()
					.get(0);
			// Exactly two icon URLs; the loop below uses the same i to index this array and idInts
			// in the task, so both must stay at length two.
			String[] medIcons = { aData.getMedicineIcon_a(),
					aData.getMedicineIcon_b() };
			// 取得藥品圖片
			for (int i = 0; i < 2; i++) {
				DownloadMedImgFromUrlAsyncTask asyncTask = new DownloadMedImgFromUrlAsyncTask();
				// params[0] is the index as text ("0" or "1"), which picks both the ImageView and
				// the temp file MED_tempImg0.png or MED_tempImg1.png; params[1] is the URL.
				asyncTask.execute(String.valueOf(i), medIcons[i]);
			}
			webView = (WebView) findViewById(R.id.webView);
			// The detail field is HTML text, handed to the WebView as a string rather than loaded
			// from a URL.
			webView.loadDataWithBaseURL(null, aData.getMedicineDetail(),
					"text/html", "utf-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);
			// setLayerType, used in webViewBgTransFix, exists only from Honeycomb on, hence this
			// check and the @TargetApi on that method.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webViewBgTransFix();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void webViewBgTransFix() {
		// With the software layer type the transparent background set above is honoured.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// 下載藥品圖片並存成檔案
	class DownloadMedImgFromUrlAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; oriWidth and oriHeight keep their 0
		 * default when the download fails before the decode.
		 */
		ImageView imgView;
		int oriWidth;
		int oriHeight;
		/**
		 * Turns the index from params[0] into one of the two picture views.
		 */
		int[] idInts = new int[] { R.id.imgMed1, R.id.imgMed2 };

		protected String doInBackground(String... params) {
			String filename = SkhWebReference.FILE_PATH + "/MED_tempImg"
					+ params[0] + ".png";
			int index = Integer.valueOf(params[0]);
			imgView = (ImageView) findViewById(idInts[index]);
			String url = params[1];

			try {
				// 避免網址有中文id無法載入的動作
				String encodedurl = URLEncoder.encode(url, "UTF-8");
				encodedurl = encodedurl.replace("%3A", ":");
				encodedurl = encodedurl.replace("%2F", "/");
				encodedurl = encodedurl.replace("%3F", "?");
				encodedurl = encodedurl.replace("%3D", "=");
				encodedurl = encodedurl.replace("%26", "&");
				URL u = new URL(encodedurl);
				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoInput(true);
				c.setRequestProperty("Content-Type", "image/jpeg");

				InputStream in = c.getInputStream();
				// 將圖片縮小避免溢出
				final int IMAGESIZEMAX = 300;
				final BitmapFactory.Options o = new BitmapFactory.Options();
				// This pass reads only the size and returns no bitmap, but it uses up the stream,
				// which is why a second connection is opened below.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
				// 計算應縮小比例
				int xRatio = (int) Math.ceil(o.outWidth / IMAGESIZEMAX);
				int yRatio = (int) Math.ceil(o.outHeight / IMAGESIZEMAX);
				// The sample size is the larger ratio, and it stays at the default when both
				// ratios are 1 or less. Example: 900x450 gives xRatio 900/300 = 3 and yRatio
				// 450/300 = 1, so inSampleSize is 3 and the result is about 300x150.
				if (yRatio > 1 || xRatio > 1) {
					if (yRatio > xRatio) {
						o.inSampleSize = yRatio;
					} else {
						o.inSampleSize = xRatio;
					}
				}
				in.close();

				// 重新請求圖片資料並將縮小後的圖片存入檔案中
				final HttpURLConnection c2 = (HttpURLConnection) u
						.openConnection();
				c2.setRequestMethod("GET");
				c2.setDoInput(true);
				c2.setRequestProperty("Content-Type", "image/jpeg");
				InputStream in2 = c2.getInputStream();
				o.inJustDecodeBounds = false;
				Bitmap bitmap1 = BitmapFactory.decodeStream(in2, null, o);
				// After a full decode these hold the scaled bitmap's size, 300x150 in the example
				// above, and onPostExecute uses them for the aspect ratio.
				oriWidth = o.outWidth;
				oriHeight = o.outHeight;
				in.close();
				FileOutputStream f = new FileOutputStream(filename);
				bitmap1.compress(Bitmap.CompressFormat.PNG, 80, f);
				in2.close();
				// Close the file
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
				// no earlier medicine's picture is left to be shown
				new File(filename).delete();
			}

			// The name is returned on success and on failure alike; onPostExecute tells the cases
			// apart by oriWidth.
			return filename;
		}

		// setting view
		protected void onPostExecute(String filename) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Each picture gets half the screen width and a height that keeps its aspect ratio.
			// Example: a 1080-pixel screen and a 300x150 picture give width 540 and height
			// 150*540/300 = 270.
			int width = displaymetrics.widthPixels / 2;
			int height = oriHeight;
			Uri imageFileUri = Uri.fromFile(new File(filename));
			imgView.setImageURI(imageFileUri);
			imgView.buildDrawingCache();
			imgView.getDrawingCache();
			// 圖片下載失敗時寬度為0，不調整大小
			if (oriWidth > 0) {
				height = oriHeight * width / oriWidth;
				imgView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			}

			super.onPostExecute(filename);
		}

	}
}
