/*
 * Builds a date picker covering today through twelve months ahead and marks the dates that cannot
 * be booked for a given area. DateDialog inflates the layout and starts calendarDataThread. That
 * worker fills dateList through DateStr, converts each entry to a Date, and then, on the UI
 * thread, re-initialises the calendar with those dates highlighted and shows the dialog. Choosing
 * a date formats it as yyyy/MM/dd. A date found in dateList only raises a toast; any other date is
 * written into the supplied EditText and closes the dialog. All of this runs through static
 * fields, so only one picker is in use at a time.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import tw.com.MireZo.HttpConnectionHelper;
import tw.com.MireZo.StringOperations;
import tw.com.zalvoza.skh.R;

public class CalendarDialog extends Activity {

	/**
	 * The picker's upper bound, twelve months from the moment DateDialog runs.
	 */
	static Calendar nextYear;
	static String dateStr, areaStr;
	/**
	 * Blocked dates as yyyy/MM/dd strings. The selection check uses string equality, so these must
	 * match DateUtil's output exactly.
	 */
	static ArrayList<String> dateList = new ArrayList<String>();
	/**
	 * The same dates parsed into Date objects, used for highlighting.
	 */
	static ArrayList<Date> dateDList = new ArrayList<Date>();
	public static List<DateObj> dateStrList = new ArrayList<DateObj>();
	List<HashMap<String, String>> servicePackageList = new ArrayList<HashMap<String, String>>();
	static CalendarPickerView calendar;
	static AlertDialog.Builder builder;
	static Context mContext;
	static View linear;
	private static AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
	private static DocumentBuilder documentBuilder = null;
	private static Document document = null;
	private static int iElementLength = 0;
	static WebView webView;
	/**
	 * Created in the worker's UI callback and dismissed by the selection listener.
	 */
	static AlertDialog dialog;
	static ProgressDialog myDialog;
	private static Thread thread;

	/**
	 * The selection arrives later and is written to editTextReserveDate. The returned dateStr is
	 * whatever value the static held when this call was made.
	 */
	public static String DateDialog(final Context mContext2, String area,
			final EditText editTextReserveDate) {

		mContext = mContext2;

		nextYear = Calendar.getInstance();
		nextYear.get(Calendar.MONTH);

		// Moves the bound twelve months ahead.
		nextYear.add(Calendar.MONTH, 12);

		Calendar thisYear = Calendar.getInstance();

		thisYear.add(Calendar.YEAR, 0);

		linear = LayoutInflater.from(mContext2).inflate(R.layout.dialog, null);
		calendar = (CalendarPickerView) linear.findViewById(R.id.calendar_view);

		// A first range; the worker later replaces the lower bound with the current time.
		calendar.init(thisYear.getTime(), // Minimum Date
				nextYear.getTime()); // Maximum Date

		// The dialog itself is shown only when this worker finishes.
		calendarDataThread(mContext2, area);

		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {

			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onDateSelected(Date date) {
				System.out.println("dataPar" + date);

				DateUtil(date);

				System.out.println("onDateSelected" + dateStr
						+ dateList.indexOf(dateStr.trim())
						+ dateList.contains(dateStr) + dateList);
				// dates in dateList are not bookable
				if (dateList.indexOf(dateStr.trim()) != -1) {
					Toast.makeText(mContext, "不可預約", Toast.LENGTH_LONG).show();

				} else {

					// A free date fills the field and closes the picker.
					editTextReserveDate.setText(dateStr);
					dialog.dismiss();
				}

			}
		});

		return dateStr;
	}

	/**
	 * Formats the date as yyyy/MM/dd, also stores it in the static dateStr, and returns it.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String DateUtil(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss Z yyyy", Locale.getDefault());

		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");

		try {
			// Date.toString uses fixed English names, so parsing with the default locale can fail.
			// In that case the original date is kept and formatted unchanged.
			date = sdf.parse(date.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		dateStr = f.format(date);
		System.out.println("dateStr" + dateStr);
		return dateStr;
	}

	/**
	 * Clears the shared lists, shows a progress dialog, and loads the holidays for the area on a
	 * new thread.
	 */
	public static void calendarDataThread(Context mContext2, String area) {
		// Clearing stops entries from building up when the picker is opened again.
		dateList.clear();
		dateDList.clear();
		final Context context = mContext2;
		final String area2 = area;

		myDialog = new ProgressDialog(mContext2);
		// A non-cancelable, indeterminate dialog, dismissed in the worker's finally block.
		myDialog = ProgressDialog.show(mContext2, "讀取中", " 請稍候", true, false);

		thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					try {
						areaStr = area2;

						builder = new AlertDialog.Builder(context);
						// DateStr appends to the shared dateList.
						DateStr(area2);

						for (int i = 0; i < dateList.size(); i++) {

							String dateSpeStr = dateList.get(i);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"EEE MMM dd HH:mm:ss Z yyyy", Locale
											.getDefault());

							SimpleDateFormat f = new SimpleDateFormat(
									"yyyy/MM/dd");

							Date date = null;
							try {
								date = f.parse(dateSpeStr.toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// This overwrites the static dateStr as a side effect of the
							// conversion.
							dateStr = sdf.format(date);

							dateDList.add(date);

						}

						System.out.println("dateStr2" + dateStr + dateDList);
					} catch (Exception e) {
						e.printStackTrace();
						((Activity) mContext).finish();
					}

					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {

							// An empty list is treated as a connection failure: a toast is shown
							// and the activity finishes.
							if (dateList != null && dateList.size() != 0) {

								// MULTIPLE mode together with the highlighted dates marks every
								// blocked day. The lower bound becomes the current time.
								calendar.init(
										new Date(), // Minimum Date
										nextYear.getTime()) // Maximum Date
										.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
										.withHighlightedDates(dateDList);

								dialog = builder.create();
								dialog.setCanceledOnTouchOutside(false);
								// Zero spacing makes the calendar fill the dialog's content area.
								dialog.setView(linear, 0, 0, 0, 0);
								builder.setView(linear);

								dialog.show();

							} else {
								Toast.makeText(mContext, "網路連線出現問題...請檢查網絡是否連接",
										Toast.LENGTH_LONG).show();
								((Activity) mContext).finish();
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}

			}
		});

		// Start Thread
		thread.start();

	}

	/**
	 * Another loader that reads the holidays over plain HTTP as XML and rebuilds dateList by
	 * splitting on <string> tags.
	 */
	class LoadTask extends AsyncTask<String, String, String> {
		private Context mContext;

		public LoadTask(Context pContext) {
			mContext = pContext;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dateList == null || dateList.size() == 0) {

				Toast.makeText(mContext, "網路連線出現問題...請檢查網絡是否連接",
						Toast.LENGTH_LONG).show();
				((Activity) mContext).finish();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				HttpConnectionHelper this_myConnectionHelper = new HttpConnectionHelper();
				String tempString = this_myConnectionHelper
						.getWebServiceString("http://203.0.113.10:8010/AdvancedHC/Admin/service.asmx/"
								+ "getHolidaysAfterYear?" + "AREA=" + areaStr);

				// With three <string> elements the split yields four parts. The first part is the
				// header, so three dates are added.
				String[] tempArray = tempString.split("<string>");

				int[] tagIds = new int[tempArray.length - 1];

				System.out.println("tempString2" + tempArray.length);

				// Replaces the shared list object rather than clearing it.
				dateList = new ArrayList<String>();

				for (int i = 0; i < tagIds.length; i++) {

					dateList.add(StringOperations.getXmlAttribute(
							tempArray[(i + 1)], "string"));

				}
				System.out.println("dateList" + dateList);

			} catch (Exception e) {
				e.printStackTrace();

				((Activity) mContext).finish();
			}

			return "";
		}

	}

	/**
	 * Appends each entry of the response's "d" array to the shared dateList and returns that same
	 * list. A JSON error stops the loop, keeping only the entries already added.
	 */
	public static ArrayList<String> DateStr(String area) {

			JSONObject resultObject;
			try {
				resultObject = new JSONObject(advancedExaminationWS
						.getGetHolidaysAfterTear(area).toString());
				System.out.println("resultObject" + resultObject);
				JSONArray holidayJsonArray = resultObject.getJSONArray("d");
				for (int i = 0; i < holidayJsonArray.length(); i++) {
					System.out.println("getDataJSONObject="
							+ holidayJsonArray.getString(i));

					dateList.add(holidayJsonArray.getString(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		return dateList;
	}

	/**
	 * Wraps a context so the toast and alert helpers have something to show against.
	 */
	public class MyJavaScriptInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Show a toast */
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/** Show an alert dialog */
		public void openAndroidDialog() {
			AlertDialog.Builder myDialog = new AlertDialog.Builder(mContext);
			myDialog.setTitle("DANGER!");
			myDialog.setMessage("You can do what you want!");
			myDialog.setPositiveButton("ON", null);
			myDialog.show();
		}
	}

}
