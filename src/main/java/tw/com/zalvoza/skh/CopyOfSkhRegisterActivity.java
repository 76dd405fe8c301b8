/*
 * Home screen that checks for a network connection at startup and, when one is present, starts two
 * background fetches: department data with code "99", and news with code "3". It wires the feature
 * buttons to their screens and feeds a rotating news ticker. Worker threads report back through
 * progressHandler. When the news fetch completes, showBreakingNews runs on the UI thread, parses
 * GetNews3.xml from the SkhWebReference file path into breakNewsItems, and starts updateTimer.
 * updateTimer shows one title every 3 seconds. currentNewsIndex is shared by the ticker and the
 * tap handler, so a tap opens the title currently shown.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetNewsFromXML;

public class CopyOfSkhRegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Each map holds the six keys written by showBreakingNews; the ticker reads "newstitle" and
	 * the tap handler reads all six.
	 */
	List<Map<String, Object>> breakNewsItems = new ArrayList<Map<String, Object>>();
	/**
	 * -1 means no title has been shown yet; the first tick moves it to 0.
	 */
	int currentNewsIndex = -1;
	Button btnMednews, btnOnline, btnMedinfo, btnNews;
	Button btnQuestion, btnUserlist;
	Button btnCheck, btnCancer, btnAbout;
	ImageView imgSKHLogo;
	TextView txtNote1, txtNote2;

	/**
	 * Handles only the two note text views; the buttons and logo go to the activity's own onClick.
	 */
	public View.OnClickListener mocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txtNote1: // 開啟地圖
				try {
					String myLati=String.valueOf(25.096491);
					String myLongi=String.valueOf(121.52087);
					String myPlace="25.096714,121.520934";
					// Centers the map on the given coordinates at zoom 20 and searches for myPlace
					// with a label in parentheses.
					String geoUriString =
					  "geo:"+myLati+","+myLongi+"?z=20&q="+myPlace+"(\ufffds\ufffd\ufffd\ufffd\ufffd|)";

					Uri geoUri = Uri.parse(geoUriString);
					
					Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
					CopyOfSkhRegisterActivity.this.startActivity(mapCall);
				
				} catch (Exception e) {
					e.printStackTrace();	
				}
				
				break;
				
			case R.id.txtNote2: // 撥打電話
				try {
					String url = "tel:"+"0200000000";
					// ACTION_CALL dials at once rather than opening the dialer, so it needs call
					// permission; if starting it throws, the alert below is shown instead.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					CopyOfSkhRegisterActivity.this.startActivity(intent);
				} catch (Exception e) {
					new AlertDialog.Builder(CopyOfSkhRegisterActivity.this)
					.setMessage("沒有撥打電話的功能")
					.setPositiveButton("確定", null).show();
				}				
				
				break;
				default:
				break;
			}
		}
	};
	
	int m_myActive;

	/**
	 * Created on the UI thread, so handleMessage runs there even though messages come from worker
	 * threads. Code 1, sent when each fetch starts, is ignored.
	 */
	Handler progressHandler = new Handler ( ) {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what== 2 ) {
				showBreakingNews();
			} else if ( msg.what==99 ) {
				Log.d("SKH", "全科別載入完成" );
			}
			
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main2);

		// When offline, the dialog's button finishes the activity; no thread starts and no view
		// gets a listener.
		if (!isOnline()) {
			new AlertDialog.Builder(CopyOfSkhRegisterActivity.this)
			.setTitle("沒有網路連線")
			.setMessage("必須在有網路連線的地方,才可以使用這個app!")
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					CopyOfSkhRegisterActivity.this.finish();
				}
			}).show();

		} else {
			// Runs off the UI thread because the fetch uses the network; only completion is
			// signalled, with code 99.
			new Thread ( ) {	// 讀取資料
				@Override
				public void run() {
					try {
						SkhWebReference showWebReference = new SkhWebReference();
						Message m1 = new Message ();
						m1.what = 1;	// 資料抓取開始
						progressHandler.sendMessage(m1);
						showWebReference.getDepartment("99");
						
						Message m2 = new Message ();
						m2.what = 99;	// 資料抓取完成
						progressHandler.sendMessage(m2);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			btnMednews = (Button) findViewById(R.id.btnMednews);
			btnOnline = (Button) findViewById(R.id.btnOnline);
			btnUserlist = (Button) findViewById(R.id.btnUserlist);
			btnMedinfo = (Button) findViewById(R.id.btnMedinfo);
			btnQuestion = (Button) findViewById(R.id.btnQuestion);	
			btnNews=(Button) findViewById(R.id.btnNews);
			btnCheck=(Button) findViewById(R.id.btnCheck);
			btnCancer=(Button) findViewById(R.id.btnCancer);
			btnAbout=(Button) findViewById(R.id.btnAbout);
			txtNote1=(TextView) findViewById(R.id.txtNote1);
			txtNote2=(TextView) findViewById(R.id.txtNote2);

			btnOnline.setOnClickListener(this);
			btnUserlist.setOnClickListener(this);
			btnMednews.setOnClickListener(this);
			btnMedinfo.setOnClickListener(this);
			btnQuestion.setOnClickListener(this);
			btnNews.setOnClickListener(this);
			btnCheck.setOnClickListener(this);
			btnCancer.setOnClickListener(this);
			btnAbout.setOnClickListener(this);
			 
			imgSKHLogo=(ImageView) findViewById(R.id.imgSKHLogo);
			imgSKHLogo.setOnClickListener(this);
			
			txtNote1.setOnClickListener(mocl);
			txtNote2.setOnClickListener(mocl);
			
			getFilesDir();
			TextView txtBreakingNews;
			txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
			txtBreakingNews.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
							onBreakingNewsClick();
				}
			});			

			// Starts the chain that ends in showBreakingNews and the ticker.
			getNews(); // 抓取並顯示新聞跑馬燈
		}

	}

	@Override
	protected void onDestroy() {
		// Nulling the list makes updateTimer's null check fail, so a pending tick stops
		// rescheduling itself.
		breakNewsItems = null;
		super.onDestroy();
	}

	public boolean isOnline() {
		boolean hasNetwork = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline.
		if (cm.getActiveNetworkInfo() != null) {
			hasNetwork = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} else {
			hasNetwork = false;
		}
		if (hasNetwork) {
			return (true);
		} else {
			return (false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnOnline) { // 線上看診
			Intent i = new Intent(this,MainMenu.class);	
			m_myActive = 1;
			// The request code reuses a layout resource id; other branches do the same with their
			// own layouts.
			startActivityForResult(i, R.layout.mainmenu_view);
		} else if (v == btnNews) { // 衛教資訊
			Intent i = new Intent(this, HealthEducationTypeActivity.class);
			m_myActive = 1;			
			startActivityForResult(i, R.layout.deptlist_view); // 進入衛教資訊的列表
		} else if (v == btnMedinfo) { // 用藥資訊
			Intent i = new Intent(this, MedicationActivity.class);
			m_myActive = 1;
	        Bundle extras = new Bundle();
	        extras.putCharSequence("MODE", "1");	// 用藥小幫手	        
	        i.putExtras(extras);
			startActivityForResult(i, R.layout.news_view);			
		} else if (v == btnCancer) { // 癌症相關防治
			Intent i = new Intent(this, CancerTestActivity.class);
			m_myActive = 1;
			startActivity(i);
		} else if (v == btnMednews) { // 初診調查表
	        Intent i = new Intent(this, FirstQuestionActivity.class);
	        m_myActive = 1;
	        startActivityForResult(i, R.layout.news_view);
		} else if (v == btnQuestion) { // 門診調查表
			Intent i = new Intent(this, OpdSQuestionActivity.class);	
			m_myActive = 1;					
			startActivityForResult(i, R.layout.opdsq_self);
		} else if (v == btnUserlist) { // 掛號接收者清單
			Intent i = new Intent(this, CommonUseIDsActivity.class);
			startActivity(i);
		} else if (v == btnCheck) { // 自行預約
			Intent i = new Intent(this, SKHAdvencedMainActivity.class);	
			m_myActive = 1;					
			startActivityForResult(i, R.layout.examination_appointment_view);
		} else if (v == imgSKHLogo || v == btnAbout) { // 關於E醫通
			Intent i = new Intent(this, AboutActivity.class);	
			m_myActive = 1;				
			startActivityForResult(i, R.layout.about_view);
		}
	}

	private void getNews() { // 取得網路新聞
		
		new Thread ( ) {
			@Override
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();
					
					Message m1 = new Message ();
					m1.what = 1;	// 資料抓取開始
					progressHandler.sendMessage(m1);
					
					// On success, code 2 is sent and showBreakingNews runs on the UI thread; if
					// GetNews throws, no message is sent and the ticker never starts.
					showWebReference.GetNews("3");
					Message m2 = new Message ();
					m2.what = 2;
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Items are appended, not replaced, so a second call adds every news entry again. A read or
	 * parse failure leaves the list as it was, but the timer is still restarted.
	 */
	protected void showBreakingNews() {
		SkhWebReference showWebReference = new SkhWebReference();
		String filename = showWebReference.getFILE_PATH() + "/" + "GetNews3.xml";
		InputStream in;
		
		try {
			in = new FileInputStream(filename);
			GetNewsFromXML xml2Host = new GetNewsFromXML();
			android.util.Xml.parse(in, Xml.Encoding.UTF_8, xml2Host);
			List<NewsData> alist = xml2Host.getList();

			for (int i = 0; i < alist.size(); i++) {
				Map<String, Object> item2 = new HashMap<String, Object>();
				// 抓取xml字串
				item2.put("newstype", alist.get(i).getNewsType());
				item2.put("newstitle", alist.get(i).getNewsTitle());
				item2.put("feedname", alist.get(i).getNewsSource());
				item2.put("pubdate", alist.get(i).getNewsCDTime());
				item2.put("imgurl", alist.get(i).getNewsImgUrl());
				item2.put("newscontent", alist.get(i).getNewsContent());
				breakNewsItems.add(item2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 在有資料後，開始顯示跑馬燈
		timerHandler.removeCallbacks(updateTimer);
		timerHandler.post(updateTimer);
	}

	private Runnable updateTimer = new Runnable() {
		public void run() {
			if (breakNewsItems != null && breakNewsItems.size() > 0) {
				// With 3 items, the index goes -1 to 0 on the first tick, then 1, 2, and wraps
				// back to 0.
				++currentNewsIndex;if (currentNewsIndex >= breakNewsItems.size()) {
					currentNewsIndex = 0;
				}
				TextView txtBreakingNews;
				txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
				txtBreakingNews.setText(breakNewsItems.get(currentNewsIndex).get("newstitle").toString());

				// Reschedules only while the list is non-null and non-empty; otherwise the loop
				// ends until showBreakingNews posts it again.
				timerHandler.postDelayed(this, 3000);
			}
		}
	};
	/**
	 * Declared after updateTimer, but both fields are set when the activity is constructed, before
	 * any tick can run.
	 */
	Handler timerHandler = new Handler();

	private void onBreakingNewsClick() { // 新聞跑馬燈點擊後進入新聞頁面
		// Taps before the first tick are ignored because the index is still -1.
		if( currentNewsIndex>=0 ) {
			Intent intent = new Intent(CopyOfSkhRegisterActivity.this, NewsContentView.class);
			Bundle extras = new Bundle();
			extras.putCharSequence("NewsCDTime", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("pubdate")));
			extras.putCharSequence("NewsType", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("newstype")));
			extras.putCharSequence("NewsTitle", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("newstitle")));
			extras.putCharSequence("NewsContent", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("newscontent")));
			extras.putCharSequence("NewsImgUrl", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("imgurl")));
			extras.putCharSequence("NewsSource", (CharSequence)(breakNewsItems.get(currentNewsIndex).get("feedname")));
			intent.putExtras(extras);	
			startActivity(intent);
		}
	}
}
