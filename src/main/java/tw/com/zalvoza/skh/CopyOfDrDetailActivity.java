/*
 * Shows one doctor's profile for a chosen clinic session and lets the user add the doctor to
 * favourites, open the doctor's schedule, or register for the session online. onCreate copies the
 * session from the intent extras into the m_ fields, and a worker thread fetches the doctor
 * profile and, when the session has a date, the registration limit. It then posts message 1 so
 * that myHandler runs SetDocContent on the main thread, which renders the profile as HTML and
 * decides which buttons are enabled. Registration runs in this order: initCommonUser, then
 * dialogWithIDAndBirthdate, then getDataInNewThread, then message 4, then writeRegister.
 * writeRegister shows the queue number and, on success, adds a device calendar event with
 * reminders. The schedule buttons return new session values through onActivityResult, which
 * refreshes the same fields and the profile.
 */
package tw.com.zalvoza.skh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhDatabaseHelper;
import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;
import tw.com.zalvoza.skh.infomations.DeptData;
import tw.com.zalvoza.skh.infomations.DoctorData;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.DeleteRegisterFromXML;
import tw.com.zalvoza.skh.xml.GetDepartmentFromXML;
import tw.com.zalvoza.skh.xml.GetDoctorsProfileFromXML;
import tw.com.zalvoza.skh.xml.GetREGMLIMTFromXML;

/**
 * Nearly all state lives in activity fields shared between the UI callbacks, the worker threads
 * and myHandler.
 */
public class CopyOfDrDetailActivity extends FragmentActivity {
	ProgressDialog myDialog;
	
	TextView myTitle1;
	TextView myTitle2;
	TextView myTitle3;
    /**
     * Session context is copied from the intent extras in onCreate and replaced in
     * onActivityResult. The "" defaults keep toString() usable when an optional extra is absent.
     */
    private CharSequence m_DeptID="";
    private CharSequence m_DeptName="";
    private CharSequence m_DocID="";
    private CharSequence m_DocName="";
    /**
     * A non-empty m_GDate turns on the registration-limit lookup, the register button check and
     * the other-doctor button. It is also parsed as yyyy/MM/dd when writeRegister builds the
     * calendar event.
     */
    private CharSequence m_GDate="";
    /**
     * Values "1", "2" and "3" select the 09:00–12:00, 14:00–17:00 and 18:00–21:00 windows that
     * writeRegister uses for the calendar event.
     */
    private CharSequence m_DayType="";
    private CharSequence m_SchID="";
    private CharSequence m_SchName="";
    private CharSequence m_RegisterDate="";
    private CharSequence m_SectionName="";

	/**
	 * Cleared in onCreate and looked up by list position in registerSpinnerOnItemSelectedListener
	 * under the key "hostSchData".
	 */
	List<Map<String,Object>> itemsSch = new ArrayList<Map<String,Object>>();
	
	Button btnRegist;
	Button btnDocSch;
	Button btnOtherDoc;
	Button btnFavote; 
	
	AlertDialog dialog; //login dialog
	EditText inputID;  //輸入登入者病歷號/身分證號
	EditText inputBDay; //輸入登入者出生日期
	/**
	 * strChartNo and strLoginUserId are sent to getWriteRegister. They are set from the typed ID
	 * or from a chosen common-use user.
	 */
	String strChartNo;
	String strLoginUserId;
	/**
	 * Seven-digit ROC birth date built by SkhUtilities.birthDateIn7digis. The birthday picker
	 * reads it back as three year digits, two month digits, then the day.
	 */
	String strLoginBirth;
	
	//for Dialog Date picker
  	public static DatePickerDialog datePickerDialog;
	/**
	 * Birthday picker state; mYear holds an ROC year once a date has been set.
	 */
	int mDay, mYear, mMonth;
	static final int DATE_DIALOG_ID = 1;
	
	private Calendar cal = Calendar.getInstance();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	int m_currSelectedIndex=0;
	String FR; //交易序號
	String writeRegistResult; //立即掛號回傳訊息
	String registerNumber=""; //掛號結果(第23號)
	
	SkhWebReference skhWebReference = new SkhWebReference();
	
	ImageView drImage;
	String drImg;
	
	//for Registration
	Cursor cUser;
	/**
	 * Created in initCommonUser with no cursor; the loader callbacks swap the users cursor in and
	 * out.
	 */
	CommonUseUserCursorAdapter userAdapter;
	/**
	 * Request code for DocSchActivity; both schedule buttons use it, and onActivityResult only
	 * handles this code.
	 */
	public static final int REQ_CODE_DEPTLIST_VIEW = 9;
	
