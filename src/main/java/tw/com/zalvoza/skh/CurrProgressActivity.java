/*
 * Shows the current consultation progress for one department, taking its id and name from the
 * DEPTID and DEPTNAME intent extras. onCreate formats today's date once, both as yyyy/MM/dd for
 * display and as a Taiwanese-calendar string for the query. It then picks the morning, afternoon
 * or evening session from the current hour. RefreshData downloads the status on a worker thread
 * and posts arg1 2 to progressHandler. SetListContent then runs on the main thread and rebuilds
 * the list from GetDepartmentStatus.xml, keeping only entries whose session matches sDayType. The
 * session buttons change sDayType and refresh the list.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.GetDepartmentStatusFromXML;

public class CurrProgressActivity extends Activity implements OnClickListener {

	ProgressDialog myDialog;
	Button btn1;
	Button btn2;
	Button btn3;

	ImageButton btnRefresh;

	TextView DateTitle;
	TextView DeptTitle;

	ListView listView;

	/**
	 * The adapter is bound to this same list, which is cleared and refilled in place on each
	 * refresh.
	 */
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	private CharSequence m_DeptID;
	private CharSequence m_DeptName;

	/**
	 * The calendar is captured when the activity is built, so every refresh queries the date on
	 * which the screen opened.
	 */
	private Calendar cal = Calendar.getInstance();
	private SimpleDateFormat dateFormatY = new SimpleDateFormat("yyyy");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMdd");

	private String TodayStr;
	private String TodayStrT;

	private String sDayTypeTitle;
	private String sDayType;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.currprogress_view);

		/*
		 * 取得傳入的參數
		 */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_DeptID = extras.getCharSequence("DEPTID");
			m_DeptName = extras.getCharSequence("DEPTNAME");
		}

		/*** 抓取系統目前日期 ***/
		TodayStr = dateFormat.format(cal.getTime());

		/*** 抓取系統目前日期,轉換為民國 ***/
		String TodayYear = dateFormatY.format(cal.getTime());
		// The Taiwanese year is the Gregorian year minus 1911, followed by MMdd, so a three-digit
		// year gives a seven-character string.
		String TodayYearT = Integer.toString(Integer.parseInt(TodayYear) - 1911);
		TodayStrT = TodayYearT + dateFormat2.format(cal.getTime());

		/*** 抓取系統目前時間 ***/
		int nCurrHour = cal.get(Calendar.HOUR_OF_DAY);
		int nCurrMin = cal.get(Calendar.MINUTE);
		
		Resources resources = getResources();

		listView = (ListView) findViewById(R.id.SchDocList);
		DateTitle = (TextView) findViewById(R.id.DateTitle);
		DeptTitle = (TextView) findViewById(R.id.DeptTitle);

		DateTitle.setText(TodayStr);
		DeptTitle.setText(m_DeptName);

		listView = (ListView) findViewById(R.id.SchDocList);
		btn1 = (Button) findViewById(R.id.BtnDocSch); // 上午
		btn2 = (Button) findViewById(R.id.BtnOtherDoc); // 下午
		btn3 = (Button) findViewById(R.id.BtnFavote); // 晚上
		btnRefresh = (ImageButton) findViewById(R.id.currProgressRefresh);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);

		// These colors are overwritten by SetButtonLayout. Hours 0–13 select "1", 14–18 select "2"
		// and 19–23 select "3", so 13:45 still counts as morning.
		btn1.setTextColor(0xFF294276);
		btn2.setTextColor(0xFFFFFFFF);
		btn3.setTextColor(0xFFFFFFFF);
		//根據時間決定切換上,下午,晚診選項
		if (nCurrHour <= 13) {
			// 上午
			SetButtonLayout("1");	
		} else if (nCurrHour > 13 && nCurrHour <= 18) {
			// 下午
			SetButtonLayout("2");
		} else if (nCurrHour > 18) {
			// 晚上
			SetButtonLayout("3");
		}

		/******************** 抓取科別看診進度資料 ********************/
		RefreshData();
	}

	/**
	 * Highlights the chosen button with dark text on wt115 and resets the others to white text on
	 * bg115. Any value other than "2" or "3" selects morning "1".
	 */
	protected void SetButtonLayout(String s) {
		if (s.equals("2")) {
			btn2.setTextColor(0xFF294276);
			btn1.setTextColor(0xFFFFFFFF);
			btn3.setTextColor(0xFFFFFFFF);
			
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.wt115));
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));

			// RefreshData sends sDayType to the server, and SetListContent filters by it.
			sDayType = "2";
		} else if (s.equals("3")) {
			btn3.setTextColor(0xFF294276);
			btn2.setTextColor(0xFFFFFFFF);
			btn1.setTextColor(0xFFFFFFFF);
			
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.wt115));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));

			sDayType = "3";
		} else {
			btn1.setTextColor(0xFF294276);
			btn2.setTextColor(0xFFFFFFFF);
			btn3.setTextColor(0xFFFFFFFF);
			btn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.wt115));
			btn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));
			btn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg115));

			sDayType = "1";
		}		
	}

	public void onClick(View v) {
		if (v == btn1) {
			SetButtonLayout("1");
			RefreshData();
		} else if (v == btn2) {
			SetButtonLayout("2");
			RefreshData();
		} else if (v == btn3) {
			SetButtonLayout("3");
			RefreshData();
		} else if (v == btnRefresh) {
			RefreshData();
		}
	}

	protected void RefreshData() {
		// The dialog is shown on the main thread before the worker starts, and the finally block
		// always closes it.
		myDialog = ProgressDialog.show(this, null, "資料載入中", true);
		
		new Thread() {
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();
					
					Message m1 = new Message();
					
					m1.what = 1;
					m1.arg1 = 1;
					// progressHandler reacts only to arg1 2, so this first message is ignored.
					progressHandler.sendMessage(m1);

					// A missing DEPTID extra makes toString throw. The catch prints it, message 2
					// is never sent and the list stays as it was.
					showWebReference.GetDepartmentStatus(TodayStrT,	m_DeptID.toString(), sDayType);
					Message m2 = new Message();
					
					// 表示 HTTP 下載完成
					m2.what = 2;
					m2.arg1 = 2;
					progressHandler.sendMessage(m2);					

				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					myDialog.dismiss();
				}
			}
		}.start();

	}

	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				SetListContent();
			}
		}
	};

	/**
	 * Rebuilds the list from GetDepartmentStatus.xml, keeping only entries whose noon field equals
	 * sDayType. The old adapter is detached with its emptied items, so a failed parse leaves the
	 * list empty.
	 */
	protected void SetListContent() {		
		/****************/
		items.clear();
		// Detaching first stops the old adapter from showing the cleared items.
		listView.setAdapter(null);
		/****************/

		String filename = SkhWebReference.getFILE_PATH() + "/GetDepartmentStatus.xml";

			// 讀取XML至ArrayList中
			try {
				FileInputStream fis = new FileInputStream(filename);
	
				GetDepartmentStatusFromXML xml2Host = new GetDepartmentStatusFromXML();
				Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
	
				List<ScheduleData> hosts = xml2Host.getList();


					System.out.println("sDayType" + sDayType + "/" + hosts.size());
					for (int i = 0; i < hosts.size(); i++) {
						// Noon values are compared as strings, so an entry shows only if its value
						// equals "1", "2" or "3" exactly.
						if (sDayType.equals(hosts.get(i).getNoon())) {

					Map<String, Object> item2 = new HashMap<String, Object>();
					// Only dateDesc and deptName are bound to the row views by the adapter below.
					item2.put("dateDesc", hosts.get(i).getDoctorName() + "(" + hosts.get(i).getSectionName() + ")"); // 醫師名稱(診別)
					item2.put("deptName","目前看診進度:" + hosts.get(i).getClinicalStatus()); // 看診進度
					item2.put("hostDeptName", hosts.get(i).getDepartmentName()); // 醫院科別
					System.out.println("dateDesc" + hosts.get(i).getDoctorName() + "/" + hosts.get(i).getDepartmentName() + "/AAA" + hosts.get(i).getClinicalStatus());
					items.add(item2);
				}
			}
			System.out.println("items" + items);
				
			// 建立Adapter來放置每行的項目
			SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.list_item_two_line_text, new String[] {
						"dateDesc", "deptName" }, new int[] { R.id.itemTitle,
						R.id.itemDescription });
	
			listView.setAdapter(adapter);
			Resources res = this.getResources();
			// A one-pixel GrayGreen2 line separates rows.
			listView.setDivider(res.getDrawable(R.color.GrayGreen2));
			listView.setDividerHeight(1);
			
			/* 避免ListView捲動時重繪黑畫面 */
			listView.setCacheColorHint(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
