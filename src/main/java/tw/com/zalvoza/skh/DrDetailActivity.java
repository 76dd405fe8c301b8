/*
 * Shows one doctor's profile and a chosen clinic session, and runs online registration for that
 * session. onCreate reads the doctor, department and session from the intent extras. A worker
 * thread then has SkhWebReference fetch the registration limits and the profile, and posts message
 * 1 so that SetDocContent, on the main thread, reads the saved XML files to build the HTML page,
 * enable Register and show any substitute note. Register collects an ID and birth date;
 * getDataInNewThread sends them, and writeRegister (message 4) routes to the next screen and adds
 * a calendar event. The m_ fields are shared by the UI thread, the workers and onActivityResult,
 * which replaces the session picked in DocSchActivity.
 */
package tw.com.zalvoza.skh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.util.Xml.Encoding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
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

@SuppressWarnings({ "unused", "deprecation" })
public class DrDetailActivity extends FragmentActivity {

	// Request code used by both schedule buttons; onActivityResult acts only on this code.
	public static final int REQ_CODE_DEPTLIST_VIEW = 9;
	// Dialog id that updateDate passes to showDialog and onCreateDialog switches on.
	static final int DATE_DIALOG_ID = 1;



	
	ImageView drImage;
	// URL of the last image requested, so SetDocContent restarts the download only when the
	// profile names a different image.
	String drImg;

	// Session state, filled from the launching extras and replaced by onActivityResult. An empty
	// m_GDate means no session date is chosen: limits are then not fetched and Other Doctor stays
	// disabled.
	private CharSequence m_DeptID = "";
	private CharSequence m_DeptName = "";
	private CharSequence m_DocID = "";
	private CharSequence m_DocName = "";
	private CharSequence m_GDate = "";
	private CharSequence m_DayType = "";
	private CharSequence m_SchID = "";
	private CharSequence m_SchName = "";
	// m_RegisterDate is what the web calls receive, while m_GDate is shown, matched against
	// RegisterDate2 and parsed as yyyy/MM/dd for the calendar event.
	private CharSequence m_RegisterDate = "";
	private CharSequence m_SectionName = "";
	
	TextView myTitle1;
	TextView myTitle2;
	TextView myTitle3;
	TextView myTitle4;
	
	Button btnRegist;
	Button btnDocSch;
	Button btnOtherDoc;
	Button btnFavote;