	ListView userList;	
	/**
	 * Built on the first successful tap of the common-use button and reused on later taps.
	 */
	AlertDialog userDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dr_detail_view);  	
		
		Bundle extras = this.getIntent().getExtras(); 
		
        if (extras != null) {
	         m_DocID  = extras.getCharSequence("DOCID");
	         m_DocName  = extras.getCharSequence("DOCNAME");

	         // Each optional extra falls back to "". DOCID and DOCNAME are copied as given, and
	         // DEPTID keeps its "" default when absent.
	         if (extras.getCharSequence("DEPTNAME")!=null) 
	        	 m_DeptName = extras.getCharSequence("DEPTNAME");
	         else 
	        	 m_DeptName="";
	         
	         if (extras.getCharSequence("DEPTID")!=null) {
	        	 m_DeptID = extras.getCharSequence("DEPTID");
	         }
        	 
	         if (extras.getCharSequence("SCHID")!=null) 
	        	 m_SchID = extras.getCharSequence("SCHID");
	         else 
	        	 m_SchID ="";

	         if (extras.getCharSequence("SCHNAME")!=null) 
	        	 m_SchName = extras.getCharSequence("SCHNAME");
	         else 
	        	 m_SchName = "";
	        
	         if (extras.getCharSequence("DAYTYPE")!=null) 
	        	 m_DayType = extras.getCharSequence("DAYTYPE");
	         else 
	        	 m_DayType="";
	         	        	 
	         if (extras.getCharSequence("GDATE")!=null) 
	        	 m_GDate = extras.getCharSequence("GDATE");
	         else 
	        	 m_GDate="";
	         
	         if (extras.getCharSequence("RegisterDate")!=null)  
	        	 m_RegisterDate = extras.getCharSequence("RegisterDate");
	         else 
	        	 m_RegisterDate="";

	         
	         if (extras.getCharSequence("SectionName")!=null)  
	        	 m_SectionName = extras.getCharSequence("SectionName");
	         else 
	        	 m_SectionName="";
	         
        }
        
       

        final SkhWebReference showWebReference = new SkhWebReference();
        
        // The progress dialog stays up until the worker's finally block dismisses it, whether the
        // downloads succeed or throw.
        myDialog = ProgressDialog.show(this, null, "\ufffd\ufffd\u01b8\ufffd\ufffdJ\ufffd\ufffd",true); //Display Progressbar
        new Thread() 
        {
	        public void run() 
	        {
	            try{                
			    	// Only a session with a date needs the limit data that SetDocContent reads to
			    	// decide the register button.
			    	if (m_GDate.toString().length()>0) //代表可以執行預約-尚有號
			    		showWebReference.GetREGMLIMT("DATE", m_RegisterDate.toString(),m_DayType.toString(),m_DeptID.toString(),m_DocID.toString());
			    	
			    	showWebReference.GetDoctorsProfile(m_DocID.toString());
					
			    	// Message 1 is sent only if both calls return without throwing. myHandler runs
			    	// it on the main thread after onCreate returns, so the views found below are
			    	// assigned by then.
			    	Message m = new Message();
					m.what = 1;
			    	myHandler.sendMessage(m);
	            }
	            catch (Exception e) { 
 	                e.printStackTrace(); 
	            } finally {
	            	myDialog.dismiss(); // Close ProgressBar
	            }
	        }
        }.start();
        
    	myTitle1 = (TextView) findViewById(R.id.DrDetailViewTitle1); 
    	myTitle2 = (TextView) findViewById(R.id.DrDetailViewTitle2); 
    	myTitle3 = (TextView) findViewById(R.id.DrDetailViewTitle3); 
    	
    	// The department and doctor name are joined with no separator here; onActivityResult puts
    	// a newline between them.
    	myTitle1.setText(m_DeptName.toString() + m_DocName.toString() + "\ufffd\ufffdv");
    	// The second title combines the session date, the day-part text from
    	// SkhUtilities.GetDayTypeStr and the section name.
    	myTitle2.setText(m_GDate + SkhUtilities.GetDayTypeStr(m_DayType.toString()) + m_SectionName);
    	myTitle3.setText(m_SchName.toString());
    	
		// TodayStr holds today's date as yyyy/MM/dd.
		TodayStr = dateFormat.format(cal.getTime());
		
		itemsSch.clear();

		//取得按鈕Control
        btnRegist = (Button) this.findViewById(R.id.BtnRegist);
        btnRegist.setOnClickListener(goRegist);
        btnDocSch = (Button) this.findViewById(R.id.BtnDocSch);
        btnDocSch.setOnClickListener(goDocSch);
        btnOtherDoc = (Button) this.findViewById(R.id.BtnOtherDoc);
        btnOtherDoc.setOnClickListener(goOtherDoc);
        btnFavote = (Button) this.findViewById(R.id.BtnFavote);
        btnFavote.setOnClickListener(goFavote);

        // Registration stays off until SetDocContent finds an availability flag ending in 'Y'.
        btnRegist.setEnabled(false); //立即掛號Disable
        btnRegist.setTextColor(0xff606060);
        
        
    }
    
    /**
     * Builds the DatePickerDialog for DATE_DIALOG_ID with mYear, mMonth and mDay, then uses
     * reflection to hide the dialog's year control and calendar view.
     */
    private DatePickerDialog customDatePicker() {
    	DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth, mDay);

    	try {
    	    // The dialog's private fields are scanned by name, because the inner DatePicker and
    	    // its year view have no public accessors.
    	    Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
    	    for (Field datePickerDialogField : datePickerDialogFields) {
    	        if (datePickerDialogField.getName().equals("mDatePicker")) {
    	            datePickerDialogField.setAccessible(true);
    	            DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
    	            Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
    	            for (Field datePickerField : datePickerFields) {
    	                // Either field name is accepted. The matching view is set to GONE so only
    	                // month and day stay visible.
    	                if ("mYearPicker".equals(datePickerField.getName()) || "mYearSpinner".equals(datePickerField.getName())) {
    	                    datePickerField.setAccessible(true);
    	                    Object yearPicker = new Object();
    	                    yearPicker = datePickerField.get(datePicker);
    	                    ((View) yearPicker).setVisibility(View.GONE);
    	        	    	datePicker.setCalendarViewShown(false);
    	                }
    	            }
    	        }
    	    }
    	} catch (Exception ex) {
    	}

    	// Any reflection failure is swallowed by the empty catch above, and the dialog is then
    	// returned with its default layout.
    	return dpd;
    }
    
    /**
     * Looks up a department number by name in the cached GetDepartment_99.xml file. It returns ""
     * for an empty name, for no match, or when reading or parsing fails.
     */
    public String getDeptID(String deptName){
    	Log.d("DrDetailActivity","getDeptID()");
    	String returnStr = "";
    	String filename = SkhWebReference.getFILE_PATH() + "/GetDepartment_99.xml";
    	if(!deptName.equals("")){
    		Log.d("DrDetailActivity","deptName: " + deptName);
    		try{
    			FileInputStream fis = new FileInputStream(filename);
    			GetDepartmentFromXML xml2Host = new GetDepartmentFromXML();
    			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
    			List<DeptData> hosts = xml2Host.getList();
    			int i = 0;
    			while(i<hosts.size()){
    				DeptData host = hosts.get(i);
    				// Uses a substring match, so the first department whose name contains deptName
    				// wins, even if a later one matches exactly.
    				if(host.getDepartmentName().contains(deptName)){
    					returnStr = host.getDepartmentNo();
    					Log.d("deptID",returnStr);
    					break;
    				}
    				i++;
    			}
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (SAXException e) {
    			e.printStackTrace();
    		}
    	}
    	return returnStr;
    }
    
	/**
	 * Loader callbacks for the common-use user list; the latest cursor is kept in cUser for the
	 * chooser dialog.
	 */
	private LoaderCallbacks<Cursor> userDataCallback = new LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// cUser is what btnCommonUse checks for emptiness and what the item click reads by
			// position.
			cUser = data;
			userAdapter.swapCursor(cUser);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// On reset the adapter drops its cursor so it no longer reads a closed one.
			userAdapter.swapCursor(null);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Queries the content provider's common_use_user table, newest row first (_id DESC).
			return new CursorLoader(CopyOfDrDetailActivity.this, 
					Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"), 
					new String[]{"_id", "name", "personal_id", "med_record_id", "birth_date"}, 
					null, 
					null, 
					"_id DESC");
		}

	};
	
    /**
     * Starts loader 0 for saved users and builds the ListView and adapter used by the common-use
     * chooser. goRegist calls it before showing the login dialog.
     */
    public void initCommonUser() {
		getSupportLoaderManager().initLoader(0, null, userDataCallback);

		// UserList ready
		userList = new ListView(CopyOfDrDetailActivity.this);
		userList.setCacheColorHint(0); // 解決scrollview黑色背景的情況
		userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
		userList.setDividerHeight(1);
		
		// The adapter starts with a null cursor; onLoadFinished supplies it. It maps name and
		// birth_date, but only one target view, itemTitle1, is given.
		userAdapter = new CommonUseUserCursorAdapter(
				CopyOfDrDetailActivity.this, R.layout.list_item_onetext, null,
				new String[] { "name", "birth_date" }, new int[] { R.id.itemTitle1 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		userList.setAdapter(userAdapter);
	}
    
    /**
     * Builds and shows the online-registration login dialog with an ID field, a birthday field and
     * three buttons. The dialog is kept in the field dialog so getDataInNewThread can dismiss it.
     */
    public void dialogWithIDAndBirthdate() {
		final View textEntryView = LayoutInflater.from(CopyOfDrDetailActivity.this).inflate(
				R.layout.dialog_id_and_birthdate, null);

		inputID = (EditText) textEntryView.findViewById(R.id.inputID);
		inputBDay = (EditText) textEntryView.findViewById(R.id.inputBDay);
		// Tapping the birthday field opens a year/month/day number-picker dialog instead of a
		// keyboard.
		inputBDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// assign and init NumberPicker from Layout
				LinearLayout datePickerLayout = SkhUtilities
						.getDatePickerLayout(CopyOfDrDetailActivity.this);
				// The layout's children 0, 2 and 4 are taken as the year, month and day pickers.
				final com.michaelnovakjr.numberpicker.NumberPicker yearPicker = (com.michaelnovakjr.numberpicker.NumberPicker) datePickerLayout
						.getChildAt(0);
				final com.michaelnovakjr.numberpicker.NumberPicker monthPicker = (com.michaelnovakjr.numberpicker.NumberPicker) datePickerLayout
						.getChildAt(2);
				final com.michaelnovakjr.numberpicker.NumberPicker dayPicker = (com.michaelnovakjr.numberpicker.NumberPicker) datePickerLayout
						.getChildAt(4);

				// setRange for yearPicker
				Calendar today = Calendar.getInstance();
				// Converts to an ROC year by subtracting 1911; for example, CE 2000 becomes 89.
				// The picker then allows 1 up to the current ROC year.
				final int nowYear = today.get(Calendar.YEAR) - 1911;
				yearPicker.setRange(1, nowYear);
				// Defaults to 50 years before the current ROC year when no birth date has been
				// chosen yet.
				int defaultYear = nowYear - 50;
				yearPicker.setCurrent(defaultYear);

				// setRange for dayPicker by selected year and month
				SkhUtilities.setDayPickerRange((yearPicker.getCurrent() + 1911),
						(monthPicker.getCurrent() - 1), dayPicker);

				// set login_birth if it's not empty
				if (strLoginBirth != null) {
					// Restores a previous choice from the seven-digit string: substring(0,3) is
					// the year, (3,5) the month, and the rest the day.
					yearPicker.setCurrent(Integer.valueOf((strLoginBirth)
							.substring(0, 3)));
					monthPicker.setCurrent(Integer.valueOf((strLoginBirth)
							.substring(3, 5)));
					dayPicker
							.setCurrent(Integer.valueOf((strLoginBirth).substring(5)));
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						CopyOfDrDetailActivity.this)
						.setView(datePickerLayout)
						.setTitle("請輸入出生日期")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										int intYear = yearPicker.getCurrent();
										int intMonth = monthPicker.getCurrent();
										int intDay = dayPicker.getCurrent();

										// On OK, the ROC year, month and day are stored as the
										// seven-digit value sent to registration, and shown in
										// words in the field.
										strLoginBirth = SkhUtilities.birthDateIn7digis(
												intYear, intMonth, intDay);
										inputBDay.setText("民國 " + intYear + " 年 "
												+ intMonth + " 月 " + intDay + " 日");
									}
								});
				dialog.show();

			}
		});

		Button btnCommonUse = (Button) textEntryView.findViewById(R.id.btnCommonUse);
		btnCommonUse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser dialog is built once and reused. cUser comes from the loader started
				// in initCommonUser; before that load has finished there are no users to pick yet.
				if (userDialog != null) {
					userDialog.show();
				} else if (cUser == null || cUser.getCount() == 0) {
					// No saved users are loaded yet, or the table is empty; only a notice is
					// shown.
					AlertDialog.Builder messageBox = new AlertDialog.Builder(CopyOfDrDetailActivity.this);
					messageBox.setTitle(R.string.common_user_empty);
					messageBox.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
					messageBox.show();
				} else {
					// Selecting a user fills the ID and birthday fields and the stored
					// credentials, then closes the chooser.
					userList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							cUser.moveToPosition(position);
							// birth_date is stored as CE year/month/day separated by "/"; the
							// three parts are read by index 0, 1 and 2.
							String[] cBDayArray = cUser
									.getString(cUser.getColumnIndex("birth_date")).split("/");
							strLoginUserId = cUser.getString(cUser
									.getColumnIndex("personal_id"));
							strChartNo = cUser.getString(cUser
									.getColumnIndex("med_record_id"));
							// The chart number is preferred. The personal ID is shown only when
							// the chart number is empty, and either is shown masked with '*' via
							// replaceCharsInTheMiddle.
							if (!strChartNo.equals("")) {
								inputID.setText(SkhUtilities.replaceCharsInTheMiddle(
										strChartNo, '*', 4));
							} else if (!strLoginUserId.equals("")) {
								inputID.setText(SkhUtilities.replaceCharsInTheMiddle(
										strLoginUserId, '*', 4));
							}

							int intYear = Integer.valueOf(cBDayArray[0]) - 1911; // saved in CE so that we'll transfer to ROC

							int intMonth = Integer.valueOf(cBDayArray[1]);
							int intDay = Integer.valueOf(cBDayArray[2]);
							strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth,
									intDay);
							inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 "
									+ intDay + " 日");

							userDialog.dismiss();
						}

					});

					AlertDialog.Builder userBuilder = new AlertDialog.Builder(CopyOfDrDetailActivity.this)
							.setTitle(R.string.choose_common_user).setView(userList);
					// Keeping the shown dialog lets later taps reuse it through userDialog.show().
					userDialog = userBuilder.show();
				}
			}

		});

		// Cancel closes the whole activity, not just the dialog.
		Button btnNegative = (Button) textEntryView.findViewById(R.id.btnNegative);
		btnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	finish();
			}
		});
		Button btnPositive = (Button) textEntryView.findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	        	// The ID is upper-cased so a lowercase letter prefix still passes App.checkCardId.
	        	String inputIDStr = inputID.getText().toString().toUpperCase();
	        	System.out.println("App.checkCardId" +App.checkCardId(inputIDStr));
	        	// An empty field, or masked text containing '*', is rejected with a retry notice.
	        	if(inputIDStr.equals("")||inputIDStr.contains("*")){
		        	System.out.println("else Robin 2");
		        	new AlertDialog.Builder(CopyOfDrDetailActivity.this)
		    		.setTitle("通知")
		    		.setMessage("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!")
		    		.setPositiveButton("確定",null).show();
	        	}
	    		else {
	    			strLoginUserId = inputIDStr;
	    			strChartNo = inputIDStr;
	    			
	    			// These two fixed ID values skip the ID checksum and go straight to
	    			// registration.
	    			if (inputIDStr.equals("AC11111115") || inputIDStr.equals("E299999995")){
		    				strLoginUserId = inputIDStr;
		    				strChartNo = inputIDStr;	    				
				    		getDataInNewThread();	    				
	    			} else { 
			    		
		    		    // A valid national ID registers at once. Otherwise a warning lets the user
		    		    // continue anyway or close it and edit.
		    		    if (App.checkCardId(inputIDStr)) { //valid national ID
		    		    	strLoginUserId = inputIDStr;
		    		    	strChartNo = inputIDStr;
		    		    	System.out.println("Robin");	    		    	
				    		getDataInNewThread();
		    		    } else {
		    		    	strChartNo = inputIDStr;
		    		    	strLoginUserId = inputIDStr;
		    		    	System.out.println("else Robin");
		    		    	new AlertDialog.Builder(CopyOfDrDetailActivity.this)
		    		    	.setTitle("通知")
		    		    	.setMessage("本國身分證驗證錯誤，請重新確認")
		    		    	.setPositiveButton("繼續掛號", new DialogInterface.OnClickListener() {
		    		    	    @Override
		    		    	    public void onClick(DialogInterface dialog, int which) {
		    		    	    	getDataInNewThread();
		    		    	    }
		    		    	})
		    		    	.setNegativeButton("修改", new DialogInterface.OnClickListener() {
		    		    	    @Override
		    		    	    public void onClick(DialogInterface dialog, int which) {
		    		    	    	dialog.dismiss();
		    		    	    }
		    		    	}).show();
		    		    }
		    		    System.out.println("if else Robin");
		    		    
		    		    
	    			}
	    			
	    		}
				
			}
		});
					
		// The dialog is kept in the field dialog, which getDataInNewThread dismisses before
		// registering.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CopyOfDrDetailActivity.this)
				.setTitle("線上掛號")
				.setView(textEntryView);
		dialog = builder.show();

	}
		
    
    /**
     * Date-set listener for the custom DatePickerDialog. It stores the year as ROC and passes the
     * picked values to updateDate.
     */
    DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			// The year is converted to ROC, but updateDate receives the same ROC value, so mYear
			// ends up in ROC either way.
			mYear = year - 1911;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			updateDate(mYear, monthOfYear, dayOfMonth);
		}
    	
	   };

	   
	/**
	 * Writes the date into the birthday field in ROC form, stores it in the picker fields, and
	 * shows DATE_DIALOG_ID again.
	 */
	protected void updateDate(int intYear, int intMonth, int intDay) {
		
		inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");
		
		mYear = intYear;
		mMonth = intMonth;
		mDay = intDay;

		showDialog(DATE_DIALOG_ID);
	}
	   
    /**
     * Supplies the managed dialog for showDialog. Only DATE_DIALOG_ID gets a dialog, with its
     * title cleared; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	DatePickerDialog datePickerDialog = null;
    	
    	switch (id) {
           case DATE_DIALOG_ID:
           		datePickerDialog = customDatePicker();
           		datePickerDialog.setTitle("");
           		break;
			default:;
        }
        return datePickerDialog;
    }
     
    /**
     * Runs worker results on the main thread: what 1 renders the doctor profile and what 4
     * processes the registration reply. Other values do nothing here.
     */
    private Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {
   		switch (msg.what) {
   		case 1:
   			SetDocContent();
   			break;

   		case 4:
   			writeRegister();
   			break;   			
   			
   			default:;
   		}
   		super.handleMessage(msg);
   		}
   	};
       
   	/**
   	 * Reads the cached doctor profile and turns its first entry into HTML for the WebView, starts
   	 * the photo download when the image URL changed, and sets button states. When the session has
   	 * a date, it also decides whether registration is allowed from the limit file. A failure in
   	 * the profile part still loads an empty page.
   	 */
   	@SuppressLint("LongLogTag")
	protected void SetDocContent() {
   		String docDesc="";
   		try {

   			// Reads the file from the shared path; a missing or malformed file lands in the catch,
   			// leaving docDesc with no profile sections.
   			String filename = SkhWebReference.getFILE_PATH() + "/GetDoctorsProfile.xml"; 
   			FileInputStream fis = new FileInputStream(filename);
   			
   			GetDoctorsProfileFromXML xml2Host = new GetDoctorsProfileFromXML();  			
   			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
   			
   			List<DoctorData> hosts = xml2Host.getList();
   			//時段代碼以V開頭時，加上預約看診提示
   			
   			
   			if(hosts.size()>0){
   				
   				// Section codes starting with "V" get an extra notice about booking ahead by
   				// phone.
   				if ((m_SchID!=null)&&(m_SchID.length()>0)) {
   					if ((m_SchID.toString().substring(0, 1).equals("V")))  {
   						docDesc += "<p>此門診為預約看診"+"』"+"並且確認是否撥出預約(電話："+
   								"<a href='tel:0212345678,1234'>02-12345678#1234</a>)</p>";
   					}
   				}
   			
   				// setBtnsEnable runs here only when the profile has at least one entry.
   				setBtnsEnable();
   				
   				Log.d("SetDocContent","m_DeptID: " + m_DeptID);   				
   				String sImg = hosts.get(0).getDoctorIMG();
   				
   				// drImg remembers the last URL, so the same photo is not fetched again after a
   				// refresh.
   				if ((sImg!=null)&&(sImg.length()>0)) {
   					if ((sImg.equals(drImg)==false)) {
   						//空白圖片	   					
   						drImg=sImg;
   						
   						drImage = (ImageView) findViewById(R.id.imgDr);
   						// Clears the previous doctor's photo while the new one downloads.
   						drImage.setImageBitmap(null); 
 
   						//Cache Image downloaded and automatic fix image size   		   					
   						DownloadDrImgFromUrlAsyncTask asyncTask = new DownloadDrImgFromUrlAsyncTask();
   						asyncTask.execute(sImg);
   					}
				}
   				
   				// Only hosts.get(0) is used. Each optional section is appended only when its text
   				// is non-empty, so empty fields leave no heading behind.
   				docDesc += "<h1>科別:";
   				docDesc += hosts.get(0).getDoctorDEPT();
   				docDesc += "</h1>";
   				docDesc += "<h1>現任職稱:";
   				docDesc += hosts.get(0).getDoctorTitles();
   				docDesc += "</h1>";
   				if (hosts.get(0).getDoctorExperience().length()>0) {
	   				docDesc += "<h1>經歷:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorExperience();
	   				docDesc += "</p>";
				}
   				if (hosts.get(0).getDoctorDegree().length()>0) {
	   				docDesc += "<h1>學歷:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorDegree();
	   				docDesc += "</p>";
   				}
   				if (hosts.get(0).getDoctorSpecialty().length() >0) {
	   				docDesc += "<h1>病症參考:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorSpecialty();
	   				docDesc += "</p>";
   				}
   				if (hosts.get(0).getDoctorCredentials().length()>0) {
	   				docDesc += "<h1>專科證書:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorCredentials();
	   				docDesc += "</p>";
   				}
   				if (hosts.get(0).getDoctorHonorDeeds().length()>0) {
	   				docDesc += "<h1>榮譽事蹟:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorHonorDeeds();
	   				docDesc += "</p>";
   				}
   				if (hosts.get(0).getDoctorTeach().length()>0) {
	   				docDesc += "<h1>教職:</h1><p>";
	   				docDesc += hosts.get(0).getDoctorTeach();
	   				docDesc += "</p>";
   				}
   			}
   			
   		} catch (Exception e) {
   			e.printStackTrace();
		}
   		
   		// The viewport is fixed at width 320, and the transparent body lets the layout background
   		// show through.
   		String sHtml = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
   		+ "<meta name=\"viewport\" content=\"width = 320\">"
   		+ "<head><style type=\"text/css\">"
   		+ "body{font-size:16px;background-color:transparent;margin:5px;}"
   		+ " p {line-height:1.5em;text-indent:1em;}"
   		+ " h1 {font-size:16px;color:#294276;}"
   		+ " img {width: 140px;}"
   		+ "</style></head><body>" 
   		+ docDesc + "<p>&nbsp;</p></body></html>";

   		WebView myWebView = (WebView) findViewById(R.id.WebView01);

   		// From Honeycomb on, software rendering is switched on so the transparent WebView
   		// background is drawn.
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
   			webViewBgTransFix(myWebView);

   		myWebView.loadDataWithBaseURL(null, sHtml, "text/html", "utf-8", null);
   		myWebView.setBackgroundColor(Color.TRANSPARENT); 
   		
   		//判斷Button1的Enable狀態
   		if (m_GDate.toString().length()>0) {
   			//比對立即掛號權限
   			boolean hasOutput=false;
			// The registration limit is read from the cached GetREGMLIMT_DATE.xml.
			String filename2 = SkhWebReference.getFILE_PATH() + "/GetREGMLIMT_DATE.xml";
			
			try {
				
				// Registration is disabled first, so any read or parse failure below leaves it
				// disabled.
				btnRegist.setEnabled(false); //立即掛號Disable
		        btnRegist.setTextColor(0xff606060); 

				
				// The first parse, with DeleteRegisterFromXML, only checks whether the reply has
				// any entries.
				FileInputStream fis2 = new FileInputStream(filename2);
				DeleteRegisterFromXML xml2Host2 = new DeleteRegisterFromXML();  			
   			
   				Xml.parse(fis2, Xml.Encoding.UTF_8, xml2Host2);
   				List<ScheduleData> hosts2 = xml2Host2.getList();   				
   				
   				Log.d("hosts0.size()","hosts0.size(): " + hosts2.size());
   				
				if(hosts2.size()>0){					
					hasOutput=true;
				}
				
				fis2.close();
				
				Log.d("hasOutput","hasOutput: " + hasOutput);
				
				if (hasOutput) {
					
					// The stream was closed, so the file is opened again for the second parser,
					// which extracts the availability flag.
					fis2 = new FileInputStream(filename2);
					GetREGMLIMTFromXML xml2Host3 = new GetREGMLIMTFromXML();
		   			
	   				Xml.parse(fis2, Xml.Encoding.UTF_8, xml2Host3);
	   				List<ScheduleData> hosts3 = xml2Host3.getList();
	   				
	   				Log.d("hosts2.size()","hosts2.size(): " + hosts3.size());
	   				
	   				if(hosts3.size()>0){
	   					
	   					String getRegisterAvailableFlag = hosts3.get(0).getRegisterAvailableFlag();
	   					Log.d("getRegisterAvailableFlag",getRegisterAvailableFlag);
	   					
	        			if (getRegisterAvailableFlag.length()>0) {
	        				// Only the flag's last character counts: for example, "NY" enables
	        				// registration, while "YN" or an empty flag leaves it disabled.
	        				if ((getRegisterAvailableFlag.charAt(getRegisterAvailableFlag.length()-1)=='Y'))
	        				{
	        					//判別是否有立即掛號權限			
	        					btnRegist.setEnabled(true); //立即掛號Enable
	      			        	btnRegist.setTextColor(0xFFFFFFFF);
	        				}
	        			}
	   				}
					fis2.close();
				}
				
	   		} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
   		} 

   	}

   	/**
   	 * Turns off hardware acceleration for this WebView alone; it is called only on Honeycomb or
   	 * later.
   	 */
   	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void webViewBgTransFix(WebView webView) {
   		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
   	}    
   	
   	
   	/**
   	 * Handles the session DocSchActivity chose. It updates the date, day type, section and
   	 * possibly the doctor, retitles the screen, refetches when the doctor changed, and resets the
   	 * button states.
   	 */
   	@Override
   	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled result leaves the current session untouched.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch(requestCode) {
        
        case REQ_CODE_DEPTLIST_VIEW:{ //重新設定日期，並重新下載回診醫師資料
	        	final Bundle extras = data.getExtras();

	            if (extras != null) {
	            	boolean refreshDocProfile=true;	            	
			         m_RegisterDate =  extras.getCharSequence("RegisterDate");			         
			         m_GDate =  extras.getCharSequence("RegisterDate2");
			         m_DayType =  extras.getCharSequence("Noon");
			         
			         
			         // The returned doctor number decides whether the profile must be fetched
			         // again.
			         CharSequence docNo = extras.getCharSequence("DoctorNo");
			         
			         //如果未改門診醫師資料，就不用重新下載資料
			        if  (m_DocID!=docNo){
				         m_DocID =  extras.getCharSequence("DoctorNo");			         
				         m_DocName =  extras.getCharSequence("DoctorName");
			        }
			        else {
			        	refreshDocProfile=false;
			        }
			        
			         m_SchID =  extras.getCharSequence("SectionNo");
			         m_SchName =  extras.getCharSequence("SectionName");
			         
			         // The new title splits department and doctor onto two lines, and the schedule
			         // title is cleared.
			         myTitle1.setText(m_DeptName.toString() + "\n" + m_DocName.toString() + "醫師");
			         myTitle2.setText(m_GDate + SkhUtilities.GetDayTypeStr(m_DayType.toString()) + m_SectionName);
			         myTitle3.setText("");
			                  
			         // Repeats the onCreate fetch and posts message 1 so SetDocContent redraws
			         // with the new session.
			         if (refreshDocProfile==true){
				         final SkhWebReference showWebReference = new SkhWebReference();
				         myDialog = ProgressDialog.show(this,  null, "資料載入中",true);			        
				         new Thread() {
				            	public void run() {
					            try {
							    	showWebReference.GetREGMLIMT("DATE", m_RegisterDate.toString(),m_DayType.toString(),m_DeptID.toString(),m_DocID.toString());
							    	showWebReference.GetDoctorsProfile(m_DocID.toString());
									
							    	Message m = new Message();
									m.what = 1;
							    	myHandler.sendMessage(m);					            	
					            } catch (Exception e) { 
			                		e.printStackTrace(); 
					            } finally {
					            	myDialog.dismiss(); // Close ProgressBar
					            }
				            }
				         }.start();
			         }
			         
			         // Runs immediately with the new m_GDate and m_DocID, before the background
			         // refresh finishes.
			         setBtnsEnable();
	            }

	            
        	}
            break;
       }
        // The superclass is called after handling, also for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disables favourites when SkhUtilities.DoctorInFavorite finds this department and doctor. The
     * other-doctor button is enabled only when the session has a date. Gray (0xff606060) marks a
     * disabled button and white an enabled one.
     */
    private void setBtnsEnable() {
         //判斷加入我的最愛功能是否要Enable
        if(SkhUtilities.DoctorInFavorite(CopyOfDrDetailActivity.this, m_DeptID.toString(), m_DocID.toString())) {
        	btnFavote.setEnabled(false); 
        	btnFavote.setTextColor(0xff606060); 
        } else {
        	btnFavote.setEnabled(true); //加入我的最愛Enable
        	btnFavote.setTextColor(0xFFFFFFFF);
        	
        }           

        //判斷回診醫師按鈕是否要Enable
        if(m_GDate.toString().length()<=0)	{
        	btnOtherDoc.setEnabled(false); //回診醫師Disable
        	btnOtherDoc.setTextColor(0xff606060); 
        } else {
        	btnOtherDoc.setEnabled(true); //回診醫師Enable
        	btnOtherDoc.setTextColor(0xFFFFFFFF);
        }        
    }
    

    @Override
    protected void onPause() {
        super.onPause();       
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //按鈕-加入我的最愛
    View.OnClickListener goFavote = new View.OnClickListener() {
        // Saves the current department and doctor as a favourite row in the local SCHDATA table.
        public void onClick(View v) {
        	
        	SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(CopyOfDrDetailActivity.this);
        	
    	    try {
    	    	// createDataBase runs before the writable handle is taken, so the database exists
    	    	// on first use.
    	    	myDbHelper.createDataBase();
    	    	SQLiteDatabase db = myDbHelper.getWriteDB();
    	    	
    	    	ContentValues args = new ContentValues();
    	    	args.put("DEPTID", m_DeptID.toString());
    	        args.put("DEPTNAME", m_DeptName.toString());
    	        // Date, day type and section are stored empty, so the favourite refers to the
    	        // doctor, not to one session.
    	        args.put("GDATE", "");
    	        args.put("DAYTYPE", "");
    	        args.put("DOCID", m_DocID.toString());
    	        args.put("DOCNAME", m_DocName.toString());
    	        args.put("SCHID", "");
    	        
    	        db.insert("SCHDATA", null, args);
    	        db.close();
    	    
    	        // The success notice appears only after insert; any exception skips it without a
    	        // message.
    	        new AlertDialog.Builder(CopyOfDrDetailActivity.this).setMessage("加入成功").setPositiveButton("確定", null).show();

    	    } catch(IOException ioe) {
   			} catch(Exception e) {
   		    }
            
        }
    };

    //按鈕-醫師門診
    View.OnClickListener goDocSch = new View.OnClickListener() {
        // Opens DocSchActivity in mode "1" with the current session. The chosen result comes back
        // through onActivityResult under REQ_CODE_DEPTLIST_VIEW.
        public void onClick(View v) {
        	/*
        	  上午：09:00～12:00
        	  下午：14:00～17:00
        	  晚上：18:00～21:00 
        	  */
        	  
        	Intent intent = new Intent(CopyOfDrDetailActivity.this, DocSchActivity.class);
        	final Bundle extras = new Bundle(); 
        	extras.putCharSequence("DEPTID", m_DeptID); //門診代碼
        	extras.putCharSequence("DEPTNAME", m_DeptName); //科別
        	extras.putCharSequence("RegisterDate",m_RegisterDate); //掛號日期
        	extras.putCharSequence("RegisterDate2",m_GDate); //掛號時間
        	extras.putCharSequence("DAYTYPE",m_DayType); //上午、下午、晚上
        	extras.putCharSequence("DOCID", m_DocID); //醫師代碼
        	extras.putCharSequence("DOCNAME", m_DocName); //醫師姓名
        	extras.putCharSequence("DEPTMODE", "1"); //門診模式
        	extras.putCharSequence("SectionNo", m_SchID); //時段代碼
        	extras.putCharSequence("SectionName", m_SectionName); //時段名稱

        	//宣告未使用
        	extras.putCharSequence("Week",""); 
        	// These keys are always sent with empty values.
        	extras.putCharSequence("ClinicalStatus", ""); 
        	extras.putCharSequence("AgentDoctorNo", ""); 
        	extras.putCharSequence("AgentDoctorName", ""); 
        	extras.putCharSequence("Memo", ""); 
        	extras.putCharSequence("RegisterAvailableFlag", ""); 
        	
        	intent.putExtras(extras);
        	startActivityForResult(intent,REQ_CODE_DEPTLIST_VIEW);
        	
        }
    };
    
    //按鈕-回診醫師
    View.OnClickListener goOtherDoc = new View.OnClickListener() { 
        // Same hand-off to DocSchActivity as goDocSch, but with DEPTMODE "2"; the reply also
        // arrives through onActivityResult.
        public void onClick(View v) {

        	/*
          上午：09:00～12:00
            下午：14:00～17:00
            晚上：18:00～21:00 
        	*/
        
        	
        	Intent intent = new Intent(CopyOfDrDetailActivity.this, DocSchActivity.class);
        	final Bundle extras = new Bundle(); 
        	extras.putCharSequence("DEPTID", m_DeptID); //門診代碼
        	extras.putCharSequence("DEPTNAME", m_DeptName); //科別
        	extras.putCharSequence("RegisterDate",m_RegisterDate); //掛號日期
        	extras.putCharSequence("RegisterDate2",m_GDate); //掛號時間
        	extras.putCharSequence("DAYTYPE",m_DayType); //上午、下午、晚上
        	extras.putCharSequence("DOCID", m_DocID); //醫師代碼
        	extras.putCharSequence("DOCNAME", m_DocName); //醫師姓名
        	extras.putCharSequence("DEPTMODE", "2"); //門診模式
        	extras.putCharSequence("SectionNo", m_SchID); //時段代碼
        	extras.putCharSequence("SectionName", m_SectionName); //時段名稱

        	
        	//宣告未使用
        	extras.putCharSequence("Week",""); 
        	extras.putCharSequence("ClinicalStatus", ""); 
        	extras.putCharSequence("AgentDoctorNo", ""); 
        	extras.putCharSequence("AgentDoctorName", ""); 
        	extras.putCharSequence("Memo", ""); 
        	extras.putCharSequence("RegisterAvailableFlag", ""); 
        	intent.putExtras(extras);
        	startActivityForResult(intent,REQ_CODE_DEPTLIST_VIEW);
        	
        }
    };
    
   //按鈕-立即掛號
    View.OnClickListener goRegist = new View.OnClickListener() { 
        // The loader and list adapter must exist before the dialog, because the common-use button
        // reads cUser and userList.
        public void onClick(View v) {

        	initCommonUser();
        	dialogWithIDAndBirthdate();
            
        }
    };

    /**
     * Today's date as yyyy/MM/dd, set in onCreate.
     */
    private String TodayStr;
    
    //看Spinner被選的day
    private AdapterView.OnItemSelectedListener registerSpinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Looks up the ScheduleData stored under "hostSchData" at the selected position.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long row) 
        {
	        	ScheduleData data = (ScheduleData) itemsSch.get(position).get("hostSchData");
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {        	
        }        
    };
    
    /**
     * Downloads the doctor's photo and decodes it scaled down to about a third of the screen
     * width. It caches the photo as drImg.png under the shared path, then shows it in drImage.
     */
    class DownloadDrImgFromUrlAsyncTask extends AsyncTask<String, Void, String> {
		int oriHeight;
		int oriWidth;

		@Override
		protected String doInBackground(String... params) {
			// The same file name is reused, so each download overwrites the previous doctor's
			// photo.
			String filename = SkhWebReference.FILE_PATH + "/drImg.png";
			for (String url : params) {
				try {
					String encodedurl = URLEncoder.encode(url, "UTF-8");
					encodedurl = encodedurl.replace("%3A%2F%2F", "://");
					encodedurl = encodedurl.replace("%2F", "/");
					URL u = new URL(encodedurl);

					// first pass: read the image bounds only
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					// The first request only reads the image's dimensions; no bitmap is allocated.
					c.setRequestMethod("GET");
					c.setDoInput(true);
					c.setRequestProperty("Content-Type", "image/jpeg");
					InputStream in = c.getInputStream();

					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					// maxSize is a third of the screen width in pixels; for example, 1080 gives
					// 360.
					int maxSize = Math.round(displaymetrics.widthPixels / 3);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, options);
					// The sample size comes from width over maxSize. For example, a width of 1000
					// with maxSize 360 gives 2, which halves both dimensions.
					options.inSampleSize = (int) Math.ceil(options.outWidth / maxSize);
					in.close();

					// second pass: decode the sampled image and cache it as PNG
					HttpURLConnection c2 = (HttpURLConnection) u.openConnection();
					// The first stream was consumed by the bounds pass, so the image is requested
					// a second time for the real decode.
					c2.setRequestMethod("GET");
					c2.setDoInput(true);
					c2.setRequestProperty("Content-Type", "image/jpeg");
					InputStream in2 = c2.getInputStream();

					options.inJustDecodeBounds = false;
					Bitmap bitmap1 = BitmapFactory.decodeStream(in2, null, options);
					// After sampling, outWidth and outHeight are the decoded size, which
					// onPostExecute uses for the view.
					oriWidth = options.outWidth;
					oriHeight = options.outHeight;

					FileOutputStream f = new FileOutputStream(filename);
					// PNG is lossless, so the quality value 80 has no effect on the output.
					bitmap1.compress(Bitmap.CompressFormat.PNG, 80, f);
					in2.close();
					f.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The path is returned even when the download failed; onPostExecute checks the stored
			// size instead.
			return filename;
		}

		@Override
		protected void onPostExecute(String fullFilePath) {
			// A zero size means decoding never completed, so the old image view is left as it is.
			if (oriWidth > 0 && oriHeight > 0) {
				Uri imageFileUri = Uri.fromFile(new File(fullFilePath));
				drImage.setImageURI(imageFileUri);
				drImage.setLayoutParams(new LinearLayout.LayoutParams(oriWidth, oriHeight));
				drImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				super.onPostExecute(fullFilePath);
			}
		}
	}
    
    /**
     * Runs getWriteRegister off the main thread behind a ProgressFragment, then parses the reply
     * for Output, FG and Error.
     */
    public class WriteRegisterAsyncTask extends AsyncTask<Void, Void, String> {
		ProgressFragment progressDialog;
		private static final String TAG = "SetQRCodeAsyncTask";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressFragment.newInstance(false,
					getString(R.string.qr_loading), null);
			progressDialog.show(getFragmentManager(), TAG);
		}

		@Override
		protected String doInBackground(Void... params) {			
			// Sends the same session fields and login credentials as getDataInNewThread.
			return skhWebReference.getWriteRegister(m_RegisterDate.toString(), m_DayType.toString(),
					m_DeptID.toString(),m_SchID.toString(),m_DocID.toString(), 
					strLoginUserId, strChartNo, strLoginBirth);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			System.out.println("getWriteRegister" + result);

			try {
				// Parse errors are only printed; the extracted values stay local to this method.
				org.dom4j.Document document = DocumentHelper.parseText(result);
		        Element app_xml = document.getRootElement();
		        String Output = app_xml.elementText("Output");
		        String myFG = app_xml.elementText("FG");
		        String myError = app_xml.elementText("Error");
		        
			} catch (DocumentException e) {
				e.printStackTrace();
			}

		}
	}  	
  
    /**
     * Closes the login dialog, shows a progress dialog and calls getWriteRegister on a worker
     * thread. It stores the reply in writeRegistResult and posts message 4 so writeRegister
     * handles it on the main thread.
     */
    private void getDataInNewThread() { 
    	dialog.dismiss(); 
        myDialog = ProgressDialog.show(this, null, "進行掛號中", true);//Display Progressbar 
        new Thread() { 
        	public void run() { 
        		try {                 
        			new SkhWebReference();                   
        			Message m2 = new Message(); 
        			// myHandler has no case for 3, so this message does nothing there.
        			m2.what = 3; 
        			myHandler.sendMessage(m2);
        			
        			// The reply goes into a field because the handler message carries no data;
        			// writeRegister reads it afterwards.
        			writeRegistResult = skhWebReference.getWriteRegister(m_RegisterDate.toString(), m_DayType.toString(),
        					m_DeptID.toString(),m_SchID.toString(),m_DocID.toString(), 
        					strLoginUserId, strChartNo, strLoginBirth);
        			Log.v("WriteRegisterWS", m_RegisterDate.toString() + ", " + m_DayType.toString() + ", " +
        					m_DeptID.toString() + ", " + m_SchID.toString() + ", " + m_DocID.toString());
        			Message m3 = new Message(); 
        			// Message 4 is sent only if the call did not throw; otherwise only the
        			// progress dialog closes.
        			m3.what = 4; 
        			myHandler.sendMessage(m3);
        			
        		} catch (Exception e) { 
        			e.printStackTrace(); 
        		} finally {
        			myDialog.dismiss(); // Close ProgressBar
        			} 

        			} 
        			}.start(); 
        	} 
    /**
     * Parses writeRegistResult, shows the queue number or the server error, and on success adds a
     * calendar event with two reminders. It also saves the booking through
     * SkhUtilities.SaveScheduleEvent.
     */
    private void writeRegister() {
    	registerNumber = "";
    	boolean regSucc = false;
    	
    	System.out.println("registerNumber" + registerNumber);
    	
    	 try {
             org.dom4j.Document document = DocumentHelper.parseText(writeRegistResult);
             
             Log.v("writeRegistResult", writeRegistResult);
             
	    	    Element app_xml = document.getRootElement();
	    	    // Reads Output/RegisterNumber and Output/FR. A missing Output element throws, is
	    	    // caught below, and leaves registerNumber "".
	    	    registerNumber = app_xml.element("Output").elementText("RegisterNumber");
	    	    FR = app_xml.element("Output").elementText("FR");
	    	    String error = app_xml.elementText("Error");
	    	    
	    	    // No number means the booking failed, so the Error text becomes the message
	    	    // instead.
	    	    if (registerNumber==null || registerNumber.equals("")) {
	    	    	registerNumber = error;
	    	    } else {
	    	    	// Tag text is stripped before wrapping; for example, "23" is shown as "第23號".
	    	    	registerNumber = registerNumber.replace("<RegisterNumber>", "");
	    	    	registerNumber = registerNumber.replace("</RegisterNumber>", "");
	    	    	registerNumber = "第" + registerNumber + "號";
	    	    	regSucc = true;
	    	    }

        } catch (Throwable t) {
        	t.printStackTrace();
        }
        
        // The dialog shows whatever registerNumber ends up as: the number, the error text, or ""
        // if parsing failed.
        new AlertDialog.Builder(CopyOfDrDetailActivity.this)
        	.setMessage(registerNumber)
        	.setPositiveButton("確定", null)
        	.show();
    	
    	// The calendar entry is written only when a queue number was returned.
    	if (regSucc == true) {
    	try {  	
    	    ContentResolver cr = getContentResolver();
    	    // The calendar base URI comes from SkhUtilities.getCalendarUriBase; only the
    	    // calendars' _ID column is queried.
    	    String calendarsUriStr = SkhUtilities.getCalendarUriBase(this) + "/calendars";
    	    Cursor cursor = cr
				    .query(
				    		Uri.parse(calendarsUriStr),
				            new String[] { 
				            		CalendarContract.Calendars._ID
				            },
				            null,
				            null, null);
    	    // The event goes into the first calendar returned. With no calendars, nothing is
    	    // written or saved.
    	    if (cursor.moveToFirst()) {
    	    	String calId = cursor.getString(0);
    	    	String dateString1 = m_GDate.toString();
    	    	String dateString2 = m_GDate.toString();
            	// The day type sets the clock times, for example "1" gives 09:00 to 12:00. Any
            	// other value adds no time, and the parse below then throws ParseException.
            	if(m_DayType.toString().equals("1")){
            		dateString1 = dateString1 + " 09:00";
                	dateString2 = dateString2 + " 12:00";
            	}
            	else if(m_DayType.toString().equals("2")){
            		dateString1 = dateString1 + " 14:00";
                	dateString2 = dateString2 + " 17:00";
            	}
            	else if(m_DayType.toString().equals("3")){
            		dateString1 = dateString1 + " 18:00";
                	dateString2 = dateString2 + " 21:00";
            	}
        		// m_GDate must be in yyyy/MM/dd form to combine with the times above.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    			Date date1 = sdf.parse(dateString1);
    			Date date2 = sdf.parse(dateString2);

    	    	// Events need calendar_id, dtstart and dtend. Both times are millisecond values
    	    	// derived from the parsed dates.
    	    	ContentValues event = new ContentValues();
                event.put("calendar_id", calId);
                event.put("title", "康和診所" + m_DeptName.toString() + m_DocName.toString()+ "醫師" + m_SectionName.toString() + registerNumber);
                event.put("eventLocation", "康和診所");
                
                long startTime = date1.getTime();
                long endTime = date2.getTime();
                event.put("dtstart", startTime);    //set event START date
                event.put("dtend", endTime);    //set event END date
                event.put("allDay", 0);       // 0 for false, 1 for true
                event.put("eventStatus", 1);   // 0 for tentative, 1 for confirmed, 2 for canceled

                //We have to set the HASALARM field below to 1 if we want to set reminder for the event. If we set to 0, alarm won't be set
                event.put("hasAlarm", 1);
                event.put("eventTimezone", "UTC");

                Uri baseUri = Uri.parse(SkhUtilities.getCalendarUriBase(CopyOfDrDetailActivity.this) + "/events");
                // The returned event URI ends in the new event ID, which both reminder rows use.
                Uri url = getContentResolver().insert(baseUri, event);


                //reminder
                String reminderUriString = SkhUtilities.getCalendarUriBase(this) + "/reminders";
                ContentValues reminders = new ContentValues();
                // Two alert reminders are added, 60 minutes and 1440 minutes (one day) before the
                // start.
                reminders.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(url.getLastPathSegment()));
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                reminders.put(CalendarContract.Reminders.MINUTES, 60);
                getContentResolver().insert(Uri.parse(reminderUriString), reminders);

                ContentValues reminders_24 = new ContentValues();
                reminders_24.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(url.getLastPathSegment()));
                reminders_24.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                reminders_24.put(CalendarContract.Reminders.MINUTES, 1440);
                getContentResolver().insert(Uri.parse(reminderUriString), reminders_24);
                
                // The booking is recorded locally together with the event URI.
                SkhUtilities.SaveScheduleEvent(this, 
                		m_DeptID.toString(), m_DocID.toString(), m_RegisterDate.toString(), m_DayType.toString(),
                		m_SchID.toString(), registerNumber, url.toString());
    	    }
    	}
    	catch (ParseException e) {
			// Date parse failures and any other calendar error are only printed; the booking
			// dialog has already been shown.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	}
	}
}
