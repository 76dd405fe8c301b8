/*
 * Shows the app's home menu and a rotating breaking-news ticker. When there is no network it shows
 * only a dialog whose button closes the activity. Otherwise two background threads start: one
 * loads departments with code "99", and one fetches news with code "3". Each thread reports back
 * through progressHandler on the main thread, and message 2 triggers showBreakingNews. That method
 * parses GetNews3.xml into breakNewsItems and starts updateTimer, which shows one title every 3
 * seconds. onBreakingNewsClick opens the title currently shown, and the buttons and note texts
 * launch other screens or intents.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetNewsFromXML;

public class Copy_2_of_SkhRegisterActivity extends Activity implements
		OnClickListener {
	Button btnMednews;
	Button btnOnline;
	Button btnUserlist;
	Button btnMedinfo;
	Button btnChecknews;

	Button btnNews;
	Button btnCheck;
	Button btnCancer;
	Button btnAbout;

	TextView txtNote1;
	TextView txtNote2;

	ImageView imgSKHLogo;
	
	/**
	 * Set to 1 before every navigation except the user-list one.
	 */
	int m_myActive;

	/**
	 * Each map holds the keys newstype, newstitle, feedname, pubdate, imgurl and newscontent. It
	 * is filled by showBreakingNews and read by updateTimer and onBreakingNewsClick, all on the
	 * main thread.
	 */
	List<Map<String, Object>> breakNewsItems = new ArrayList<Map<String, Object>>();
	/**
	 * -1 means no title has been shown yet, and onBreakingNewsClick ignores taps until the timer
	 * has advanced it.
	 */
	int currentNewsIndex = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// When offline none of the views are wired, so the dialog's button, which finishes the
		// activity, is the only way forward.
		if (!isOnline()) {
			new AlertDialog.Builder(this).setTitle("沒有網路連線")
					.setMessage("必須在有網路連線的地方,才可以使用這個app!")
					.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).show();
		} else {
			// 一開始就去載入全科別
			new Thread(){
		  		public void run(){
	  				try
		  		      {
	    		  			SkhWebReference showWebReference = new SkhWebReference();
	    		  			
	    		  			// progressHandler matches neither branch for what 1, so this message
	    		  			// has no visible effect.
	    		  			Message m1 = new Message();
			     			m1.what = 1;
			     			progressHandler.sendMessage(m1);
			     			
			     			// This network call runs on the worker thread, and completion is
			     			// signalled with what 99, which only logs.
			     			showWebReference.getDepartment("99");
	    		  			
			     			Message m2 = new Message();
			     			m2.what = 99;
			     			progressHandler.sendMessage(m2);
		  		      }
		  		      catch (Exception e)
		  		      {
		    		  			e.printStackTrace();
		  		      }
		  		}
	  		}.start();
	  		
			btnMednews = (Button) findViewById(R.id.btnMednews);
			btnOnline = (Button) findViewById(R.id.btnOnline);
			btnUserlist = (Button) findViewById(R.id.btnUserlist);
			btnMedinfo = (Button) findViewById(R.id.btnMedinfo);
			btnChecknews = (Button) findViewById(R.id.btnChecknews);

			btnNews = (Button) findViewById(R.id.btnNews);
			btnCheck = (Button) findViewById(R.id.btnCheck);
			btnCancer = (Button) findViewById(R.id.btnCancer);
			btnAbout = (Button) findViewById(R.id.btnAbout);

			txtNote1 = (TextView) findViewById(R.id.txtNote1);
			txtNote2 = (TextView) findViewById(R.id.txtNote2);

			btnOnline.setOnClickListener(this);
			btnUserlist.setOnClickListener(this);
			btnMednews.setOnClickListener(this);
			btnMedinfo.setOnClickListener(this);
			btnChecknews.setOnClickListener(this);

			btnNews.setOnClickListener(this);
			btnCheck.setOnClickListener(this);
			btnCancer.setOnClickListener(this);
			btnAbout.setOnClickListener(this);

			imgSKHLogo = (ImageView) findViewById(R.id.imgSKHLogo);
			imgSKHLogo.setOnClickListener(this);
			txtNote1.setOnClickListener(mocl);
			txtNote2.setOnClickListener(mocl);

			getFilesDir();

			TextView txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
			txtBreakingNews.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onBreakingNewsClick();
				}
			});
			
			// Called after the ticker's click listener is set, so taps work as soon as titles
			// appear.
			getNews();
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the list makes updateTimer's null check fail on its next run, which ends the
		// 3-second repost loop.
		breakNewsItems = null;
		super.onDestroy();
	}

	public boolean isOnline() {
		boolean hasNetwork=false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false.
		if (cm.getActiveNetworkInfo() != null)
			hasNetwork = cm.getActiveNetworkInfo().isConnectedOrConnecting();					
		return hasNetwork;
	}

	public void onClick(View v) {
		if (v == btnOnline) {
			// 開啟醫院上網掛號頁面
			Intent i = new Intent(this, MainMenu.class);

			// 設定Activity的狀態
			m_myActive = 1;

			// Each layout resource id doubles as the request code.
			startActivityForResult(i, R.layout.mainmenu_view);
		} else if (v == btnNews) {
			Intent i = new Intent(this, HealthEducationTypeActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			startActivityForResult(i, R.layout.deptlist_view);
		} else if (v == btnMedinfo) {
			Intent i = new Intent(this, MedicationActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			Bundle extras = new Bundle();
			// MODE "1" goes to the medication screen and the check-news screen, while the
			// medical-news screen gets "2".
			extras.putCharSequence("MODE", "1");
			i.putExtras(extras);

			startActivityForResult(i, R.layout.news_view);
		} else if (v == btnCancer) {
			Intent i = new Intent(this, CancerTestActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			startActivity(i);
		} else if (v == btnMednews) {
			// 開啟新聞頁面
			Intent i = new Intent(this, NewsActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			// 加入參數
			Bundle extras = new Bundle();
			extras.putCharSequence("MODE", "2");
			i.putExtras(extras);

			startActivityForResult(i, R.layout.news_view);

		} else if (v == btnChecknews) {
			Intent i = new Intent(this, NewsActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			Bundle extras = new Bundle();
			extras.putCharSequence("MODE", "1");
			i.putExtras(extras);

			startActivityForResult(i, R.layout.news_view_update);
		} else if (v == btnUserlist) {
			// 開啟常用看診名單頁面
			Intent i = new Intent(this, CommonUseIDsActivity.class);
			startActivity(i);
		} else if (v == btnCheck) {
			// 開啟檢查預約頁面
			Intent i = new Intent(this, SKHAdvencedMainActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			startActivityForResult(i, R.layout.examination_appointment_view);
		} else if (v == imgSKHLogo || v == btnAbout) {
			// 開啟關於我們
			Intent i = new Intent(this, AboutActivity.class);

			// 設定Activity的狀態
			m_myActive = 1;

			startActivityForResult(i, R.layout.about_view);
		}
	}
	/**
	 * Handles taps on the two note texts and picks the action by view id.
	 */
	public OnClickListener mocl = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtNote1:
				try {
					String geoUriString = "geo:25.096491,121.52087?z=20&q=25.096714,121.520934(新光醫院)";
					Uri geoUri = Uri.parse(geoUriString);
					Intent mapCall = new Intent(android.content.Intent.ACTION_VIEW, geoUri);
					// Any failure to open a map app is only printed.
					startActivity(mapCall);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.txtNote2:
				try {
					String url ="tel:" + "0228332211";
					// ACTION_CALL places the call directly, and any exception from startActivity
					// shows the no-phone dialog instead.
					Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);				
				} catch (Exception e) {
					new AlertDialog.Builder(Copy_2_of_SkhRegisterActivity.this)
					.setMessage("沒有撥打電話的功能")
					.setPositiveButton("確定", null)
					.show();
				}
				break;
			}
		}
	};

	// 設定Breaking News計時器功能
	private Runnable updateTimer = new Runnable() {
		public void run() {
			// With 3 items the index runs -1, 0, 1, 2, 0 and so on. With a null or empty list
			// nothing is shown and the loop stops, because the run does not repost itself.
			if (breakNewsItems != null && breakNewsItems.size() > 0) {
				currentNewsIndex = currentNewsIndex + 1;
				if (currentNewsIndex >= breakNewsItems.size()) {
					currentNewsIndex = 0;
				}

				TextView txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
				txtBreakingNews.setText(breakNewsItems.get(currentNewsIndex)
						.get("newstitle").toString());

				// 每3秒更新一次資料
				timerHandler.postDelayed(this, 3000);  //休眠3秒
			}
		}
	};
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch views and breakNewsItems without locking.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				showBreakingNews(); //快訊跑馬燈
			} else if(msg.what == 99) { // 全科別
				Log.d("SKH", "全科別載入完成");
			}			
		}
	};
	Handler timerHandler = new Handler();

	private void getNews() {
  		new Thread(){
	  		public void run(){
  				try
	  		      {
    		  			SkhWebReference showWebReference = new SkhWebReference();
    		  			
    		  			Message m1 = new Message();
		     			m1.what = 1;
		     			progressHandler.sendMessage(m1);
		     			// showBreakingNews later reads GetNews3.xml, so message 2 is sent only
		     			// after this call returns without an exception.
		     			showWebReference.GetNews("3");
		     			
		     			Message m2 = new Message();
		     			m2.what = 2;
		     			progressHandler.sendMessage(m2);
	  		      }
	  		      catch (Exception e)
	  		      {
	    		  			e.printStackTrace();
	  		      }
	  		}
  		}.start();
	}

	protected void showBreakingNews() {
		SkhWebReference showWebReference = new SkhWebReference();
		String filename = SkhWebReference.getFILE_PATH() + "/GetNews3.xml";

		try {
			FileInputStream fis = new FileInputStream(filename);

			GetNewsFromXML xml2Host = new GetNewsFromXML();
			// A missing or malformed file is printed, and the timer is still started below.
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);

			List<NewsData> aList = xml2Host.getList();
			for (int i = 0; i < aList.size(); i++) {

				Map<String, Object> item2 = new HashMap<String, Object>();
				item2.put("newstype", aList.get(i).getNewsType());
				item2.put("newstitle", aList.get(i).getNewsTitle());
				item2.put("feedname", aList.get(i).getNewsSource());
				item2.put("pubdate", aList.get(i).getNewsCDTime());
				item2.put("imgurl", aList.get(i).getNewsImgUrl());
				item2.put("newscontent", aList.get(i).getNewsContent());
				// Items are appended to whatever the list already holds.
				breakNewsItems.add(item2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// 啟動計時器
		timerHandler.removeCallbacks(updateTimer);
		// Removing the callback first keeps a single rotation loop running even if this method is
		// called again.
		timerHandler.post(updateTimer);    //啟動更新執行緒
	}
	
	private void onBreakingNewsClick() {
		// The index is non-negative only after the timer has displayed a title.
		if (currentNewsIndex >= 0) {
			Intent intent = new Intent(this, NewsContentView.class);
			Bundle extras = new Bundle();
			extras.putCharSequence("NewsCDTime", (CharSequence) breakNewsItems.get(currentNewsIndex).get("pubdate"));
			extras.putCharSequence("NewsType", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newstype"));
			extras.putCharSequence("NewsTitle", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newstitle"));
			extras.putCharSequence("NewsContent", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newscontent"));
			extras.putCharSequence("NewsImgUrl", (CharSequence) breakNewsItems.get(currentNewsIndex).get("imgurl"));
			extras.putCharSequence("NewsSource", (CharSequence) breakNewsItems.get(currentNewsIndex).get("feedname"));
			intent.putExtras(extras);
			startActivity(intent);
		}
	}
}
