/*
 * Shows a personal summary and the list of cancers scored above zero by CancerSelfCheck, and opens
 * matching health-education content when a cancer is tapped. onCreate reads the Bundle, filters
 * the scores into cancerListData, labels the BMI and wires a reservation button. A tap starts a
 * background thread that calls SkhWebReference.GetHealthEducation and then posts message 2 to
 * progressHandler. That handler parses GetHealthEducation.xml on the main thread and opens
 * NewsContentView for entries whose title matches the tapped cancer's name plus its suffix.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetHealthEducationFromXML;

public class CancerSelfCheckResult extends Activity {

	int age;

	double bmiValue;

	boolean isGenderMale;

	int[] scores;

	/**
	 * Holds one map per listed cancer in CANCER_NAMES order, with zero-score cancers skipped, so a
	 * list position indexes this list and not CANCER_NAMES.
	 */
	ArrayList<HashMap<String, String>> cancerListData = new ArrayList<HashMap<String, String>>();

	/**
	 * Set on the main thread before the download thread starts, then read in
	 * gotoCancerHealthEducation to choose the matching entry.
	 */
	String typeNameString;

	/**
	 * The same code is sent whichever cancer is tapped; the specific item is picked afterwards by
	 * title.
	 */
	protected String cancerHealthEducationCode = "100";

	ProgressDialog myDialog;

	/**
	 * "#.#" prints at most one decimal, so 22.49 shows as 22.5 and 22.0 as 22.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cancer_self_check_result);

		Bundle bundle_ = this.getIntent().getExtras();
		if (bundle_ != null) {
			// 接收個人資訊
			age = bundle_.getInt("age");
			bmiValue = bundle_.getDouble("bmiValue");
			isGenderMale = bundle_.getBoolean("isGenderMale");

			// 接收癌症風險數陣列
			scores = bundle_.getIntArray("scores");
		}

		ListView cancerList = (ListView) findViewById(android.R.id.list);

		// Example: scores starting {0, 1, 2, 0, ...} with the rest zero list only indices 1 and 2,
		// at positions 0 and 1.
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] > 0) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("name", CancerSelfCheck.CANCER_NAMES[i]);
				cancerListData.add(item);
			}
		}

		// 設置 listView adapter
		SimpleAdapter adapter = new SimpleAdapter(this, cancerListData, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 });
		cancerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getCancerHealthEducation(position);
			}
		});
		cancerList.setAdapter(adapter);

		String bmiCommonStr;
		// BMI from 18.5 up to but not including 24 matches no branch and falls to the final else
		// as the healthy label.
		if (bmiValue < 18.5)
			bmiCommonStr = "體重過輕";
		else if (bmiValue >= 24 && bmiValue < 27)
			bmiCommonStr = "體重過重";
		else if (bmiValue >= 27 && bmiValue < 30)
			bmiCommonStr = "輕度肥胖";
		else if (bmiValue >= 30 && bmiValue < 35)
			bmiCommonStr = "中度肥胖";
		else if (bmiValue >= 35)
			bmiCommonStr = "重度肥胖";
		else
			bmiCommonStr = "健康體位";

		((TextView) findViewById(R.id.txtResultInfo)).setText(getResources().getString(R.string.cencerSelfCheckResultInfo, age, isGenderMale ? "男性" : "女性",
				decimalFormat.format(bmiValue), bmiCommonStr));

		final ImageView btnReservation = (ImageView) findViewById(R.id.btnReservation);
		btnReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CancerSelfCheckResult.this, CancerReservation.class);
				startActivity(intent);
			}
		});

	}

	protected void getCancerHealthEducation(int position) {
		typeNameString = cancerListData.get(position).get("name") + "衛教";

		// The indeterminate progress dialog stays up until the thread's finally block dismisses
		// it, whether or not the download succeeds.
		myDialog = ProgressDialog.show(this, null, "資料載入中", true);

		new Thread() {
			@Override
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();

					// 1: 開始下載衛教資料
					Message m1 = new Message();
					// The handler ignores what = 1; only what = 2 leads anywhere.
					m1.what = 1;
					progressHandler.sendMessage(m1);

					// If this call throws, message 2 is never sent, so nothing opens and only the
					// stack trace is printed.
					showWebReference.GetHealthEducation(cancerHealthEducationCode);

					// 2: 衛教資料下載完成
					Message m2 = new Message();
					m2.what = 2;
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Created as a field initializer during construction on the main thread, so it is bound to the
	 * main looper and handleMessage runs there, not on the download thread.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				gotoCancerHealthEducation();
			}
		}
	};

	protected void gotoCancerHealthEducation() {

		// Any I/O or parse failure below is caught and printed, leaving the user on this screen.
		String filename = SkhWebReference.getFILE_PATH() + "/GetHealthEducation.xml";
		new SkhWebReference();
		try {

			FileInputStream in = new FileInputStream(filename);
			GetHealthEducationFromXML xml2Host = new GetHealthEducationFromXML();
			Xml.parse(in, Xml.Encoding.UTF_8, xml2Host);

			List<NewsData> hosts = xml2Host.getList();

			for (int i = 0; i < hosts.size(); i++) {

				// Every entry whose title equals typeNameString starts its own NewsContentView, so
				// duplicate titles open several screens and no match opens none.
				if (typeNameString.equals(hosts.get(i).getNewsTitle())) {

					Intent intent = new Intent(CancerSelfCheckResult.this, NewsContentView.class);

					Bundle bundle = new Bundle();
					bundle.putCharSequence("NewsCDTime", hosts.get(i).getNewsCDTime());
					bundle.putCharSequence("NewsType", hosts.get(i).getNewsType());
					bundle.putCharSequence("NewsTitle", hosts.get(i).getNewsTitle());
					bundle.putCharSequence("NewsContent", hosts.get(i).getNewsContent());
					bundle.putCharSequence("NewsImgUrl", hosts.get(i).getNewsImgUrl());
					bundle.putCharSequence("NewsSource", hosts.get(i).getNewsSource());
					intent.putExtras(bundle);
					startActivityForResult(intent, R.layout.newscontent_view); // 轉換頁面
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