	// Schedule rows looked up by position in registerSpinnerOnItemSelectedListener under the key
	// "hostSchData"; cleared in onCreate.
	List<Map<String, Object>> itemsSch = new ArrayList<Map<String, Object>>();



	
	private Calendar cal = Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dr_detail_view);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{

			m_DocID = bundle.getCharSequence("DOCID");
			m_DocName = bundle.getCharSequence("DOCNAME");

			// Each optional extra falls back to an empty string, so the later toString and length
			// checks see "" rather than null.
			if (bundle.getCharSequence("DEPTNAME")!=null)
				m_DeptName = bundle.getCharSequence("DEPTNAME");
			else
				m_DeptName = "";

			// Without DEPTID the field keeps its "" default.
			if (bundle.getCharSequence("DEPTID") != null)
			{
				m_DeptID = bundle.getCharSequence("DEPTID");
				System.out.println("m_DeptID" +m_DeptID);
			}
			
			if (bundle.getCharSequence("SCHID")!=null)
				m_SchID = bundle.getCharSequence("SCHID");
			else
				m_SchID = "";

			if (bundle.getCharSequence("SCHNAME")!=null)
				m_SchName = bundle.getCharSequence("SCHNAME");
			else
				m_SchName = "";

			if (bundle.getCharSequence("DAYTYPE")!=null)
				m_DayType = bundle.getCharSequence("DAYTYPE");
			else
				m_DayType = "";

			if (bundle.getCharSequence("GDATE")!=null)
				m_GDate = bundle.getCharSequence("GDATE");
			else
				m_GDate = "";

			if (bundle.getCharSequence("RegisterDate")!=null)
				m_RegisterDate = bundle.getCharSequence("RegisterDate");
			else
				m_RegisterDate = "";



			if (bundle.getCharSequence("SectionName")!=null)
				m_SectionName = bundle.getCharSequence("SectionName");
			else
				m_SectionName = "";

		}

		final SkhWebReference showWebReference = new SkhWebReference();


		// Shown before the worker starts and dismissed in its finally block, so it closes even
		// when a fetch throws.
		myDialog = ProgressDialog.show(this, null, "資料載入中", true);

		// Network calls run off the main thread. SetDocContent reads the results from files under
		// SkhWebReference.getFILE_PATH(), which is why it runs only after message 1 arrives.
		new Thread() {

			public void run() {
				try {
					// Limits are fetched only for a known session date, once for "DOCT" and once
					// for "DATE"; SetDocContent reads GetREGMLIMT_DOCT.xml and
					// GetREGMLIMT_DATE.xml.
					if (m_GDate.toString().length() > 0) {
						showWebReference.GetREGMLIMT("DOCT",
								m_RegisterDate.toString(),
								m_DayType.toString(), m_DeptID.toString(),
								m_DocID.toString());
						showWebReference.GetREGMLIMT("DATE",
								m_RegisterDate.toString(),
								m_DayType.toString(), m_DeptID.toString(),
								m_DocID.toString());
					}

					showWebReference.GetDoctorsProfile(m_DocID.toString());

					// Reached only if every call above succeeded; after an exception the profile
					// page is never built.
					Message m = new Message();
					m.what = 1;
					myHandler.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}

		}.start();

		myTitle1 = ((TextView) findViewById(R.id.DrDetailViewTitle1));
		myTitle2 = ((TextView) findViewById(R.id.DrDetailViewTitle2));
		myTitle3 = ((TextView) findViewById(R.id.DrDetailViewTitle3));
		myTitle4 = ((TextView) findViewById(R.id.DrDetailViewTitle4));
		// Department name, doctor name and the doctor title suffix joined without a separator.
		myTitle1.setText(m_DeptName.toString() + m_DocName.toString() + "醫師");

		// Session date, day-type text from SkhUtilities.GetDayTypeStr and section name.
		myTitle2.setText(m_GDate + SkhUtilities.GetDayTypeStr(m_DayType.toString()) + m_SectionName);
		myTitle3.setText(m_SchName.toString());

		itemsSch.clear();

		btnRegist = (Button)findViewById(R.id.BtnRegist);
		btnRegist.setOnClickListener(goRegist);
		btnDocSch = (Button)findViewById(R.id.BtnDocSch);
		btnDocSch.setOnClickListener(goDocSch);
		btnOtherDoc = (Button)findViewById(R.id.BtnOtherDoc);
		btnOtherDoc.setOnClickListener(goOtherDoc);
		btnFavote = (Button)findViewById(R.id.BtnFavote);
		btnFavote.setOnClickListener(goFavote);

		// Register starts disabled and grey; only SetDocContent enables it, when the DATE limit's
		// available flag ends in 'Y'.
		btnRegist.setEnabled(false);
		btnRegist.setTextColor(0xFF606060);

	}


	// One field shared by the profile-loading and registering progress dialogs; each worker
	// dismisses whichever dialog the field holds at that moment.
	ProgressDialog myDialog;

	// Created as a field of the activity, so it is bound to the main thread's looper and its
	// callbacks may touch views. Message 1 builds the profile and 4 handles the registration
	// reply; the 3 that getDataInNewThread posts matches no case.
	private android.os.Handler myHandler = new android.os.Handler(new android.os.Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				SetDocContent();
				break;

			case 4:
				writeRegister();
				break;

			}

			return false;
		}

	});

	View.OnClickListener goFavote = new View.OnClickListener() {

		public void onClick(View v) {

			// Each press inserts a new SCHDATA row without checking for a duplicate; setBtnsEnable,
			// run on opening and after adding, disables the button once the doctor is a favourite.
			SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(
					DrDetailActivity.this);
			System.out.println("m_DeptID.toString()"+m_DeptID.toString());
			try {
				myDbHelper.createDataBase();
				SQLiteDatabase db = myDbHelper.getWriteDB();
				// 新增
				ContentValues args = new ContentValues();
				// The favourite row names only the department and doctor, with date, day type and
				// session left blank, so it is not tied to one session.
				args.put("DEPTID", m_DeptID.toString());
				args.put("DEPTNAME", m_DeptName.toString());
				args.put("GDATE", "");
				args.put("DAYTYPE", "");
				args.put("DOCID", m_DocID.toString());
				args.put("DOCNAME", m_DocName.toString());
				args.put("SCHID", "");

				db.insert("SCHDATA", null, args);

				db.close();
				setBtnsEnable();


				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrDetailActivity.this).setMessage("加入成功")
						.setPositiveButton("確定", null);
				builder.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};


	// Opens DocSchActivity with DEPTMODE "1"; goOtherDoc sends the same extras with "2". The
	// schedule-specific keys go out empty, and the pick comes back through onActivityResult.
	View.OnClickListener goDocSch = new View.OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent(DrDetailActivity.this, DocSchActivity.class);
			Bundle bundle = new Bundle();

			bundle.putCharSequence("DEPTID", m_DeptID);
			bundle.putCharSequence("DEPTNAME", m_DeptName);
			bundle.putCharSequence("RegisterDate", m_RegisterDate);
			bundle.putCharSequence("RegisterDate2", m_GDate);
			bundle.putCharSequence("DAYTYPE", m_DayType);
			bundle.putCharSequence("DOCID", m_DocID);
			bundle.putCharSequence("DOCNAME", m_DocName);
			bundle.putCharSequence("DEPTMODE", "1");
			bundle.putCharSequence("SectionNo", m_SchID);
			bundle.putCharSequence("SectionName", m_SectionName);

			bundle.putCharSequence("Week", "");
			bundle.putCharSequence("ClinicalStatus", "");
			bundle.putCharSequence("AgentDoctorNo", "");
			bundle.putCharSequence("AgentDoctorName", "");
			bundle.putCharSequence("Memo", "");
			bundle.putCharSequence("RegisterAvailableFlag", "");

			i.putExtras(bundle);
			startActivityForResult(i, REQ_CODE_DEPTLIST_VIEW);
		}
	};

	View.OnClickListener goOtherDoc = new View.OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent(DrDetailActivity.this, DocSchActivity.class);
			Bundle bundle = new Bundle();

			bundle.putCharSequence("DEPTID", m_DeptID);
			bundle.putCharSequence("DEPTNAME", m_DeptName);
			bundle.putCharSequence("RegisterDate", m_RegisterDate);
			bundle.putCharSequence("RegisterDate2", m_GDate);
			bundle.putCharSequence("DAYTYPE", m_DayType);
			bundle.putCharSequence("DOCID", m_DocID);
			bundle.putCharSequence("DOCNAME", m_DocName);
			bundle.putCharSequence("DEPTMODE", "2");
			bundle.putCharSequence("SectionNo", m_SchID);
			bundle.putCharSequence("SectionName", m_SectionName);

			bundle.putCharSequence("Week", "");
			bundle.putCharSequence("ClinicalStatus", "");
			bundle.putCharSequence("AgentDoctorNo", "");
			bundle.putCharSequence("AgentDoctorName", "");
			bundle.putCharSequence("Memo", "");
			bundle.putCharSequence("RegisterAvailableFlag", "");

			i.putExtras(bundle);
			startActivityForResult(i, REQ_CODE_DEPTLIST_VIEW);
		}
	};

	// From API 23 calendar access is a runtime permission, and writeRegister needs it to add the
	// event. Older versions grant it at install, so the dialog opens at once.
	View.OnClickListener goRegist = new View.OnClickListener() {

		public void onClick(View v) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		    	if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
		    			&& checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
		    		initCommonUser();
		    		dialogWithIDAndBirthdate();
		    	}else{
		    		requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 0);
		    	}
			}else{
				initCommonUser();
				dialogWithIDAndBirthdate(); 
			}
				
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions, @NonNull int[] grantResults) {  
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
	    if (requestCode == 0) {  
	        initCommonUser();
    		dialogWithIDAndBirthdate(); 
	    }  
	}

	// Reads the cached GetDepartment_99.xml and returns the number of the first department whose
	// name contains title. Returns "" for an empty title, for no match, or when the file cannot be
	// read or parsed.
	public String getDeptID(String title){
		Log.d("DrDetailActivity","getDeptID()");
		String returnStr = "";
		final String filename = SkhWebReference.getFILE_PATH() + "/GetDepartment_99.xml";

		if(!title.equals("")){
			Log.d("DrDetailActivity","deptName: "+title);

			try {
				FileInputStream fis = new FileInputStream(filename);

				GetDepartmentFromXML xml2Host = new GetDepartmentFromXML();
				Xml.parse(fis, Encoding.UTF_8, xml2Host);

				List<DeptData> hosts = xml2Host.getList();
				for (int i = 0; i < hosts.size(); i++) {
					DeptData host = hosts.get(i);

					if (host.getDepartmentName().contains(title)) {
						returnStr = host.getDepartmentNo();
						Log.d("deptID", returnStr);
						return returnStr;
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return returnStr;
	}

	// The registration dialog; getDataInNewThread dismisses it before sending.
	AlertDialog dialog;

	EditText inputID, inputBDay;
	// userAdapter and cUser are filled by userDataCallback; userDialog is built on the first pick
	// from the list and shown again on later presses.
	CommonUseUserCursorAdapter userAdapter;
	Cursor cUser;
	ListView userList;
	AlertDialog userDialog;

	// initLoader with id 0 starts the common-user query, or reuses an existing loader, and
	// delivers the cursor to userDataCallback. The adapter starts with a null cursor until
	// onLoadFinished swaps one in.
	public void initCommonUser(){
		getSupportLoaderManager().initLoader(0, null, userDataCallback);
		userList = new ListView(this);
		userList.setCacheColorHint(0);
		userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
		userList.setDividerHeight(1);
		userAdapter= new CommonUseUserCursorAdapter(this,
				R.layout.list_item_onetext, null,
				new String[] {  "name", "birth_date" }, new int[] {
				R.id.itemTitle1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		userList.setAdapter(userAdapter);
	}

	// Builds the ID and birth-date dialog. Its own cancel button finishes the whole activity, and
	// its OK button checks the input before calling getDataInNewThread.
	public void dialogWithIDAndBirthdate(){
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_id_and_birthdate, null);

		inputID = (EditText)textEntryView.findViewById(R.id.inputID);

		inputBDay = (EditText)textEntryView.findViewById(R.id.inputBDay);
		inputBDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final LinearLayout datePickerLayout = SkhUtilities.getDatePickerLayout(DrDetailActivity.this);
				final NumberPicker yearPicker = (NumberPicker) datePickerLayout.getChildAt(0);
				final NumberPicker monthPicker = (NumberPicker) datePickerLayout.getChildAt(2);
				final NumberPicker dayPicker = (NumberPicker) datePickerLayout.getChildAt(4);

				Calendar today = Calendar.getInstance();
				// Years are in the Minguo calendar, Gregorian minus 1911. The picker runs from 1
				// to the current year and starts fifty years back.
				int nowYear = today.get(Calendar.YEAR) - 1911;
				yearPicker.setRange(1, nowYear);
				yearPicker.setCurrent(nowYear-50);
				// Given the Gregorian year and monthPicker's value minus one, the zero-based month
				// that Calendar uses.
				SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911, monthPicker.getCurrent() - 1, dayPicker);

				// strLoginBirth holds seven digits: three for the Minguo year, two for the month,
				// two for the day. A value set earlier, typed or from a saved user, seeds the
				// pickers when the field is reopened.
				if (strLoginBirth != null) {
					yearPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(0, 3)));
					monthPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(3, 5)));
					dayPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(5)));
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(DrDetailActivity.this)
						.setView(datePickerLayout)
						.setTitle("請輸入出生日期")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								int intYear = yearPicker.getCurrent();
								int intMonth = monthPicker.getCurrent();
								int intDay = dayPicker.getCurrent();

								// The web call uses this seven-digit form. The field only shows
								// readable text, and the OK handler checks it only for being
								// non-empty.
								strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
								inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");
							}

						});
				dialog.show();
			}
		});

		Button btnCommonUse = (Button)textEntryView.findViewById(R.id.btnCommonUse);
		btnCommonUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the first pick the same dialog and list are reused.
				if (userDialog != null) {
					userDialog.show();
				} else {
					// cUser is set only when the loader finishes; before the first load there are
					// no users to pick yet.
					if (cUser == null || cUser.getCount() == 0) {
						new AlertDialog.Builder(DrDetailActivity.this)
								.setTitle(R.string.common_user_empty)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}

								}).show();
					} else {
						// birth_date is split on '/' into a Gregorian year, month and day, and the
						// year minus 1911 gives the Minguo year. The ID field shows a masked chart
						// number, or the masked personal ID if there is no chart number. The '*'
						// in that text tells the OK handler to use the stored fields instead.
						userList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
							                        long id) {
								cUser.moveToPosition(position);
								String[] cBDayArray = cUser.getString(cUser.getColumnIndex("birth_date")).split("/");
								strLoginUserId = cUser.getString(cUser.getColumnIndex("personal_id"));
								strChartNo     = cUser.getString(cUser.getColumnIndex("med_record_id"));
								if(!strChartNo.equals("")){
									inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strChartNo, '*', 4));
								}else if(!strLoginUserId.equals("")){
									inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strLoginUserId, '*', 4));
								}


								int intYear  = Integer.valueOf(cBDayArray[0]) - 1911;
								int intMonth = Integer.valueOf(cBDayArray[1]);
								int intDay   = Integer.valueOf(cBDayArray[2]);
								strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
								inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");

								userDialog.dismiss();
							}
						});
						AlertDialog.Builder userBuilder = new AlertDialog.Builder(DrDetailActivity.this)
								.setTitle(R.string.choose_common_user)
								.setView(userList);
						userDialog = userBuilder.show();
					}
				}
			}
		});

		// Cancelling ends the activity, not just the dialog.
		Button btnNegative = (Button)textEntryView.findViewById(R.id.btnNegative);
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnPositive = (Button)textEntryView.findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String inputIDStr = inputID.getText().toString().toUpperCase();
				String inputBDayStr = inputBDay.getText().toString();

				//InputID
				System.out.println("inputIDStr");
				// Both fields must be filled and the ID must have at least eight characters;
				// anything else gets the generic error dialog.
				if(!inputIDStr.equals("") && !inputBDayStr.equals("") && inputIDStr.length()>=8){
					// A typed ID goes out as both user ID and chart number. It passes without a
					// warning if App.checkCardId accepts it or it is exactly eight characters;
					// otherwise the user may continue anyway or go back to edit.
					if(!inputIDStr.equals("") && !inputIDStr.contains("*")){
						System.out.println("inputIDStr key");
						if(App.checkCardId(inputIDStr) || inputIDStr.length()==8){

							strLoginUserId = inputIDStr;
							strChartNo     = inputIDStr;

							System.out.print("Dana");
							getDataInNewThread();

						}else{
							strLoginUserId = inputIDStr;
							strChartNo     = inputIDStr;

							System.out.print("Dana key");
							new AlertDialog.Builder(DrDetailActivity.this)
									.setTitle("通知").setMessage("本國身分證驗證錯誤，請重新確認")
									.setPositiveButton("繼續掛號", new DialogInterface.OnClickListener(){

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
									})
									.show();
						}

					}else{
						// Masked text means a saved user was picked. Without a pick,
						// strLoginUserId is null and the press does nothing.
						if(!inputIDStr.equals("") && inputIDStr.contains("*")){

							if(strLoginUserId != null){
								System.out.println("inputIDStr comment");
								// A saved user with a chart number is sent by it as both, as a typed chart number is.
								if (!strChartNo.equals("")) strLoginUserId = strChartNo;
								// After the substitution above, any user with a chart number
								// passes the equality test. The card check decides only for users
								// with no chart number, whose personal ID then becomes the chart
								// number too.
								if(App.checkCardId(strLoginUserId) || strLoginUserId.equals(strChartNo)){
									strChartNo = strLoginUserId;
									getDataInNewThread();
								}else{
									new AlertDialog.Builder(DrDetailActivity.this)
											.setTitle("通知").setMessage("本國身分證驗證錯誤，請重新確認")
											.setPositiveButton("繼續掛號", new DialogInterface.OnClickListener(){

												@Override
												public void onClick(DialogInterface dialog, int which) {
													strChartNo = strLoginUserId;
													getDataInNewThread();

												}

											})
											.setNegativeButton("修改", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
											.show();
								}
							}
						}
					}

				}else{
					System.out.println("else Dana 2");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DrDetailActivity.this).setTitle("通知").setMessage(
									"很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!").setPositiveButton("確定", null);
					builder.show();
				}


			}
		});

		// Kept in the dialog field so getDataInNewThread can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("線上掛號")
				.setView(textEntryView);
		dialog = builder.show();
	}


	// Values sent to the web call, set by the dialog handlers. strLoginBirth lasts as long as the
	// activity and seeds the pickers next time.
	String strLoginUserId;
	String strLoginBirth;
	String strChartNo;
	String writeRegistResult;

	// Dismisses the entry dialog and shows progress. A worker then stores the raw reply in
	// writeRegistResult and posts message 4, so writeRegister parses it on the main thread. If
	// getWriteRegister throws, message 4 is never sent and nothing follows the progress dialog.
	private void getDataInNewThread(){
		dialog.dismiss();

		myDialog = ProgressDialog.show(DrDetailActivity.this, null, "進行掛號中", true);

		new Thread() {
			public void run() {
				try {
					Message m1 = new Message();
					m1.what = 3;
					myHandler.sendMessage(m1);

					writeRegistResult = skhWebReference.getWriteRegister(m_RegisterDate.toString(), m_DayType.toString(), m_DeptID.toString(), m_SchID.toString(), m_DocID.toString(), strLoginUserId, strChartNo, strLoginBirth);
					Log.v("WriteRegisterWS", m_RegisterDate.toString()+", "+m_DayType.toString()+", "+m_DeptID.toString()+", "+m_SchID.toString()+", "+m_DocID.toString());
					Message m2 = new Message();
					m2.what = 4;
					myHandler.sendMessage(m2);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}
	// Flag read from Output/FR in the reply; it picks the screen that follows a successful
	// registration.
	String FR;
	String registerNumber = "";

	// Web client shared by getDataInNewThread and WriteRegisterAsyncTask.
	SkhWebReference skhWebReference = new SkhWebReference();


	// Parses writeRegistResult, taking Output/RegisterNumber and Output/FR under the root and
	// Error directly under it. An empty number shows the Error text. FR "0" or "1" opens
	// FirstQuestionActivity and finishes this one, while "2" or "3" shows the number and then
	// returns to MainMenu. regSucc is set before the switch, so any non-empty number also leads to
	// the calendar step.
	private void writeRegister() {

		registerNumber = "";
		boolean regSucc = false;

		Document document = null;
		try {
			document = DocumentHelper.parseText(writeRegistResult);
			Log.v("writeRegistResult", writeRegistResult);
			Element app_xml = document.getRootElement();
			registerNumber = app_xml.element("Output").elementText(
					"RegisterNumber");
			FR = app_xml.element("Output").elementText("FR");

			String error = app_xml.elementText("Error");
			
			System.out.println("registerNumber"+registerNumber);
			System.out.println("FR"+FR);

			if (registerNumber == null || registerNumber.equals("")) {
				registerNumber = error;
				new AlertDialog.Builder(DrDetailActivity.this)
						.setMessage(registerNumber)
						.setPositiveButton("確定", null).show();
			} else {
				regSucc = true;
				switch (FR) {
				case "1":
					System.out.println("registerNumber"+registerNumber);
					Intent i1 = new Intent(DrDetailActivity.this, FirstQuestionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("registerNumber", registerNumber);
					bundle.putString("strLoginBirth", strLoginBirth);
					bundle.putString("strChartNo", strChartNo);
					bundle.putString("FR", "1");
					i1.putExtras(bundle);
					startActivity(i1);
					finish();
					break;
					
				case "0":
					System.out.println("registerNumber"+registerNumber);
					Intent i2 = new Intent(DrDetailActivity.this, FirstQuestionActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("registerNumber", registerNumber);
					bundle2.putString("strLoginBirth", strLoginBirth);
					bundle2.putString("strChartNo", strChartNo);
					bundle2.putString("FR", "0");
					i2.putExtras(bundle2);
					startActivity(i2);
					finish();
					break;

				case "2":
				case "3":
					// The wrapped text becomes part of the calendar title below, so FR 2 and 3
					// store "第 n 号" while FR 0 and 1 store the bare number.
					registerNumber = "第  " + registerNumber + "  號";
					new AlertDialog.Builder(DrDetailActivity.this)
							.setMessage(registerNumber)
							.setPositiveButton("確定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													DrDetailActivity.this,
													MainMenu.class);
											// CLEAR_TOP brings back an existing MainMenu in the
											// task and removes the activities above it.
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
										}
									}).show();

					break;

				default:
					break;
				}
			}

		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		
		// Runs even after finish() above, because finish() only schedules the close and this
		// method carries on. The event goes into the first calendar the provider returns.
		if(regSucc){
			try {
				ContentResolver cr = getContentResolver();
				Uri managedUri;
				managedUri = Uri.parse(SkhUtilities.getCalendarUriBase(DrDetailActivity.this)+"/calendars");
				Cursor managedCursor = cr.query(managedUri, new String[]{"_id"}, null, null, null);
				if (managedCursor.moveToFirst()) {
					String calId = managedCursor.getString(0);
					String dateString1 = m_GDate.toString();
					String dateString2 = m_GDate.toString();
					// Each day type maps to a fixed window. Any other value leaves the bare date,
					// which the "yyyy/MM/dd HH:mm" pattern below cannot parse, so the catch block
					// skips the event.
					if(m_DayType.toString().equals("1")){ //上午
						dateString1 += " 09:00";
						dateString2 += " 12:00";
					}else if(m_DayType.toString().equals("2")){ //下午
						dateString1 += " 14:00";
						dateString2 += " 17:00";
					}else if(m_DayType.toString().equals("3")){ //夜間
						dateString1 += " 18:00";
						dateString2 += " 21:00";
					}
					// Parsed in the device's default time zone into epoch milliseconds for dtstart
					// and dtend.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
					Date date1 = sdf.parse(dateString1);
					Date date2 = sdf.parse(dateString2);
					ContentValues event = new ContentValues();
					event.put("calendar_id", calId);
					event.put("title", "範例診所"+m_DeptName.toString()+m_DocName.toString()+"醫師"+m_SectionName.toString()+registerNumber);
					event.put("eventLocation", "範例診所");
	                long startTime;
	                long endTime;

	                startTime = date1.getTime();
	                endTime = date2.getTime();

					event.put("dtstart", startTime);
					event.put("dtend", endTime);
					event.put("allDay", 0);
					event.put("eventStatus", 1);
					event.put("hasAlarm", 1);
					event.put("eventTimezone", "UTC");


					Uri eventsUri = Uri.parse(SkhUtilities.getCalendarUriBase(DrDetailActivity.this)+"/events");
					Uri url = getContentResolver().insert(eventsUri, event);

					Uri remindersUri = Uri.parse(SkhUtilities.getCalendarUriBase(DrDetailActivity.this)+"/reminders");
					ContentValues values = new ContentValues();
					// The event id is the last path segment of the URI the insert returns. Method
					// 1 is an alert reminder; two reminders are added, 60 and 24*60 minutes before
					// the start. A null URI skips both reminders and the saved record.
					if (url != null) {
						values.put("event_id", Long.parseLong(url.getLastPathSegment()));
						values.put("method", 1);
						values.put("minutes", 60);

						// insert一筆到reminders table中
						getContentResolver().insert(remindersUri, values);

						values = new ContentValues();
						values.put("event_id",
								Long.parseLong(url.getLastPathSegment()));
						values.put("method", 1);
						// MINUTES 提前一天提醒
						values.put("minutes", 24*60);
						// insert一筆到reminders table中
						getContentResolver().insert(remindersUri, values);
						
						// Saves the registration with the calendar event's URI alongside the
						// session and registration number.
						SkhUtilities.SaveScheduleEvent(DrDetailActivity.this, m_DeptID.toString(), m_DocID.toString(), m_RegisterDate.toString(), m_DayType.toString(), m_SchID.toString(), registerNumber, url.toString());
					}
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}
	
	// Makes the same getWriteRegister call as getDataInNewThread, with a ProgressFragment shown
	// while it runs. onPostExecute reads Output, FG and Error straight under the root into locals
	// and keeps nothing.
	public class WriteRegisterAsyncTask extends AsyncTask<Void, Void, String>{

		/**
		 * Used as the tag of the progress fragment.
		 */
		private static final String TAG = "SetQRCodeAsyncTask";
		
		ProgressFragment progressDialog;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			progressDialog = ProgressFragment.newInstance(false,
					getString(R.string.qr_loading), null);
			progressDialog.show(getFragmentManager(),
					TAG);
		}

		@Override
		protected String doInBackground(Void... params) {
			return skhWebReference.getWriteRegister(
					m_RegisterDate.toString(),
					m_DayType.toString(),
					m_DeptID.toString(),
					m_SchID.toString(),
					m_DocID.toString(),
					strLoginUserId,
					strChartNo,
					strLoginBirth); 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			System.out.println("getWriteRegister"+result);
			Document document = null;
			try {
				document = DocumentHelper.parseText(result);

				Element app_xml = document.getRootElement();
				String registerNumber = app_xml.elementText("Output");
				String FR = app_xml.elementText("FG");
				String error = app_xml.elementText("Error");

			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		
	}

	// Builds the profile HTML from GetDoctorsProfile.xml and loads it into the WebView. It then
	// enables Register from GetREGMLIMT_DATE.xml and sets the substitute or suspended note from
	// GetREGMLIMT_DOCT.xml. Any step that fails to read leaves its part empty or disabled.
	@SuppressLint("LongLogTag")
	protected void SetDocContent() {

		String Libpath = SkhWebReference.getFILE_PATH();
		String filename = "";
		String docDesc = "";


		try {
			filename = Libpath + "/GetDoctorsProfile.xml";
			FileInputStream fis = new FileInputStream(filename);

			GetDoctorsProfileFromXML xml2Host = new GetDoctorsProfileFromXML();
			Xml.parse(fis, Encoding.UTF_8, xml2Host);

			List<DoctorData> hosts = xml2Host.getList();

			if (hosts.size() > 0) {
				
				// Session IDs starting with "V" get an extra notice paragraph at the top of the
				// description.
				if (m_SchID != null && m_SchID.length()>0 && m_SchID.toString().substring(0, 1).equals("V")){
					docDesc += "<p>此門診為預約看診』並且確認是否撥出預約(電話：<a href='tel:0200000000,1234'>02-00000000#1234</a>)</p>";
				}
				
				// Button states are refreshed only when the profile file has at least one doctor.
				setBtnsEnable();

				Log.d("SetDocContent", "m_DeptID: "+ m_DeptID);
				
				// The old photo is cleared before downloading, so a previous doctor's image is not
				// shown while the new one loads.
				String sImg = hosts.get(0).getDoctorIMG();
				if(sImg!=null && sImg.length() > 0){
					if(!sImg.equals(drImg)){
						drImg = sImg;
						drImage = (ImageView) findViewById(R.id.imgDr);
						drImage.setImageBitmap(null);

						DownloadDrImgFromUrlAsyncTask asyncTask = new DownloadDrImgFromUrlAsyncTask();
						asyncTask.execute(sImg);
					}
				}
				// Department and title are always added; each later section appears only when its
				// text is non-empty. Field values go into the markup as they are, so any HTML they
				// contain is rendered.
				docDesc += "<h1>科別:";
				docDesc += hosts.get(0).getDoctorDEPT();
				docDesc += "</h1>";
				docDesc += "<h1>現任職稱:";
				docDesc += hosts.get(0).getDoctorTitles();
				docDesc += "</h1>";
				if (hosts.get(0).getDoctorExperience().length() > 0) {
					docDesc += "<h1>經歷:</h1><p>";
					docDesc += hosts.get(0).getDoctorExperience();
					docDesc += "</p>";
				}
				if (hosts.get(0).getDoctorDegree().length() > 0) {
					docDesc += "<h1>學歷:</h1><p>";
					docDesc += hosts.get(0).getDoctorDegree();
					docDesc += "</p>";
				}
				if (hosts.get(0).getDoctorSpecialty().length() > 0) {
					docDesc += "<h1>病症參考:</h1><p>";
					docDesc += hosts.get(0).getDoctorSpecialty();
					docDesc += "</p>";
				}
				if (hosts.get(0).getDoctorCredentials().length() > 0) {
					docDesc += "<h1>專科證書:</h1><p>";
					docDesc += hosts.get(0).getDoctorCredentials();
					docDesc += "</p>";
				}
				if (hosts.get(0).getDoctorHonorDeeds().length() > 0) {
					docDesc += "<h1>榮譽事蹟:</h1><p>";
					docDesc += hosts.get(0).getDoctorHonorDeeds();
					docDesc += "</p>";
				}
				if (hosts.get(0).getDoctorTeach().length() > 0) {
					docDesc += "<h1>教職:</h1><p>";
					docDesc += hosts.get(0).getDoctorTeach();
					docDesc += "</p>";
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Fixed shell with a 320-pixel viewport and a transparent body, so the layout behind the
		// WebView shows through.
		String sHtml = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta name=\"viewport\" content=\"width = 320\">"
				+ "<head>"
				+ "<style type=\"text/css\">"
				+ "body{font-size:16px;background-color:transparent;margin:5px;} "
				+ "p {line-height:1.5em;text-indent:1em;} "
				+ "h1 {font-size:16px;color:#294276;} "
				+ "img {width: 140px;}"
				+ "</style>"
				+ "</head>"
				+ "<body>"
						+ docDesc
						+ "<p>&nbsp;</p>" + "</body></html>";
		
		WebView myWebView = (WebView) findViewById(R.id.WebView01);
		myWebView.loadDataWithBaseURL(null, sHtml, "text/html", "utf-8", null);
		myWebView.setBackgroundColor(Color.TRANSPARENT);


		// Register is enabled only if the DATE file yields entries and the first record's
		// RegisterAvailableFlag ends in 'Y'; for example "NY" enables it and "YN" does not. The
		// file is parsed twice: the first pass with DeleteRegisterFromXML only checks that it has
		// entries.
		if (m_GDate.toString().length() > 0) //查詢日期資料型別
		{
			boolean hasOutput = false;
			final String filename2 = SkhWebReference.getFILE_PATH() + "/GetREGMLIMT_DATE.xml";


			try {
				// Disabled before reading, so a missing or unreadable file leaves Register off.
				btnRegist.setEnabled(false);
				btnRegist.setTextColor(0xFF606060);

				FileInputStream fis0 = new FileInputStream(
						filename2);
				DeleteRegisterFromXML xml2Host0 = new DeleteRegisterFromXML();
				Xml.parse(fis0, Encoding.UTF_8, xml2Host0);

				List<ScheduleData> hosts0 = xml2Host0.getList();
				Log.d("hosts0.size()", "hosts0.size(): "+hosts0.size());
				if (hosts0.size() > 0) {
					hasOutput = true;
				}
				fis0.close();
				
				Log.d("hasOutput", "hasOutput: " +hasOutput);
				
				if (hasOutput) {
					FileInputStream fis2 = new FileInputStream(
							filename2);
					GetREGMLIMTFromXML xml2Host2 = new GetREGMLIMTFromXML();
					Xml.parse(fis2, Encoding.UTF_8, xml2Host2);

					List<ScheduleData> hosts2 = xml2Host2.getList();
					if (hosts2.size() > 0)
					{
						String availableFlag = hosts2.get(0).getRegisterAvailableFlag();

						Log.d("getRegisterAvailableFlag", availableFlag);
						

						if (availableFlag.length() > 0 && availableFlag.charAt(availableFlag.length() - 1) == 'Y') {
							btnRegist.setEnabled(true);
							btnRegist.setTextColor(0xFFFFFFFF);
						}
					}
					fis2.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}


		// Looks for DOCT records whose RegisterDate2 and SectionName match the current session; a
		// later match overwrites an earlier one. The first parse only logs a count.
		final String filename0 = SkhWebReference.getFILE_PATH() + "/GetREGMLIMT_DOCT.xml";
		try {
			FileInputStream fis0 = new FileInputStream(filename0);
			DeleteRegisterFromXML xml2Host0 = new DeleteRegisterFromXML();
			Xml.parse(fis0, Encoding.UTF_8, xml2Host0);

			List<ScheduleData> hosts0 = xml2Host0.getList();
			Log.d("ScheduleData", "hosts0 size: " + hosts0.size());
			fis0.close();


			FileInputStream fis = new FileInputStream(filename0);
			GetREGMLIMTFromXML xml2Host = new GetREGMLIMTFromXML();
			Xml.parse(fis, Encoding.UTF_8, xml2Host);

			List<ScheduleData> hosts = xml2Host.getList();

			Log.d("ScheduleData", "size: " + hosts.size());

			for (int i = 0; i < hosts.size(); i++) {
				ScheduleData bean = hosts.get(i);

				if(bean.getRegisterDate2().equals(m_GDate) && bean.getSectionName().equals(m_SectionName) ){

					StringBuffer sb = new StringBuffer();
					// "停診" shows alone, "代診" is shown with the agent doctor's name, and any other
					// memo clears the note.
					if(bean.getMemo().equals("停診")){
						sb.append("停診");
					}else if (bean.getMemo().equals("代診")){
						sb.append(bean.getAgentDoctorName())
						.append("醫師")
						.append(bean.getMemo());
					}
					myTitle4.setText(sb.toString());
				}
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
	private void webViewBgTransFix(WebView webView){
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns before reaching super.onActivityResult.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQ_CODE_DEPTLIST_VIEW: {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean refreshDocProfile = true;
				
				// DocSchActivity returns the day type under "Noon" and the session number under
				// "SectionNo", not the keys this activity sends it.
				m_RegisterDate =  bundle.getCharSequence("RegisterDate");
				m_GDate = bundle.getCharSequence("RegisterDate2");
				m_DayType = bundle.getCharSequence("Noon");

				CharSequence docNo = bundle.getCharSequence("DoctorNo");
				if(m_DocID!=docNo){
					m_DocID = bundle.getCharSequence("DoctorNo");
					m_DocName = bundle.getCharSequence("DoctorName");
				}else{
					refreshDocProfile = false;
				}

				m_SchID = bundle.getCharSequence("SectionNo");
				m_SectionName = bundle.getCharSequence("SectionName");

				// Unlike onCreate, a newline separates the department and the doctor. The third
				// title is cleared because the result carries no session name.
				myTitle1.setText(m_DeptName.toString() + "\n" + m_DocName.toString() + "醫師");
				myTitle2.setText(m_GDate + SkhUtilities.GetDayTypeStr(m_DayType.toString()) + m_SectionName);
				myTitle3.setText("");
				
				// Refetches both limits and the profile; message 1 then reruns SetDocContent,
				// which decides Register again for the new session.
				if(refreshDocProfile){

					final SkhWebReference showWebReference = new SkhWebReference();

					myDialog = ProgressDialog.show(this, null, "資料載入中", true);

					new Thread() {
						public void run() {
							try {
								// The chosen session's DOCT and DATE limits, which SetDocContent then checks.
								showWebReference.GetREGMLIMT("DOCT", m_RegisterDate.toString(), m_DayType.toString(), m_DeptID.toString(), m_DocID.toString());
								showWebReference.GetREGMLIMT("DATE", m_RegisterDate.toString(), m_DayType.toString(), m_DeptID.toString(), m_DocID.toString());
								showWebReference.GetDoctorsProfile(m_DocID.toString());


								Message m = new Message();
								m.what = 1;
								myHandler.sendMessage(m);

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								myDialog.dismiss();
							}
						}
					}.start();
				}
				// Runs at once, since Other Doctor depends only on m_GDate, which was just
				// replaced.
				setBtnsEnable();
			}
		}
		break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Favourite is greyed out once this department and doctor pair is saved. Other Doctor is
	// enabled only when a session date is set. Grey 0xFF606060 marks disabled buttons and white
	// marks enabled ones.
	private void setBtnsEnable(){
		if (SkhUtilities.DoctorInFavorite(DrDetailActivity.this, m_DeptID.toString(), m_DocID.toString())) {
			btnFavote.setEnabled(false);
			btnFavote.setTextColor(0xFF606060);
		} else {
			btnFavote.setEnabled(true);
			btnFavote.setTextColor(0xFFFFFFFF);
		}

				if (m_GDate.toString().length() <= 0) {
					btnOtherDoc.setEnabled(false);
					btnOtherDoc.setTextColor(0xFF606060);
				} else {
					btnOtherDoc.setEnabled(true);
					btnOtherDoc.setTextColor(0xFFFFFFFF);
				}
				
	}

	protected void onPause() {
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Minguo year, month and day used to seed the date dialog; all start at 0.
	int mYear = 0, mMonth = 0, mDay = 0;
	
	// Writes the text, stores the values and reopens the managed date dialog; showDialog reuses
	// the dialog that onCreateDialog built for that id.
	protected void updateDate(int intYear, int intMonth, int intDay) {
		inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");

		mYear = intYear;
		mMonth = intMonth;
		mDay = intDay;
		showDialog(DATE_DIALOG_ID);
	}
	
	OnDateSetListener mDateSetListner = new OnDateSetListener() {

		// Converts the picked Gregorian year to the Minguo year before storing it.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = (year - 1911);
			mMonth = (monthOfYear);
			mDay = dayOfMonth;
			updateDate(mYear, monthOfYear, dayOfMonth);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog datePickerDialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			datePickerDialog = customDatePicker();
			datePickerDialog.setTitle("");
			break;
		}
		return datePickerDialog;
	}
	
	// Uses reflection to find the dialog's private mDatePicker, then its year field under either
	// field name. It hides that field and the calendar view, leaving month and day. If the names
	// are not found the dialog is returned unchanged, and any reflection exception is swallowed.
	private DatePickerDialog customDatePicker() {
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth, mDay);
		try {
			// 取得mDatePicker欄位
			Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
					
					// 再取得mDatePicker的mYearPicker或mYearSpinner欄位並隱藏
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						Object yearPicker = new Object();
						if ("mYearPicker".equals(datePickerField.getName()) || "mYearSpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							yearPicker = datePickerField.get(datePicker);
							((View) yearPicker).setVisibility(View.GONE);
							datePicker.setCalendarViewShown(false);
						}
					}
				}
			}
		} catch (Exception ex) {}
		return dpd;
	}
	
	// Downloads the doctor's photo to drImg.png, scaled to roughly a third of the screen width. It
	// then shows the photo at its decoded pixel size.
	class DownloadDrImgFromUrlAsyncTask extends AsyncTask<String, Void, String> {
		int oriWidth;
		int oriHeight;
		
		@Override
		protected String doInBackground(String... params) {
			String filename = SkhWebReference.FILE_PATH + "/drImg.png";
			
			for (String url : params) {
				try {
					// Encoding the whole URL and then restoring ':' and '/' escapes the other
					// characters while keeping the URL's structure; a space, for example, becomes
					// '+'.
					String encodedurl=URLEncoder.encode(url,"UTF-8");
					encodedurl=encodedurl.replace("%3A", ":");
					encodedurl=encodedurl.replace("%2F", "/");
					URL u = new URL(encodedurl);
					
					HttpURLConnection connection = (HttpURLConnection) u.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setRequestProperty("Content-Type", "image/jpeg");
					
					InputStream in = connection.getInputStream();
					
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int maxSize = Math.round(displaymetrics.widthPixels / 3);
					
					// The first request reads only the image bounds. The second fetches it again
					// because the first stream has been consumed. For example, a 1000-pixel-wide
					// image on a 1080-pixel-wide screen gives maxSize 360 and 1000 / 360 = 2, so
					// the image is decoded at half size.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Bitmap bitmap0 = BitmapFactory.decodeStream(in, null, options);
					options.inSampleSize = (int) Math.ceil(options.outWidth / maxSize);
					
					in.close();

					HttpURLConnection connection2 = (HttpURLConnection) u.openConnection();
					connection2.setRequestMethod("GET");
					connection2.setDoInput(true);
					connection2.setRequestProperty("Content-Type", "image/jpeg");
					
					InputStream in2 = connection2.getInputStream();

					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeStream(in2, null, options);
					oriWidth = options.outWidth;
					oriHeight = options.outHeight;
					
					// PNG is lossless, so the quality value 80 has no effect. Each URL writes the
					// same file, so the last one wins.
					FileOutputStream out = new FileOutputStream(filename);
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
					
					in2.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return filename;
		}
		
		@Override
		protected void onPostExecute(String fullFilePath) {
			// Zero sizes mean no decode succeeded, so the view is left blank.
			if(oriWidth > 0 && oriHeight > 0){
				Uri imageFileUri = Uri.fromFile(new File(fullFilePath));
				drImage.setImageURI(imageFileUri);
				drImage.setLayoutParams(new LinearLayout.LayoutParams(
						oriWidth,
						oriHeight
				));
				drImage.setScaleType(ScaleType.FIT_CENTER);
				
				super.onPostExecute(fullFilePath);
			}
		}
	};

	// Loads saved users from the content provider's common_use_user path, newest first by _id,
	// with the columns the list-item handler reads. onLoadFinished also keeps the cursor in cUser
	// for those lookups.
	private LoaderManager.LoaderCallbacks<Cursor> userDataCallback
	= new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			cUser = data;
			userAdapter.swapCursor(cUser);

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			userAdapter.swapCursor(null);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(DrDetailActivity.this,
							Uri.parse(SKHContentProvider.CONTENT_URI+"/common_use_user"),
							new String[]{"_id", "name", "personal_id", "med_record_id", "birth_date"},
							null, null,
							"_id DESC");
		}
	};



	// Reads the schedule row for the chosen position from itemsSch into a local and takes no
	// further action.
	private AdapterView.OnItemSelectedListener registerSpinnerOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final ScheduleData hostSch = (ScheduleData) itemsSch.get(position).get("hostSchData");

		}


		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

}
