package tw.com.zalvoza.skh.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.IOException;
import java.util.Calendar;

import tw.com.zalvoza.skh.R;

/**
 * Static helpers for the date picker, Taiwan ID checks, string masking, code-to-label lookups and
 * the local appointment tables; every method is static and keeps no state.
 */
public class SkhUtilities {
	
	public static final String IMGE_EMPTY_SUBSTITUDE = "http://www.clinic.example/pharmacy/upload/placeholder.jpg";
	
	public static final String SKH_PREF_FILE_NAME = "skh_shared_prefs";
	public final static String PREF_BOOL_GCM_ACTIVATE = "bool_gcm_activate";
	public final static String PREF_STRING_GCM_REG_ID = "regId";
	
	
	public static final int REQUEST_PERMISSION_SECCESS = 0;

	/*
	 * 取得日期的 layout
	 */
	public static LinearLayout getDatePickerLayout(Context context) {
		final LinearLayout datePickerLayout = new LinearLayout(context);
		datePickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		datePickerLayout.setBackgroundColor(
				context.getResources().getColor(R.color.SKHBlueLite));
		datePickerLayout.setGravity(Gravity.CENTER);
		datePickerLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Each picker blocks descendant focus so its inner text field cannot take focus and raise
		// the soft keyboard.
		final NumberPicker yearPicker = new NumberPicker(context);
		yearPicker.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
		final NumberPicker monthPicker = new NumberPicker(context);
		monthPicker.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
		final NumberPicker dayPicker = new NumberPicker(context);
		dayPicker.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
		
		yearPicker.setSpeed(100);
		monthPicker.setSpeed(100);
		dayPicker.setSpeed(100);
		
		yearPicker.setMinimumWidth(60);
		
		TextView t1 = new TextView(context); t1.setTextSize(21);
		t1.setText("年");
		TextView t2 = new TextView(context); t2.setTextSize(21);
		t2.setText("月");
		TextView t3 = new TextView(context); t3.setTextSize(21);
		t3.setText("日");
		
		datePickerLayout.addView(yearPicker); datePickerLayout.addView(t1);
		datePickerLayout.addView(monthPicker); datePickerLayout.addView(t2);
		datePickerLayout.addView(dayPicker); datePickerLayout.addView(t3); 
		
		// Only the month range is set here; the year and day ranges are left to the caller, and
		// the day range changes only when the month changes.
		monthPicker.setRange(1, 12);
	
		monthPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
		
				// 民國年轉西元年, 月份轉為 0 起算
				setDayPickerRange(yearPicker.getCurrent() + 1911, newVal-1, dayPicker);
			}
		});
		
		return datePickerLayout;
	}
	
	/**
	 * The month starts at 0 as in Calendar, so 0 is January; the day picker range becomes 1
	 * through the number of days in that month, with leap years counted.
	 */
	public static void setDayPickerRange(int year, int month, NumberPicker dayPicker){
		
		// 取得指定月份的天數
		Calendar date = Calendar.getInstance();
		// clear() drops the current time fields so that only the year, month and day set below
		// decide the month length.
		date.clear();
		date.set(year, month, 1);
		
		dayPicker.setRange(1, date.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	
	
	
	/**
	 * @param String yyyy/mm/dd
	 * @return 民國 (yyyy - 1911) 年 mm 月 dd 日
	 */
	public static String birthDateToString(String birthDate) {
		// yyyy/mm/dd
		String[] ymdArray = birthDate.split("/");
		// The input must split into at least three parts on "/", otherwise this throws
		// ArrayIndexOutOfBoundsException; a null input throws NullPointerException.
		return "民國 " + (Integer.parseInt(ymdArray[0]) - 1911) + " 年 " + ymdArray[1] + " 月 " + ymdArray[2] + " 日";
	}
	
    /**
     * @param 出生日
     * @return 民國年月日, 7 位數
     */
    public static String birthDateIn7digis(int currentYear, int currentMonth, int currentDay) {
    	String birthStr = "";
    	
    	if (currentYear < 100) {
    		birthStr = birthStr + "0" + currentYear;
    	} else {
    		birthStr = birthStr + currentYear;
    	}
    	
    	if (currentMonth <10) {
    		birthStr = birthStr + "0" + currentMonth;
    	} else {
    		birthStr = birthStr + currentMonth;
    	}
    	
    	if (currentDay <10) {
    		birthStr = birthStr + "0" + currentDay;
    	} else {
    		birthStr = birthStr + currentDay;
    	}
    	
    	return birthStr;
    }
    
    
    /**
     * 台灣身分證檢查規則： 10碼 英文字 + 數字
     * @param String 身分證字串
     * @return boolean
     */
    public static boolean validateTaiwanID(String id) {
		id = id.toUpperCase(); // 轉為大寫英文字
		boolean resultBool = true;
		
		if(id.length()!=0 && id.length() == 10){
			try {
				// Long.valueOf accepts a leading sign, so a "+" or "-" in the second position
				// parses; a negative value then fails the range check.
				long idNo = Long.valueOf(id.substring(1)); // 取得數字
				long idNo2 = (idNo/1000);
		
				if ((idNo2 < 100000)||(idNo2 > 299999)) {
					resultBool = false;
				}
				else resultBool = true;
				
			}
			catch (NumberFormatException e) {
				resultBool = false;
			}
		}
		else resultBool = false;

		return resultBool;
	}


    
/**
     * Uses substring methods to remove characters in the middle of a
     * string and replace them with the specified number of asterisks
     * <br>
     * NOTE: if you specify charAmountToReplace as 1 and the original string
     * has an even length, the char to the right of the middle position will be replaced
     * 
     * @param String oriStr
     * @param char charToReplacement
     * @param int charAmountToReplace
     * @return the new String
     */
	public static String replaceCharsInTheMiddle(String oriStr, char charToReplacement, int charAmountToReplace) {
		String result = oriStr;
		
		int oriStrLength = oriStr.length();
		String stringToReplacement = "";
		
		for (int i = 0; i < charAmountToReplace; i++) {
			stringToReplacement += charToReplacement;
		}
		
		// ensure the star amount is less than or equal to the string length
		if (charAmountToReplace > 0 && oriStrLength >= charAmountToReplace) {
					
			int startIndex = 
					(int) Math.floor(oriStrLength / 2 - charAmountToReplace/2);
			int endIndex = startIndex + charAmountToReplace;
			result = oriStr.substring(0, startIndex) +
					stringToReplacement +
					oriStr.substring(endIndex);
		}
		
		return result;
	}

	/**
	 * A server date in ROC digits (yyyMMdd) as yyyy/MM/dd.
	 */
	public static String rocDateToWestern(String rocDate) {
		int year = Integer.parseInt(rocDate.substring(0, 3)) + 1911;
		return Integer.toString(year) + "/" + rocDate.substring(3, 5) + "/" + rocDate.substring(5);
	}

	/**
	 * The room's name for a section number: V 同心門診, S<n> 聖賢大樓<n>診, T<n> 教學<n>診, else <no>診.
	 */
	public static String GetSectionName(String sectionData) {
		if (sectionData.startsWith("V")) {
			return "同心門診";
		} else if (sectionData.startsWith("S")) {
			return "聖賢大樓" + sectionData.substring(1) + "診";
		} else if (sectionData.startsWith("T")) {
			return "教學" + sectionData.substring(1) + "診";
		}
		return sectionData + "診";
	}

	/**
	 * Maps "1", "2" and "3" to morning, afternoon and night; any other code gives an empty string,
	 * and a null code throws NullPointerException.
	 */
	public static String GetDayTypeStr(String DayType){
		String DayTypeStr = "";
		if (DayType.equals("1")) {
			DayTypeStr = "上午";
		}
		else if (DayType.equals("2")) {
			DayTypeStr = "下午";
		}
		else if (DayType.equals("3")) {
			DayTypeStr = "夜間";
		}
		return DayTypeStr;
	}
	
	/**
	 * Maps "1" through "7" to Monday through Sunday; any other value gives an empty string.
	 */
	public static String GetWeekStr(String WeekNo){
		String WeekStr = "";
		if (WeekNo.equals("1")) {
			WeekStr = "星期一";
		}
		else if (WeekNo.equals("2")) {
			WeekStr = "星期二";
		}
		else if (WeekNo.equals("3")) {
			WeekStr = "星期三";
		}
		else if (WeekNo.equals("4")) {
			WeekStr = "星期四";
		}
		else if (WeekNo.equals("5")) {
			WeekStr = "星期五";
		}
		else if (WeekNo.equals("6")) {
			WeekStr = "星期六";
		}
		else if (WeekNo.equals("7")) {
			WeekStr = "星期日";
		}
		
		return WeekStr;
	}
	/**
	 * 檢查醫生是否在我的最愛中
	 * @param 科別代號
	 * @param 醫生代號
	 * @return true:有 ，false:沒有
	 */
	public static boolean DoctorInFavorite(Context context, String txtDepartNo , String txtDoctorNo ){

	    boolean dbRes = false;
		/* ==== 資料庫建置及查詢 =================*/
		SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(context);
		try {
			myDbHelper.createDataBase();
			SQLiteDatabase db = myDbHelper.getReadDB();
	        
			Cursor cDocSch= db.rawQuery("SELECT DOCID FROM SCHDATA WHERE DEPTID = ? AND DOCID= ? " ,
					new String[] {txtDepartNo, txtDoctorNo });
			cDocSch.moveToFirst();
	        if (cDocSch.getCount()>0) 
	        	dbRes = true;

	        cDocSch.close();
	        
			db.close();
			/* ==== 資料庫建置 End =================*/
		}catch (IOException ioe) {
		} catch(Exception ee){
		}
		
	    return dbRes;
	}

	/**
	 * 儲存約診到手機行事曆
	 * @param context
	 * @param txtDepartNo 科別代號
	 * @param txtDoctorNo 醫生代號
	 * @param txtDate 約診日期
	 * @param DayType 上下午別
	 * @param txtSchID 約診號
	 * @param CallNo 診號 
	 * @param EventID 行事曆ID
	 * @return 沒用到
	 */
	public static boolean SaveScheduleEvent(Context context, String txtDepartNo , String txtDoctorNo ,
			String txtDate , String DayType, String txtSchID, String CallNo, String EventID){

	    boolean dbRes = false;
		/* ==== 資料庫建置及資料填入 =================*/
		SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(context);
		try {
			myDbHelper.createDataBase();
			SQLiteDatabase db = myDbHelper.getWriteDB();
			
            ContentValues args = new ContentValues();
            args.put("HOSTID", "");
            args.put("DEPTID", txtDepartNo);
            args.put("DOCID", txtDoctorNo);
            args.put("SCHID", txtSchID);
            args.put("GDATE", txtDate);
            args.put("DAYTYPE", DayType);
            args.put("REGCOUNT", CallNo);
	        args.put("MEMO", EventID);
        	// Nothing stops a second identical row from being inserted, so one appointment can
        	// appear more than once.
        	db.insert("SCHDATA2", null, args);
	        
			db.close();
			/* ==== 資料庫建置 End =================*/
		}catch (IOException ioe) {
		} catch(Exception ee){
		}
	    return dbRes;
	}
	
	/**
	 * 刪除行事曆中的約診
	 * @param EventID 行事曆ID
	 * @return 沒用到
	 */
	public static boolean RemoveScheduleEvent(Context context, String txtDepartNo , String txtDoctorNo,
			String txtDate , String DayType, String txtSchID, String EventID){

	    boolean dbRes = false;
		/* ==== 資料庫建置及刪除 =================*/
		SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(context);
		try {
			myDbHelper.createDataBase();
			SQLiteDatabase db = myDbHelper.getWriteDB();
            String wsql = "MEMO=?";
	        db.delete("SCHDATA2", wsql, new String[] {String.valueOf(EventID)});
	        
			db.close();
			/* ==== 資料庫建置及刪除 End =================*/
		}catch (IOException ioe) {
		} catch(Exception ee){
		}
	    return dbRes;
	}
	
	/**
	 * 取得行事曆ID
	 * @param context
	 * @param txtDepartNo 科別代號
	 * @param txtDoctorNo 醫生代號
	 * @param txtDate 約診日期
	 * @param DayType 上下午別
	 * @param txtSchID 約診號
	 * @return 行事曆ID
	 */
	public static String GetScheduleEvent(Context cxt, String txtDepartNo , String txtDoctorNo ,
			String txtDate , String DayType, String txtSchID){
		
		String eventID = "";
		
		/* ==== 資料庫建置及查詢 =================*/
		SkhDatabaseHelper myDbHelper = new SkhDatabaseHelper(cxt);
		try {
			myDbHelper.createDataBase();
			SQLiteDatabase db = myDbHelper.getReadDB();
			
			Cursor cDocSch= db.rawQuery("SELECT MEMO FROM SCHDATA2 WHERE DEPTID = ? AND DOCID= ? AND GDATE= ? "
					+ "AND DAYTYPE= ? AND SCHID = ?",
					new String[] {txtDepartNo , txtDoctorNo , txtDate , DayType ,txtSchID });
			
			cDocSch.moveToFirst();
			
	        if (cDocSch.getCount()>0){
	        	cDocSch.moveToFirst();
	        	eventID = cDocSch.getString(0);
	        }
	        
	        cDocSch.close();
	        
			db.close();
			/* ==== 資料庫建置 End =================*/
		}catch (IOException ioe) {
		} catch(Exception ee){
		}
		
		return eventID;
	}
	
	/**
	 * 查詢手機行事曆的URI
	 * @param context
	 * @return 行事曆 URI, 查詢失敗時為 null
	 */
	public static String getCalendarUriBase(Context mContext) {
		Uri calendars =  CalendarContract.Calendars.CONTENT_URI;
		try {
			Cursor managedCursor = ((Activity) mContext).managedQuery(calendars, null, null, null, null);
			if (managedCursor != null) {
				return "content://com.android.calendar";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
