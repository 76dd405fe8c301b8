/*
 * Collects a cancer-screening or health-examination booking from a form, checks it, and sends it
 * through a web call on a worker thread. onCreate picks the mode from the launching intent, and
 * that mode decides the layout and the type code sent. initView then wires the type choice and the
 * pickers that fill the shared birth date, age, booking date and time fields. The submit button
 * runs checkForm, which on success calls sendReservation. Its worker thread posts to
 * progressHandler, which on the main thread runs reservationResult to read the saved XML reply,
 * show it and then close the screen.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.PhysicalExaminationData;
import tw.com.zalvoza.skh.xml.GetPhysicalExaminationFromXML;

public class CancerReservation extends Activity {
	
	protected String kind; //篩檢類別代碼
	protected String kindName; //由 Intent 傳入的類別名稱
	/**
	 * Holds the birth date in Gregorian form "year/month/day" without zero padding, for example
	 * "1980/5/20"; it stays null until the birth-date dialog is confirmed, and checkForm reports
	 * that as missing.
	 */
	protected String crBDate; //inputCRBDay的String
	protected static boolean crID;
	/**
	 * Same unpadded Gregorian "year/month/day" format as crBDate; the date dialog splits it on "/"
	 * to restore its pickers.
	 */
	protected String crDate; //收集使用者選的預約日期
	/**
	 * Four characters "HHmm", with the hour zero-padded and the minutes "00" or "30", e.g. "0930";
	 * reservationTimePicker reads it back by position.
	 */
	protected String crTime; //收集使用者選的預約時間
	/**
	 * Whole years of age at the moment the birth date is confirmed; it is sent as text with the
	 * booking.
	 */
	protected int yearsOld;
	protected String wsTypeCode; //C:癌症;H:體檢;
	
	/**
	 * Each row pairs the label shown in the spinner with the one-letter code stored in kind; the
	 * spinner position indexes this array directly, so the adapter list built in initView must
	 * keep this order.
	 */
	String[][] typeNames = {
			{"大腸癌篩檢", "A"},
			{"乳癌篩檢", "B"},
			{"子宮頸癌篩檢", "C"},
			{"口腔癌篩檢", "D"}
	};
	
	/**
	 * Shared between sendReservation and its worker thread, which dismisses it.
	 */
	ProgressDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int layoutID = R.layout.cancer_reservation;
		
		Bundle extras = getIntent().getExtras();
		// An intent carrying "KindName" switches to examination mode, with type code "H", an empty
		// kind and the examination layout; any other launch is cancer-screening mode with "C".
		if(extras != null && extras.getString("KindName") != null) {
			wsTypeCode = "H";
			
			kindName=extras.getString("KindName");
			kind = "";
			
			layoutID = R.layout.examination_appointment_form;
		} else {
			wsTypeCode = "C";
		}
		
		// Must come before initView, since every findViewById there looks in this layout.
		setContentView(layoutID);
		
		initView();
	}
	
	private void initView() {
		// In cancer mode the type is chosen from a spinner; in examination mode the fixed kindName
		// is shown in a text field instead, and kind stays empty.
		if(wsTypeCode == "C") {
			List <Map<String, String>> types = new ArrayList<Map<String,String>>();
			for(int i=0; i<typeNames.length; i++) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("displayName", typeNames[i][0]);
				item.put("kind", typeNames[i][1]);
				types.add(item);
			}
			
			final SimpleAdapter adapterCRType = new SimpleAdapter(
					this,
					types,
					R.layout.spinner_item,
					new String[]{"displayName"},
					new int[]{android.R.id.text1}
			);
			
			adapterCRType.setDropDownViewResource(R.layout.drop_down_item);
			final Spinner spinnerCRType = (Spinner) findViewById(R.id.spinnerCRType);
			
			spinnerCRType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes typeNames, so choosing the second entry sets kind to "B".
					CancerReservation.this.kind = typeNames[position][1];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			spinnerCRType.setAdapter(adapterCRType);
		} else {
			final EditText txtCRType = (EditText) findViewById(R.id.txtCRType);
			txtCRType.setText(kindName);
		}
		
		final EditText inputCRBDay = (EditText) findViewById(R.id.inputCRBDay);
		inputCRBDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bDayPicker();
			}
		});
		
		final EditText inputCRDate = (EditText) findViewById(R.id.inputCRDate);
		inputCRDate.setFocusable(false); //設成無法用鍵盤輸入文字
		inputCRDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reservationDatePicker();
			}
		});
		
		final EditText inputCRTime = (EditText) findViewById(R.id.inputCRTime);
		inputCRTime.setFocusable(false); //設成無法用鍵盤輸入文字
		inputCRTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reservationTimePicker();
			}
		});
		
		final Button btnCRSubmit = (Button) findViewById(R.id.btnCRSubmit);
		btnCRSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkForm();
			}
		});
	}
	
	/* (non-Javadoc)
	 * 顯示日期選擇對話框，使用者選取出生日期，EditText顯示結果
	 */
	protected void bDayPicker() {
		LinearLayout datePickerLayout = SkhUtilities.getDatePickerLayout(this);
		// Children 0, 2 and 4 are cast to the year, month and day pickers, so this depends on the
		// child order of the layout SkhUtilities builds.
		final NumberPicker yearPicker = (NumberPicker) datePickerLayout.getChildAt(0);
		final NumberPicker monthPicker = (NumberPicker) datePickerLayout.getChildAt(2);
		final NumberPicker dayPicker = (NumberPicker) datePickerLayout.getChildAt(4);
		
		Calendar today = Calendar.getInstance();
		// Years are shown in the Republic of China era, Gregorian minus 1911, so 1980 becomes 69;
		// the birth-year range covers the last 100 such years and opens 50 years back.
		int nowYear = today.get(Calendar.YEAR) - 1911;
		yearPicker.setRange(nowYear - 100, nowYear);
		yearPicker.setCurrent(nowYear - 50);
		// The month is passed zero-based, as Calendar uses, hence the minus one.
		SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911 , monthPicker.getCurrent() - 1, dayPicker); //設定dayPicker值
		
		// A previously confirmed birth date is restored by splitting the stored Gregorian text and
		// converting the year back, so "1980/5/20" sets the pickers to 69, 5 and 20.
		if(crBDate != null) {
			String dateStrs[] = crBDate.split("/");
			yearPicker.setCurrent(Integer.valueOf(dateStrs[0]) - 1911);
			monthPicker.setCurrent(Integer.valueOf(dateStrs[1]));
			dayPicker.setCurrent(Integer.valueOf(dateStrs[2]));
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setView(datePickerLayout)
			.setTitle("請輸入出生日期")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int intYear = yearPicker.getCurrent();
					int intMonth = monthPicker.getCurrent();
					int intDay = dayPicker.getCurrent();
					
					// Stored in Gregorian form while the field shows era text; checkForm and the
					// web call use only the stored value.
					crBDate = (intYear + 1911) + "/" + intMonth + "/" + intDay;
					final EditText inputCRBDay = (EditText) findViewById(R.id.inputCRBDay);
					inputCRBDay.setText("民國" + intYear + "年" + intMonth + "月" + intDay + "日");
					
					Calendar today = Calendar.getInstance();
					Calendar bDay = Calendar.getInstance();
					bDay.clear();
					bDay.set(intYear+1911, intMonth - 1, intDay);
					// Age is the year difference, lowered by one if this year's birthday has not
					// come yet: born on month 5 day 20 and checked on month 5 day 10, a difference
					// of 40 becomes 39.
					yearsOld = today.get(Calendar.YEAR) - bDay.get(Calendar.YEAR);
					if(today.get(Calendar.MONTH) < bDay.get(Calendar.MONTH)) { //拿出今年該日的月份，早於生日
						yearsOld--;
					} else if(today.get(Calendar.MONTH) == bDay.get(Calendar.MONTH)) { //拿出今年該日的月份，與生日同月
						if(today.get(Calendar.DAY_OF_MONTH) < bDay.get(Calendar.DAY_OF_MONTH)) { //拿出今年該日的日期，早於生日
							yearsOld--;
						}
					}
				}
			});
		dialog.show();
	}
	
	/* (non-Javadoc)
	 * 顯示日期選擇對話框，使用者選取預約日期，EditText顯示結果
	 */
	protected void reservationDatePicker() {
		LinearLayout datePickerLayout = SkhUtilities.getDatePickerLayout(this);
		final NumberPicker yearPicker = (NumberPicker) datePickerLayout.getChildAt(0);
		final NumberPicker monthPicker = (NumberPicker) datePickerLayout.getChildAt(2);
		final NumberPicker dayPicker = (NumberPicker) datePickerLayout.getChildAt(4);
		
		Calendar today = Calendar.getInstance();
		int nowYear = today.get(Calendar.YEAR) - 1911;
		// Booking years run from the current one to two years ahead.
		yearPicker.setRange(nowYear, nowYear + 2);
		SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911 , monthPicker.getCurrent() - 1, dayPicker); //設定dayPicker值
		
		if(crDate != null) {
			String dateStrs[] = crDate.split("/");
			yearPicker.setCurrent(Integer.valueOf(dateStrs[0]) - 1911);
			monthPicker.setCurrent(Integer.valueOf(dateStrs[1]));
			dayPicker.setCurrent(Integer.valueOf(dateStrs[2]));
		} else {
			yearPicker.setCurrent(today.get(Calendar.YEAR) - 1911);
			monthPicker.setCurrent(today.get(Calendar.MONTH) + 1);
			dayPicker.setCurrent(today.get(Calendar.DAY_OF_MONTH));
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setView(datePickerLayout)
			.setTitle("請輸入想預約的日期")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int intYear = yearPicker.getCurrent();
					int intMonth = monthPicker.getCurrent();
					int intDay = dayPicker.getCurrent();
					
					crDate = (intYear + 1911) + "/" + intMonth + "/" + intDay;
					final EditText inputCRDate = (EditText) findViewById(R.id.inputCRDate);
					inputCRDate.setText("民國" + intYear + "年" + intMonth + "月" + intDay + "日");
				}
			});
		dialog.show();
	}
	
	/* (non-Javadoc)
	 * 顯示使用者想預約的時間
	 */
	protected void reservationTimePicker() {
		LinearLayout timePickerLayout = new LinearLayout(this);
		timePickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		timePickerLayout.setBackgroundColor(getResources().getColor(R.color.SKHBlueLite));
		timePickerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		timePickerLayout.setGravity(Gravity.CENTER);
		
		final NumberPicker hourPicker = new NumberPicker(this);
		final NumberPicker minutePicker = new NumberPicker(this);
		// Hours run from 9 to 19, and the minute picker holds only index 0 or 1, displayed as "00"
		// and "30".
		hourPicker.setRange(9, 19);
		minutePicker.setRange(0, 1, new String[]{"00", "30"});
		//hourPicker和minutePicker間的冒號
		final TextView t1 = new TextView(this);
		t1.setTextSize(21);
		t1.setText("：");
		
		timePickerLayout.addView(hourPicker);
		timePickerLayout.addView(t1);
		timePickerLayout.addView(minutePicker);
		
		if(crTime != null) {
			// The stored "HHmm" text is read by position: "0930" gives hour 9 and 30 / 30 = index
			// 1, which relies on the two-digit hour from hourPickerValueSwitcher.
			hourPicker.setCurrent(Integer.valueOf(crTime.substring(0, 2)));
			minutePicker.setCurrent(Integer.valueOf(crTime.substring(2)) / 30);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setView(timePickerLayout)
			.setTitle("請輸入想預約的時間")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int crHour = hourPicker.getCurrent();
					int crMin = minutePicker.getCurrent();
					// Builds crTime from the padded hour and minute text, so hour 9 with index 1
					// gives "0930".
					crTime = hourPickerValueSwitcher(crHour) + minutePickerValueSwitcher(crMin);
					
					crHour = hourPicker.getCurrent();
					String crMinStr = minutePickerValueSwitcher(minutePicker.getCurrent());
					Integer.valueOf(crMinStr);
					final EditText inputCRTime = (EditText) findViewById(R.id.inputCRTime);
					// The field shows the unpadded hour, e.g. "9時30分", while crTime keeps the
					// padded form.
					inputCRTime.setText(crHour + "時" + crMinStr + "分");
				}
			});
		dialog.show();
	}
	
	/**
	 * Switcher function: pick current Nummber to string on hour picker.
	 * @param current hour picker value
	 * @return current value of hour picker as string.
	 */
	protected String hourPickerValueSwitcher (int current) {
		// Pads single-digit hours with a leading zero so crTime always starts with two hour
		// digits: 9 becomes "09" and 15 stays "15".
		String returnStr = current + "";
		if(current < 10) {
			returnStr = "0" + current;
		}
		return returnStr;
	}
	
	/**
	 * Switcher function: pick current Nummber to string on minute picker.
	 * @param current minute picker value
	 * @return current value of minute picker as string.
	 */
	protected String minutePickerValueSwitcher (int current) {
		// Maps picker index 0 to "00" and any other index to "30".
		String returnStr = "00";
		if(current != 0) {
			returnStr = "30";
		}
		return returnStr;
	}
	
	protected void checkForm() {
		final String name = ((EditText) findViewById(R.id.inputCRName)).getText().toString();
		final String idno = ((EditText) findViewById(R.id.inputCRID)).getText().toString().toUpperCase();
		final String phone = ((EditText) findViewById(R.id.inputCRTel)).getText().toString();
		final String mobile = ((EditText) findViewById(R.id.inputCRMobile)).getText().toString();

		// Every failed check appends a line ending in "\n", so all problems are reported together;
		// the last newline is cut off before display.
		String validMsg = "";

		if(name.length() == 0) {
			validMsg += "姓名未填寫!\n";
		}
		if(crBDate == null) {
			validMsg += "未選擇出生日期!\n";
		}

		if(idno.length() == 0) {
			validMsg += "未填寫身分證字號!\n";
		}

		// The landline must be at least eight characters and start with '0'; the length tests run
		// first, so charAt never sees an empty string.
		if(phone.length() == 0 || phone.length() < 8 || phone.charAt(0) != '0') {
			validMsg += "聯絡電話不正確!\n";
		}

		// The mobile number must be exactly ten characters and start with "09"; the ||
		// short-circuit keeps substring from running on shorter input.
		if(mobile.length() != 10 || !mobile.substring(0, 2).equals("09")) {
			validMsg += "行動電話不正確!\n";
		}
		
		// Only the chosen date is compared with the current moment; crTime is only required to be
		// present.
		if(crDate != null && crTime != null) {
			//使用者選的日期
			Date date = new Date(crDate);
			//當天日期
			Date dateNow = new Date();
			if(date.getTime() < dateNow.getTime()) {
				validMsg += "預約日期不正確!\n";
			}
		} else {
			validMsg += "未選擇預約日期時段!\n";
		}

		// When every field check passes, a failed ID check still lets the user either send anyway
		// or go back and edit.
		if(validMsg.length() == 0) {
			// Check ID
			if(!App.checkCardId(idno)) {
				// 身分證資訊錯誤
				new AlertDialog.Builder(CancerReservation.this)
					.setTitle("通知")
					.setMessage("本國身分證驗證錯誤，請重新確認")
					.setPositiveButton("繼續送出", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							sendReservation(name, idno, phone, mobile);
						}
					})
					.setNegativeButton("修改", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			} else {
				sendReservation(name, idno, phone, mobile);
			}
			
		} else {
			// 資料驗證不成功
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.formValidateFail)
				.setMessage(validMsg.substring(0, validMsg.length() - 1))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			dialog.show();
		}
	}
	
	/** 在背景執行緒送出預約資料 */
	protected void sendReservation(final String name, final String idno, final String phone, final String mobile) {
		// The progress dialog is shown before the worker starts and is dismissed in the finally
		// block, whether the call succeeds or throws.
		myDialog = ProgressDialog.show(CancerReservation.this, null, "送出預約資料", true);
		
		new Thread() {
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();
					Message m1 = new Message();
					// progressHandler ignores a message with arg1 1; only arg1 2 triggers the
					// result.
					m1.what = 1;
					m1.arg1 = 1;
					CancerReservation.this.progressHandler.sendMessage(m1);
					// Sends the mode code, screening code, age as text, the stored Gregorian dates
					// and the "HHmm" time.
					showWebReference.PhysicalExamination(wsTypeCode,kind, name, String.valueOf(yearsOld), crBDate, idno, phone, mobile, crDate, crTime);
					
					Message m2 = new Message();
					m2.what = 2;
					m2.arg1 = 2;
					// PhysicalExamination returns normally when the call fails too; it then leaves
					// no reply file, and reservationResult says so.
					CancerReservation.this.progressHandler.sendMessage(m2);
				} catch (Exception e) { 
					// If the call throws, m2 is never sent, so no result dialog appears and only
					// the progress dialog closes.
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}
	
	/**
	 * 判斷資訊收集完後按下「送出預約」的後續動作
	 * 上傳完成後顯示reservationResult()執行結果
	 */
	Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the thread that created the handler, here the activity's main thread, so
			// reservationResult can build dialogs.
			if(msg.arg1==2)
			{
				reservationResult();
			}
		}
	};
	
	/** 負責顯示預約結果 */
	protected void reservationResult () {
		String resultStr = "";
		
		new SkhWebReference();
		// The reply is read from a file in SkhWebReference's directory rather than taken from the
		// call's return value.
		String filename = SkhWebReference.getFILE_PATH() + "/PhysicalExamination.xml";
		try
		{
			FileInputStream fis = new FileInputStream(filename);
			
			GetPhysicalExaminationFromXML xml2Host = new GetPhysicalExaminationFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			
			// Only the first parsed entry is used, and its reservation reply takes precedence over
			// its error text.
			PhysicalExaminationData aData = xml2Host.getList().get(0);
			if(aData.getReservationReply() != null) {
				resultStr = aData.getReservationReply();
			} else {
				resultStr = aData.getError();
			}
		}
		catch(FileNotFoundException e)
		{
			// no reply was saved: the reservation did not reach the server
			resultStr = "沒有網路連線";
		}
		catch(Exception e)
		{
			// Any other failure leaves resultStr empty, so the dialog shows no message.
			e.printStackTrace();
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setMessage(resultStr)
			.setNegativeButton("回上一頁", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closing the dialog also finishes the activity, returning to the previous
					// screen.
					CancerReservation.this.finish();
				}
			});
		dialog.show();
	}
}
