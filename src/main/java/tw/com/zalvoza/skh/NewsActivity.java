/*
 * Lists news of two kinds, switched by two buttons. onCreate fetches both kinds on a worker thread
 * and, when done, posts message 2 so the handler rebuilds the list; meanwhile it fills the list at
 * once from any file already at the path. SetListContent reads GetNews<kind>.xml for the current
 * m_Mode into items. It starts one thread per item that saves the item's photo and posts message 3
 * for a redraw, then sets a new NewsSimpleAdapter. Tapping a row passes its fields to
 * NewsContentView.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetNewsFromXML;

public class NewsActivity extends Activity implements View.OnClickListener{
	/**
	 * Kind codes are passed to GetNews and also form part of the file name GetNews<kind>.xml and
	 * of the photo names.
	 */
	public static final String UPD_KIND_HEALTH_EXAM = "1"; //衛教資訊
	public static final String UPD_KIND_MEDICAL_NEWS = "2"; //醫療新知
	public static final String UPD_KIND_BREAKING_NEWS = "3"; //重大消息
	
	ListView deptListView;
	TextView deptListViewTitle;
	
	Button btnHospNews;
	Button btnHealthNews;

	NewsSimpleAdapter adapter;
	int selectedHostIndex; // listView點到資料index
	

	/**
	 * The kind being shown; onCreate and onClick set it, and SetListContent reads it on every
	 * rebuild.
	 */
	private String m_Mode;
	/**
	 * Rows behind the list, cleared and refilled only by SetListContent on the main thread; the
	 * adapter and the click listener read them by position.
	 */
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	ProgressDialog myDialog;

	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 1 is ignored. what 2 follows both GetNews calls and reloads the kind m_Mode
			// names at that moment, even if the user has switched tabs meanwhile. what 3 follows
			// each saved photo and redraws the list so its row can show it.
			if (msg.what == 2)
				SetListContent();
			else if (msg.what == 3) {
				adapter.notifyDataSetChanged();
				deptListView.setAdapter(adapter);
			}
		}
	};

	AdapterView.OnItemClickListener deptItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(NewsActivity.this, NewsContentView.class);
			Bundle extras = new Bundle();
			// arg2 is the clicked row's position, used directly as the index into items.
			extras.putCharSequence("NewsCDTime", (CharSequence) items.get(arg2)
					.get("pubdate"));
			extras.putCharSequence("NewsType", (CharSequence) items.get(arg2).get(
					"newstype"));
			extras.putCharSequence("NewsTitle", (CharSequence) items.get(arg2).get(
					"newstitle"));
			extras.putCharSequence("NewsContent", (CharSequence) items.get(arg2)
					.get("newscontent"));
			extras.putCharSequence("NewsImgUrl", (CharSequence) items.get(arg2)
					.get("imgurl"));
			extras.putCharSequence("NewsSource", (CharSequence) items.get(arg2).get(
					"feedname"));
			intent.putExtras(extras);
			// The layout id doubles as the request code.
			startActivityForResult(intent,R.layout.newscontent_view);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 無標題
		setContentView(R.layout.news_view_update);
		
		// ======= 資料列繪表 =======
		Resources res = getResources();
		
		deptListViewTitle = (TextView) findViewById(R.id.DeptListViewTitle);
		btnHospNews = (Button) findViewById(R.id.BtnHospNews);
		btnHealthNews = (Button) findViewById(R.id.BtnHealthNews);

		deptListView = (ListView) findViewById(R.id.DeptListView);
		deptListView.setOnItemClickListener(deptItemClicked);
		deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
		deptListView.setDividerHeight(1);
		deptListView.setCacheColorHint(0);
		
		btnHospNews.setOnClickListener(this);
		btnHealthNews.setOnClickListener(this);
		
		// Shown before the fetch thread starts and closed in that thread's finally block, whether
		// the fetches succeed or not.
		myDialog = ProgressDialog.show(this, null, "資料載入中", true);
		new Thread() {
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();

					Message m1 = new Message();
					m1.what = 1;
					progressHandler.sendMessage(m1);
					
					// Both kinds are fetched here because onClick starts no fetch of its own when
					// switching kinds.
					showWebReference.GetNews(UPD_KIND_HEALTH_EXAM);
					showWebReference.GetNews(UPD_KIND_MEDICAL_NEWS);

					Message m2 = new Message();
					m2.what = 2;
					// Not sent if either GetNews throws, so after a failure the list stays as the
					// first SetListContent call left it.
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();

		// The list is filled at once from whatever GetNews2.xml is already at the path, or left
		// empty if there is none; message 2 rebuilds it once the fetch ends.
		m_Mode = UPD_KIND_MEDICAL_NEWS;
		SetListContent();
	}

	public void onClick(View v) {
		if (v == btnHospNews) {
			// The pressed button gets dark text on wt115 and the other white text on bg115,
			// marking the kind shown.
			btnHospNews.setTextColor(0xff294276);
			btnHealthNews.setTextColor(0xffffffff);
			
			btnHospNews.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wt115));
			btnHealthNews.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg115));

			m_Mode = UPD_KIND_MEDICAL_NEWS;
			SetListContent();

		} else if (v == btnHealthNews) {
			btnHealthNews.setTextColor(0xff294276);
			btnHospNews.setTextColor(0xffffffff);
			
			btnHealthNews.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wt115));
			btnHospNews.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg115));

			m_Mode = UPD_KIND_HEALTH_EXAM;
			SetListContent();

		}
	}
	

	protected void SetListContent() {

		// Cleared before parsing, and the list is told at once, so a missing or bad file leaves
		// the list empty rather than stale.
		items.clear();
		deptListView.setAdapter(adapter);
		System.out.println("m_Mode" + m_Mode);
		// One instance shared by every photo thread started below.
		final SkhWebReference aWS = new SkhWebReference();
		// 暫時存放位置的檔案
		String filename = SkhWebReference.getFILE_PATH() + "/GetNews" + m_Mode
				+ ".xml";

		FileInputStream fis;
		try {
			fis = new FileInputStream(filename);

			// 自XML檔案取得新聞
			GetNewsFromXML xml2Host = new GetNewsFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			final List<NewsData> aList = xml2Host.getList();

			for (int i = 0; i < aList.size(); i++) {

				// ======= 根據URL載入圖片 元件 =======

				// ======= 執行緒 處理 取得圖片的動作 =======
				// picFilename加上模式與順序確保檔案不會被覆蓋
				final String picFilename = "/NEWS_" + m_Mode + "_"
						+ items.size();
				// 將目前的i存入一個全地的index以便讓執行緒抓到正確的圖片網址
				final int itemIndex = i;
				// items.size() equals i here because items was cleared above, so the third item of
				// kind 2 is saved as /NEWS_2_2. Each thread posts 3 with arg1 set to its index,
				// but the handler redraws the whole list whatever arg1 is.
				new Thread() {
					public void run() {
						try {
							Message m1 = new Message();
							m1.what = 1;
							progressHandler.sendMessage(m1);

							aWS.GetNewsPhoto(picFilename,
									aList.get(itemIndex).getNewsImgUrl());

							Message m2 = new Message();
							m2.what = 3;
							m2.arg1 = itemIndex;
							progressHandler.sendMessage(m2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				// These keys are read again by the click listener and by the adapter's from array,
				// so renaming one means changing all three places.
				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("newstype", aList.get(i).getNewsType());
				item2.put("newstitle", aList.get(i).getNewsTitle());
				item2.put("feedname", aList.get(i).getNewsSource());
				item2.put("pubdate", aList.get(i).getNewsCDTime());
				item2.put("imgurl", aList.get(i).getNewsImgUrl());
				item2.put("newscontent", aList.get(i).getNewsContent());
				item2.put("picFilename", picFilename);
				items.add(item2);
			}
			// A new adapter is built on every call and replaces the old one.
			adapter = new NewsSimpleAdapter(this, items,
					R.layout.list_item_hnews, new String[] { "pubdate",
							"newstitle", "feedname", "imgurl" }, new int[] {
							R.id.myNewsDate, R.id.myNewsTitle, R.id.myNewsFeed });

			deptListView.setAdapter(adapter);

		} catch (FileNotFoundException e) {
			// Every failure here is only logged.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Besides the default back handling, this always opens SkhRegisterActivity and closes this
		// screen.
		Intent i = new Intent(this, SkhRegisterActivity.class);
		startActivityForResult(i,R.layout.main2);
		finish();
	}
}
