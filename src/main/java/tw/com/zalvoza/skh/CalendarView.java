/*
 * Shows a department's clinic sessions as a grid of three time-of-day rows by seven day columns,
 * starting from today, and lists the matching doctors for the selected cell. onCreate draws the
 * grid and starts a thread that calls SkhWebReference.GetWeeklySchedule. A message to
 * progressHandler on the main thread then parses GetWeeklySchedule.xml into hosts. From hosts,
 * CheckGDateSch enables the cells that have sessions and setSchDocList fills the list. Cell
 * clicks, week buttons and list clicks all share m_GDate, m_DayType, currWeekNumber and the shared
 * Calendar cal, which each method resets with setTime before stepping through dates.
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
import android.text.format.Time;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.GetWeeklyScheduleFromXML;

/**
 * 行動掛號
 * 1.在最上方顯示目前的科別名稱，讓使用者確認自己是在哪一個科別上進行掛號
 * 2.顯示最近一週的星期和日期
 * 3.取得所選科別近一星期的門診時段
 */
public class CalendarView extends Activity {

	private String FirstdayStr;
	private String TodayStr;
	/**
	 * Weekday of today from Time.weekDay, 0 for Sunday to 6 for Saturday, used to label every
	 * displayed week because a shift is always exactly seven days.
	 */
	private int TodayWeekNumber;
	private CharSequence m_DeptID;
	private CharSequence m_DeptName;
	/**
	 * Selected date in yyyy/MM/dd form; it must equal ScheduleData.getRegisterDate2() for a
	 * session to match.
	 */
	private CharSequence m_GDate;
	ListView listView;
	/**
	 * Rows behind the doctor list; onItemClick reads the same index that the adapter shows, so it
	 * must only change together with a new adapter.
	 */
	final List<Map<String, Object>> itemsSch = new ArrayList<Map<String, Object>>();
	private Button[][] registerBtns;
	/**
	 * Selected time of day: 1 morning, 2 afternoon, 3 evening, which is the grid row plus one and
	 * is compared with the parsed noon value.
	 */
	private int m_DayType;
	private Calendar cal = Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd",Locale.getDefault());
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd",Locale.getDefault());
	Date dFirst;
	/**
	 * First day of the displayed week; the week buttons move it by seven days, and CheckGDateSch
	 * derives every column date from it.
	 */
	Date workingDateFirst;
	String workingFirstdayStr;
	String workingEnddayStr;
	/**
	 * Holds the seven column dates formatted as yyyy/MM/dd, not weekday names; index j is grid
	 * column j.
	 */
	private String[] dayNames;
	/**
	 * Despite its name, holds the selected grid column (0 to 6), which is reused after a week
	 * change.
	 */
	private int currWeekNumber=0;
	TextView calendarViewTitle;
	ImageButton btnPre;
	ImageButton btnNext;
	ProgressDialog myDialog;
	int m_CurrHour=0;
	/**
	 * Schedule entries parsed from the XML file; it stays empty until the background load posts
	 * its second message.
	 */
	List<ScheduleData> hosts = new ArrayList<ScheduleData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_view);
		// The DEPTNAME extra is needed, since m_DeptName.toString() is called below without a null
		// check.
		Bundle extras = getIntent().getExtras(); // 取出傳遞過來的值
		if (extras != null) {
			m_DeptID = extras.getCharSequence("DEPTID");
			m_DeptName = extras.getCharSequence("DEPTNAME");
		}

		Resources res = getResources();
		TodayStr = dateFormat.format(cal.getTime());
		m_CurrHour = cal.get(Calendar.HOUR_OF_DAY);
		calendarViewTitle = (TextView)this.findViewById(R.id.SchCalendarViewTitle);
		//以目前時間來設定
		Time mTime = new Time();
		mTime.setToNow();    // 取得系統時間
		TodayWeekNumber = mTime.weekDay;
		//取得當天的星期日期
		dFirst = new Date(System.currentTimeMillis());
		FirstdayStr = dateFormat.format(dFirst);
		workingDateFirst = new Date(dFirst.getTime());
		workingFirstdayStr = FirstdayStr;

		registerBtns = new Button[3][7];
		//對照  xml 變數
		//btn00 btn01 btn02 btn03 btn04 btn05 btn06
		//btn10 btn11 btn12 btn13 btn14 btn15 btn16
		//btn20 btn21 btn22 btn23 btn24 btn25 btn26
		//取得星期名稱的陣列
		dayNames = new String[7];

		cal.setTime(dFirst);
		int currDateNumber; //星期的索引，0 為週日、6 為週六
		for (int i=0;i<7;i++) {
			//第一天是他今天的日期，接下來是 +1
			if (i>0)
				cal.add(Calendar.DATE,1);
			dayNames[i]=dateFormat.format(cal.getTime());
			int btnId = res.getIdentifier("dayName"+i, "id", "tw.com.zalvoza.skh");
			TextView dayTextView = (TextView) findViewById(btnId);

			// Wraps the weekday index back into 0 to 6; for example, if today is Thursday (4),
			// column 3 gives 7, which becomes 0 for Sunday.
			currDateNumber = TodayWeekNumber+i;
			if (currDateNumber>6) //如果超過週六了
				currDateNumber = currDateNumber - 7;
			int strId = res.getIdentifier("dayName"+currDateNumber, "string", "tw.com.zalvoza.skh");
			dayTextView.setText(dateFormat2.format(cal.getTime())+"\n"+getString(strId));

			// Marks the morning cell of today's column; this runs before any schedule is loaded,
			// so the cell shows only the icon.
			if (i==0) {
				registerBtnSelected(0,i);
				calendarViewTitle.setText(m_DeptName.toString()+"\n"+dayNames[i]+"上午");
			}
			if (i==6)
				workingEnddayStr = dateFormat.format(cal.getTime());
		}

		myDialog = ProgressDialog.show(this, null, "資料載入中", true);

		// The network call runs off the main thread, and only the message with arg1 equal to 2
		// causes the handler to parse and display data. Because of the finally block, the dialog
		// is dismissed whether the call succeeds or throws.
		new Thread() {
			public void run() {
				try {

					SkhWebReference showWebReference = new SkhWebReference();

					Message m1 = new Message();
					m1.what = 1;
					m1.arg1 = 1;
					progressHandler.sendMessage(m1);

					showWebReference.GetWeeklySchedule(m_DeptID.toString());

					Message m2 = new Message();
					m2.what = 2;
					m2.arg1 = 2;
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();

		// Button ids follow the pattern btn plus row plus column, so "btn" + 1 + 3 resolves btn13.
		for (int i=0;i<registerBtns.length;i++) {
			for (int j=0;j<registerBtns[0].length;j++) {
				int btnId = res.getIdentifier("btn"+i+j, "id", "tw.com.zalvoza.skh");
				registerBtns[i][j] = (Button) findViewById(btnId);
				registerBtns[i][j].setOnClickListener(registerBtnsOnClickListener);
			}
		}

		btnPre = (ImageButton) this.findViewById(R.id.imageButton1);
		btnPre.setOnClickListener(registerBtnPreWeekOnClickListener);
		btnNext = (ImageButton) this.findViewById(R.id.imageButton2);
		btnNext.setOnClickListener(registerBtnNextWeekOnClickListener);
		// Starts on the current week, so going back is disabled; the week buttons only toggle
		// between this week and the next.
		btnPre.setEnabled(false);

		// Setting these after the thread starts is still in time, because the handler runs on the
		// main thread and cannot process the message until onCreate returns.
		m_DayType = 1;
		m_GDate = TodayStr;
		listView = (ListView)findViewById(R.id.SchDocList);

	}

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so its
	 * callback runs there and may touch views.
	 */
	Handler progressHandler = new Handler(new Handler.Callback()
	{
	    @Override
	    public boolean handleMessage(Message msg)
	    {
	        switch(msg.arg1)
	        {
	        	// Load order matters here: hosts must be parsed before CheckGDateSch enables
	        	// cells, and only then are the selected row and list redrawn. The selection is
	        	// always drawn in column 0.
	        	case 2:
	        		setSchList();
	        		CheckGDateSch();
	        		if (m_DayType==1)
	        			registerBtnSelected(0,0);
	        		else if (m_DayType==2)
	        			registerBtnSelected(1,0);
	        		else if (m_DayType==3)
	        			registerBtnSelected(2,0);
	                setSchDocList();
	                break;
	            default:
	                break;
	        }
	        // Returning false leaves the message unhandled by this callback, which lets the
	        // Handler also run its own handleMessage; that method is not overridden here.
	        return false;
	    }
	});

	/**
	 * row is the grid row (time of day) and col is the day column. The day column is stored in
	 * currWeekNumber so a week change keeps the same weekday position.
	 */
	protected void registerBtnSelected(int row, int col) {
		// The column is stored so that the week buttons can select the same column in the new
		// week.
		currWeekNumber = col;
		Resources res = getResources();
		int btnId = res.getIdentifier("btn"+row+col, "id", "tw.com.zalvoza.skh");
		Button btn = (Button) findViewById(btnId);
		btn.setText("");
		btn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_menu_attachment), null, null, null);
		// The row picks the time-of-day label: 2 gives evening, 1 gives afternoon, anything else
		// gives morning.
		calendarViewTitle.setText(m_DeptName.toString()+"\n"+m_GDate+getString(row==2 ? R.string.str_evening : row==1 ? R.string.str_afternoon : R.string.str_morning));
	}

	/**
	 * 所有Button 恢復成為顏色未單選
	 */
	protected void btnsBgColor() {
		for (int i=0;i<registerBtns.length;i++) {
			for (int j=0;j<registerBtns[0].length;j++) {
				int btnId = getResources().getIdentifier("btn"+i+j, "id", "tw.com.zalvoza.skh");
				Button btn = (Button) findViewById(btnId);
				if (i==2) { //上、下、晚各恢復顏色
					btn.setBackgroundResource(R.drawable.cell_shape3);
					btn.setText(R.string.str_evening);
					}
				else if (i==1) {
					btn.setBackgroundResource(R.drawable.cell_shape2);
					btn.setText(R.string.str_afternoon);
				}
				else {
					btn.setBackgroundResource(R.drawable.cell_shape1);
					btn.setText(R.string.str_morning);
				}
				btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
		CheckGDateSch();
	}

	//時段按鈕的監聽器；點選後，依所選時段與日期更新醫師清單並標示所選按鈕
	private View.OnClickListener registerBtnsOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			// Resets all cells first, so that only the clicked cell keeps the selection icon.
			btnsBgColor();
			for (int i=0;i<registerBtns.length;i++) {
				for (int j=0;j<registerBtns[0].length;j++) {
					//Button-row
					if (v==registerBtns[i][j]) {
						// Row i becomes day type i+1; for example, a click on btn12 selects
						// afternoon on dayNames[2].
						m_DayType = i+1;
						m_GDate = dayNames[j]; //依當前週別來取得
						setSchDocList();

						registerBtnSelected(i,j);
					}
				}
			}
		}
	};

	//前一週的監聽器
	private View.OnClickListener registerBtnPreWeekOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			btnsBgColor();

			// 86400000 ms times 7 is one week (604800000 ms) before the current working first day.
			workingDateFirst = new Date(workingDateFirst.getTime() - (86400000L*7));
			workingFirstdayStr = dateFormat.format(workingDateFirst);
			int currDateNumber;
			cal.setTime(workingDateFirst);
			for (int i=0;i<7;i++) {
				//第一天是該週的起始日期，接下來是 +1
				if (i>0)
					cal.add(Calendar.DATE,1);
				dayNames[i]=dateFormat.format(cal.getTime());
				int btnId = getResources().getIdentifier("dayName"+i, "id", "tw.com.zalvoza.skh");
				TextView dayTextView = (TextView) findViewById(btnId);
				// Labels still derive from today's weekday, which is correct because the shift
				// keeps the same weekday in column 0.
				currDateNumber = TodayWeekNumber+i;
				if (currDateNumber>6) //如果超過週六了
					currDateNumber = currDateNumber - 7;
				int strId = getResources().getIdentifier("dayName"+currDateNumber, "string", "tw.com.zalvoza.skh");
				dayTextView.setText(dateFormat2.format(cal.getTime())+"\n"+getString(strId));
				if (i==6)
					workingEnddayStr = dateFormat.format(cal.getTime());
			}
			CheckGDateSch();
			m_GDate = dayNames[currWeekNumber];
			// This title is temporary; registerBtnSelected rewrites it with the label for the
			// actual row.
			calendarViewTitle.setText(m_DeptName.toString()+"\n"+m_GDate+"上午");
			// Keeps the earlier row and column, so the same time of day and weekday position stay
			// selected in the new week.
			registerBtnSelected(m_DayType-1,currWeekNumber);
			setSchDocList();
			// Only two weeks are reachable: going back returns to the current week and enables
			// Next.
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
		}
	};

	//次一週的監聽器
	private View.OnClickListener registerBtnNextWeekOnClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			btnsBgColor();

			// Moves forward exactly one week; afterwards Next is disabled, so the view never goes
			// past the following week.
			workingDateFirst = new Date(workingDateFirst.getTime() + (86400000L*7));
			workingFirstdayStr = dateFormat.format(workingDateFirst);
			///计算加7天。
			int currDateNumber;
			cal.setTime(workingDateFirst);
			for (int i=0;i<7;i++) {
				//第一天是該週的起始日期，接下來是 +1
				if (i>0)
					cal.add(Calendar.DATE,1);
				dayNames[i]=dateFormat.format(cal.getTime());
				int btnId = getResources().getIdentifier("dayName"+i, "id", "tw.com.zalvoza.skh");
				TextView dayTextView = (TextView) findViewById(btnId);
				currDateNumber = TodayWeekNumber+i;
				if (currDateNumber>6) //如果超過週六了
					currDateNumber = currDateNumber - 7;
				int strId = getResources().getIdentifier("dayName"+currDateNumber, "string", "tw.com.zalvoza.skh");
				dayTextView.setText(dateFormat2.format(cal.getTime())+"\n"+getString(strId));
				if (i==6)
					workingEnddayStr = dateFormat.format(cal.getTime());
			}
			CheckGDateSch();
			m_GDate = dayNames[currWeekNumber];
			calendarViewTitle.setText(m_DeptName.toString()+"\n"+m_GDate+"上午");
			registerBtnSelected(m_DayType-1,currWeekNumber);
			setSchDocList();
			btnPre.setEnabled(true);
			btnNext.setEnabled(false);
		}
	};

	/**
	 * Reads the XML from the path that SkhWebReference.getFILE_PATH() returns. hosts is cleared
	 * first, so if parsing throws, hosts stays empty and every cell ends up disabled.
	 */
	private void setSchList() {
	    //全部歸零後才進行資料的加總
	    try {
	        hosts.clear();
	        String filename = SkhWebReference.getFILE_PATH()+"/GetWeeklySchedule.xml";
		    FileInputStream fis;
		    fis = new FileInputStream(filename);
		    GetWeeklyScheduleFromXML xml2Host = new GetWeeklyScheduleFromXML();
	        Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
	        hosts = xml2Host.getList();
	    }
	    catch (Exception exc) {
	    	exc.printStackTrace();
	    }
	}

	/**
	 * Filters hosts down to the entries whose date equals m_GDate and whose noon equals m_DayType.
	 * It then builds a new adapter that shows "doctor (section)" with the memo beneath. If any
	 * noon value is not numeric, parseInt throws and the adapter is not replaced.
	 */
	private void setSchDocList() {
		Resources resources = getResources();
		try
        {
			itemsSch.clear();

	        for (int i=0;i<hosts.size(); i++){
	        	//如果目前日期和表中的資料日期一致就繼續填入
	            if (m_GDate.equals(hosts.get(i).getRegisterDate2())
	            	     && m_DayType == Integer.parseInt(hosts.get(i).getNoon())) {
	            	Map<String, Object> item = new HashMap<String, Object>();

	    		    item.put("docID",hosts.get(i).getDoctorNo());
	    		    item.put("schID",hosts.get(i).getSectionNo());
	    		    item.put("docName0",hosts.get(i).getDoctorName());
	    		    Log.i("aaaaa",hosts.get(i).getDoctorName());
	    		    // docName adds the section for display, while docName0 keeps the bare name
	    		    // that is sent to the detail screen.
	    		    item.put("docName",hosts.get(i).getDoctorName()+"("+hosts.get(i).getSectionName()+")");
	    		    item.put("RegisterDate",hosts.get(i).getRegisterDate());
	    		    item.put("SectionName",hosts.get(i).getSectionName());
	    		    item.put("schName",hosts.get(i).getMemo());
	    		    itemsSch.add(item);
	            }
	        }
      		SimpleAdapter adapSch = new SimpleAdapter(this,
                  itemsSch, R.layout.list_item_two_line_text,
                  new String[] {"docName","schName"},
                  new int[] {R.id.itemTitle,R.id.itemDescription}
                  );
      		listView = (ListView)findViewById(R.id.SchDocList);
      		listView.setAdapter(adapSch);
      		listView.setOnItemClickListener(registerListItemOnClickListener);
      		listView.setDivider(resources.getDrawable(R.color.GrayGreen2));
      		listView.setDividerHeight(1);
      		listView.setCacheColorHint(0);
           }
           catch (Exception exc) {
            exc.printStackTrace();
       }
	}

	/**
	 * Opens DrDetailActivity with the department, date, time of day and the selected row's doctor
	 * and section ids. The request code is the dr_detail_view layout id, and onActivityResult does
	 * nothing beyond calling super.
	 */
	private AdapterView.OnItemClickListener registerListItemOnClickListener =
	        new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	             int position, long id) {
	            try {
	                //視窗的切換 根據row
	            	Intent intent = new Intent();
	            	intent.setClass(CalendarView.this, DrDetailActivity.class);
	            	Bundle bundle = new Bundle();
	            	bundle.putCharSequence("DEPTID", m_DeptID);
	            	bundle.putCharSequence("DEPTNAME", m_DeptName);
	            	bundle.putCharSequence("GDATE", m_GDate);
            		// The day type is sent as a string such as "2", not as an int.
            		bundle.putCharSequence("DAYTYPE", Integer.toString(m_DayType));
            		bundle.putCharSequence("SCHID", (CharSequence) itemsSch.get(position).get("schID"));
            		bundle.putCharSequence("SCHNAME", (CharSequence) itemsSch.get(position).get("schName"));
            		bundle.putCharSequence("DOCID", (CharSequence) itemsSch.get(position).get("docID"));
            		bundle.putCharSequence("DOCNAME", (CharSequence) itemsSch.get(position).get("docName0"));
            		bundle.putCharSequence("RegisterDate", (CharSequence) itemsSch.get(position).get("RegisterDate"));
            		bundle.putCharSequence("SectionName", (CharSequence) itemsSch.get(position).get("SectionName"));
            		intent.putExtras(bundle); // 記得put進去，不然資料不會帶過去哦
	            	CalendarView.this.startActivityForResult(intent, R.layout.dr_detail_view);
	            	 } catch (Exception exc) {
	            		 exc.printStackTrace();
	            	 }
	            }
	    };

	/**
	 * Sets each cell to enabled, with its time-of-day text, only if at least one host entry has
	 * that column's date and that row's noon value; otherwise the cell is disabled and blank.
	 */
	private void CheckGDateSch() {
		String myGDate;
		cal.setTime(workingDateFirst);
		//取得當天的星期日期,也就是workingDateFirst
		//依該陣列來比對所有的 門診資料，有則啟用並更改文字為 上/下/晚;沒有則清空文字並停用
		for (int i=0;i<3;i++) {
			for (int j=0;j<7;j++) {
				int btnId = getResources().getIdentifier("btn"+i+j, "id", "tw.com.zalvoza.skh");
				Button btn = (Button) findViewById(btnId);
				btn.setVisibility(View.VISIBLE);
				// cal is reset at the start of each row, so column j always maps to
				// workingDateFirst plus j days, for every row.
				if (j==0)
					cal.setTime(workingDateFirst);
				else
					cal.add(Calendar.DATE,1);
				myGDate = dateFormat.format(cal.getTime());
				try {
					btn.setEnabled(false);
					btn.setText("");
		    		for (int ii=0; ii<hosts.size(); ii++) {
		            //如果目前日期和表中的資料日期一致就繼續填入
			            if (myGDate.equals(hosts.get(ii).getRegisterDate2())
			            	     && i+1 == Integer.parseInt(hosts.get(ii).getNoon())) {
			            	btn.setEnabled(true);
			            	if (i==2)
			            		btn.setText(R.string.str_evening);
			            	else if (i==1)
			            		btn.setText(R.string.str_afternoon);
			            	else
			            		btn.setText(R.string.str_morning);
			            	// One match is enough to enable a cell, so later entries for the same
			            	// slot are skipped.
			            	break;
			            }
			         }
		    	} catch(Exception e){
		    			e.printStackTrace();
		    		}
			}
		}
	}

	/**
	 * The result from DrDetailActivity is not used, and the grid and list are not reloaded when it
	 * returns.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Does only what the superclass does, so the grid and loaded data are kept only if the
	 * manifest routes configuration changes here instead of recreating the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
