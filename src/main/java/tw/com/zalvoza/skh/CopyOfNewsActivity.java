/*
 * Lists news items parsed from cached XML files, with two tab buttons switching between medical
 * news (mode "2") and health exam (mode "1"). onCreate fills the list at once from the cached
 * medical news file, and a background thread downloads that file again, then posts message 2 so
 * the handler rebuilds the list on the main thread. SetListContent turns each parsed NewsData into
 * a map in items and starts one thread per item to fetch its image; each finished image posts
 * message 3, which re-sets the adapter. Tapping a row passes that item's fields to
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

public class CopyOfNewsActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by the adapter and the click listener, so each index matches the list row at the same
	 * position.
	 */
	final List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

	Button btnHospNews, btnHealthNews;
	NewsSimpleAdapter adapter;
	ListView deptListView;
	TextView deptListViewTitle;
	/**
	 * Selects which cached file SetListContent reads: "GetNews" + m_Mode + ".xml".
	 */
	private String m_Mode;
	ProgressDialog myDialog;
	
	/* Update mode */
	// 1:Health Examination, 2:Medical News, 3:Breaking News
	public static final String UPD_KIND_HEALTH_EXAM = "1";
	public static final String UPD_KIND_MEDICAL_NEWS = "2";
	public static final String UPD_KIND_BREAKING_NEWS = "3";
	
	int selectedHostIndex;
	
	/** Refreshes the list when background loading finishes. */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Code 2 means the news download finished, so the list is rebuilt from the new file.
			if (msg.what == 2) {
				SetListContent();
			} else if (msg.what == 3) {
				// Code 3 means one item's image was fetched. Setting the same adapter again makes
				// the rows rebind.
				deptListView.setAdapter(adapter);
			} 
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_view_update);
		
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

		// Indeterminate progress dialog. The worker's finally block dismisses it whether the
		// download succeeds or throws.
		myDialog = ProgressDialog.show(CopyOfNewsActivity.this, null, "資料載入中",
				true);

		// The download runs off the main thread and fetches the medical news, the tab shown first.
		new Thread() {
			public void run() { 
				try {
					SkhWebReference showWebReference = new SkhWebReference();
					
					Message m1 = new Message();
					m1.what = 1;
					progressHandler.sendMessage(m1);
					// Blocks the worker thread until the medical news file has been fetched.
					showWebReference.GetNews(UPD_KIND_MEDICAL_NEWS);
					
					Message m2 = new Message();
					m2.what = 2;
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();					
				} finally {
					myDialog.dismiss();
				}
			};
		}.start();
		
		// Fills the list from whatever file is already cached, before the download ends; message 2
		// refills it later.
		m_Mode = UPD_KIND_MEDICAL_NEWS;
		SetListContent();
	}
	
	// Reacting to the press of listview item
	AdapterView.OnItemClickListener deptItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the row position and indexes items. The extras carry that item's text fields
			// and image URL to the detail screen.
			Intent intent = new Intent(CopyOfNewsActivity.this, NewsContentView.class);
			Bundle b = new Bundle();
			b.putCharSequence("NewsCDTime", (CharSequence) items.get(arg2).get("pubdate"));
			b.putCharSequence("NewsType", (CharSequence) items.get(arg2).get("newstype"));
			b.putCharSequence("NewsTitle", (CharSequence) items.get(arg2).get("newstitle"));
			b.putCharSequence("NewsContent", (CharSequence) items.get(arg2).get("newscontent"));
			b.putCharSequence("NewsImgUrl", (CharSequence) items.get(arg2).get("imgurl"));
			b.putCharSequence("NewsSource", (CharSequence) items.get(arg2).get("feedname"));
			intent.putExtras(b);
			// The layout id is used as the request code.
			startActivityForResult(intent, R.layout.newscontent_view);
		}
	};
	
	@Override
	public void onClick(View v) {
				
		// The selected tab gets dark text on the wt115 background and the other gets white text on
		// bg115. Switching tabs only rereads the cached file; no download starts here.
		if (v == btnHospNews) {
			btnHospNews.setTextColor(0xFF294276);
			btnHealthNews.setTextColor(0xFFFFFFFF);
			btnHospNews.setBackgroundDrawable(CopyOfNewsActivity.this.getResources()
					.getDrawable(R.drawable.wt115));
			btnHealthNews.setBackgroundDrawable(CopyOfNewsActivity.this.getResources()
					.getDrawable(R.drawable.bg115));
			
			m_Mode = UPD_KIND_MEDICAL_NEWS;
			SetListContent();
		} else if (v == btnHealthNews) {
			btnHealthNews.setTextColor(0xFF294276);
			btnHospNews.setTextColor(0xFFFFFFFF);
			btnHealthNews.setBackgroundDrawable(CopyOfNewsActivity.this.getResources()
					.getDrawable(R.drawable.wt115));
			btnHospNews.setBackgroundDrawable(CopyOfNewsActivity.this.getResources()
					.getDrawable(R.drawable.bg115));
			
			m_Mode = UPD_KIND_HEALTH_EXAM;
			SetListContent();
		}
	}

	// Set content to list view
	protected void SetListContent() {
		
		// Called on the main thread both from onCreate and from the handler, and it clears items
		// on each run; the list is told at once, so a missing or bad file leaves it empty.
		int itemIndex;
		items.clear();
		deptListView.setAdapter(adapter);
		
        SkhWebReference aWS = new SkhWebReference();
        // For mode "2" this reads GetNews2.xml in the directory given by
        // SkhWebReference.getFILE_PATH().
        String filename = SkhWebReference.getFILE_PATH() + "/GetNews" + m_Mode + ".xml";
        try {
        	FileInputStream fis = new FileInputStream(filename);
        	GetNewsFromXML xml2Host = new GetNewsFromXML(); 
        	
        	// GetNewsFromXML is the parse handler; it collects the entries as NewsData returned by
        	// getList.
        	Xml.parse(fis, Xml.Encoding.UTF_8,xml2Host);
            final List<NewsData> aList = xml2Host.getList();
			for (itemIndex=0; itemIndex<aList.size(); itemIndex++) {
				// items was cleared and gains one map per loop, so items.size() equals itemIndex.
				// For example, the third medical news item gets "/NEWS_2_2".
				final String picFilename = "/NEWS_" + m_Mode + "_" + items.size();
				// A final copy of the index is needed for the anonymous thread below.
				final int i = itemIndex;
		        new Thread() {
					public void run() { 
						try {
							Message m1 = new Message();
							m1.what = 1;
							progressHandler.sendMessage(m1);
							// Saves the item's image under picFilename, the same name stored in
							// the item map.
							aWS.GetNewsPhoto(picFilename, aList.get(i).getNewsImgUrl());
							
							Message m2 = new Message();
							m2.what = 3;
							m2.arg1 = i;
							progressHandler.sendMessage(m2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

	            // These keys are read both by the adapter's from array and by the row click
	            // listener.
	            Map<String,Object> item2 = new HashMap<String,Object>();			
	            item2.put("newstype", aList.get(itemIndex).getNewsType());
	            item2.put("newstitle", aList.get(itemIndex).getNewsTitle());
	            item2.put("feedname", aList.get(itemIndex).getNewsSource());
	            item2.put("pubdate", aList.get(itemIndex).getNewsCDTime());
	            item2.put("imgurl", aList.get(itemIndex).getNewsImgUrl());
	            item2.put("newscontent", aList.get(itemIndex).getNewsContent());
	            item2.put("picFilename", picFilename);
	            items.add(item2);
	        }	

	          // A new adapter is built on each call over the refilled items list.
	          adapter = new NewsSimpleAdapter(
					this,
					items,
					R.layout.list_item_hnews,
					new String[] { "pubdate", "newstitle", "feedname", "imgurl" },
					new int[] { R.id.myNewsDate, R.id.myNewsTitle,	R.id.myNewsFeed });
	          deptListView.setAdapter(adapter);
 	    } catch (FileNotFoundException e1) {
	          e1.printStackTrace();
	    } catch (IOException e1) {
	         e1.printStackTrace();
	   } catch (Exception e1) {
				e1.printStackTrace();
		}
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
	}

}
