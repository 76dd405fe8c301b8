/*
 * Lets a user look up their cancer screening records by ID (or chart number) and birth date, and
 * lists the results. onCreate starts a loader over the saved common-use users, then opens an input
 * dialog. In that dialog the user types an ID and picks an ROC-calendar birth date, or picks a
 * saved user to fill both. The positive button validates the input and calls getDataInNewThread.
 * That method runs SkhWebReference.getExaminationRecords off the UI thread and signals
 * progressHandler, which calls setListContent to parse ExaminationRecords.xml into listView.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;
import tw.com.zalvoza.skh.infomations.ExaminationRecordsData;
import tw.com.zalvoza.skh.xml.ExaminationRecordsFromXML;

public class CancerReservationRecord extends FragmentActivity {
	ListView listView, userList;
	/**
	 * Query parameters shared by the dialogs and the worker thread; strLoginBirth is the
	 * 7-character birth date whose first 3 characters are the ROC year, the next 2 the month and
	 * the rest the day.
	 */
	String strLoginUserId, strChartNo, strLoginBirth;
	ProgressDialog myDialog;
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Cursor delivered by the loader; it is owned by the loader, since swapCursor hands back the
	 * old cursor without closing it.
	 */
	Cursor cUser;
	CommonUseUserCursorAdapter userAdapter;
	EditText inputID, inputBDay;
	/**
	 * dialog is the ID/birth-date input dialog, closed only after a successful query; userDialog
	 * is the saved-user picker, built on first use and reused afterwards.
	 */
	AlertDialog dialog, userDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_list_view);
		listView = (ListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.color.DarkGreen));
		listView.setDividerHeight(1);
		// The loader starts before the input dialog opens so saved users are usually ready when
		// the common-use button is pressed; that button still checks for a missing cursor.
		initCommonUser();
		dialogWithIDAndBirthdate();
	}

	private void initCommonUser() {
		getSupportLoaderManager().initLoader(0, null, userDataCallback);
		userList = new ListView(this);
		userList.setBackgroundColor(getResources()
				.getColor(android.R.color.white));
		userList.setCacheColorHint(0);
		userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
		userList.setDividerHeight(1);
		// Starts with no cursor; onLoadFinished swaps the loaded one in, and the content-observer
		// flag lets the list follow changes to the table.
		userAdapter = new CommonUseUserCursorAdapter(CancerReservationRecord.this,
				R.layout.list_item_onetext, null, new String[] { "name", "birth_date" },
				new int[] { R.id.itemTitle1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		userList.setAdapter(userAdapter);
	}

	private LoaderManager.LoaderCallbacks<Cursor> userDataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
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
			// Reads the common_use_user table with newest rows first (_ID descending), so list
			// positions match cursor positions used in onItemClick.
			return new CursorLoader(CancerReservationRecord.this,
					Uri.parse(SKHContentProvider.CONTENT_URI
							+ "/common_use_user"),
							new String[] { BaseColumns._ID, "name",
							"personal_id",
							"med_record_id",
							"birth_date" }, null, null,
							BaseColumns._ID + " DESC");
		}
	};

	public void dialogWithIDAndBirthdate() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.dialog_id_and_birthdate, null);
		inputID = (EditText) textEntryView.findViewById(R.id.inputID);
		inputBDay = (EditText) textEntryView.findViewById(R.id.inputBDay);
		inputBDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LinearLayout datePickerLayout = SkhUtilities
						.getDatePickerLayout(CancerReservationRecord.this);
				final NumberPicker yearPicker = (NumberPicker) datePickerLayout
						.getChildAt(0);
				final NumberPicker monthPicker = (NumberPicker) datePickerLayout
						.getChildAt(2);
				final NumberPicker dayPicker = (NumberPicker) datePickerLayout
						.getChildAt(4);

				Calendar today = Calendar.getInstance();
				// Year in the ROC (Minguo) calendar
				int nowYear = today.get(Calendar.YEAR) - 1911;

				// Years are ROC years (Gregorian minus 1911), e.g. Gregorian 2000 gives 89; the
				// default sits 50 years before the current one.
				yearPicker.setRange(1, nowYear);
				yearPicker.setCurrent(nowYear - 50);
				// Sizes the day picker for the chosen month, passing the Gregorian year and the
				// month value minus one.
				SkhUtilities.setDayPickerRange(
						yearPicker.getCurrent() + 1911,
						monthPicker.getCurrent() - 1, dayPicker);

				// Restores a previously chosen date, e.g. "0630512" gives year 63, month 5, day
				// 12.
				if (strLoginBirth != null) {
					yearPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(0, 3)));
					monthPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(3, 5)));
					dayPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(5)));
				}

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						CancerReservationRecord.this)
						.setView(datePickerLayout)
						.setTitle("請輸入出生日期")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										int intYear, intMonth, intDay;

										intYear = yearPicker.getCurrent();
										intMonth = monthPicker.getCurrent();
										intDay = dayPicker.getCurrent();

										// The picked date is kept both as the 7-character query
										// value and as readable ROC text in the field.
										strLoginBirth = SkhUtilities
												.birthDateIn7digis(intYear,
														intMonth, intDay);
										inputBDay.setText("民國 " + intYear
												+ " 年 " + intMonth + " 月 "
												+ intDay + " 日");
									}
								});
				dialog.show();
			}
		});
		Button btnNegative = (Button) textEntryView
				.findViewById(R.id.btnNegative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnCommonUse = (Button) textEntryView
				.findViewById(R.id.btnCommonUse);
		btnCommonUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is built once; the first press with at least one loaded row creates
				// it, later presses only show it again.
				if (userDialog != null) {
					userDialog.show();
				} else if (cUser == null || cUser.getCount() == 0) { // none, or not loaded yet
					new AlertDialog.Builder(CancerReservationRecord.this)
							.setTitle(R.string.common_user_empty)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
				} else {
					userList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cUser.moveToPosition(position);
							// birth_date is stored as Gregorian year/month/day separated by
							// slashes, e.g. "1975/05/12" gives ROC year 64, month 5, day 12.
							String[] cBDayArray = cUser.getString(
									cUser.getColumnIndex("birth_date")).split("/");

							strLoginUserId = cUser.getString(
									cUser.getColumnIndex("personal_id"));
							strChartNo = cUser.getString(
									cUser.getColumnIndex("med_record_id"));
							// The chart number is preferred for display. Either value is shown
							// through SkhUtilities.replaceCharsInTheMiddle with '*', and the
							// positive button treats an ID containing '*' as a picked user, using
							// the stored fields rather than the text.
							if(!strChartNo.equals(""))
								inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strChartNo, '*', 4));
							else if(!strLoginUserId.equals(""))
								inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strLoginUserId, '*', 4));
							int intYear = Integer.valueOf(cBDayArray[0])-1911;
							int intMonth = Integer.valueOf(cBDayArray[1]);
							int intDay = Integer.valueOf(cBDayArray[2]);
							strLoginBirth = SkhUtilities.birthDateIn7digis(intYear,
									intMonth, intDay);
							inputBDay.setText("民國 " + intYear
									+ " 年 " + intMonth + " 月 "
									+ intDay + " 日");
							// Dismisses the picker; this runs only after userDialog has been
							// assigned by the show() below.
							userDialog.dismiss();
						}
					});
					AlertDialog.Builder userBuilder = new AlertDialog.Builder(
							CancerReservationRecord.this).setTitle(R.string.choose_common_user)
							.setView(userList);
					userDialog = userBuilder.show();
				}
			}
		});
		Button btnPositive = (Button) textEntryView.findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IDs are compared upper-case so a lower-case letter still passes App.checkCardId.
				String inputIDStr = inputID.getText().toString().toUpperCase();
				String inputBDayStr = inputBDay.getText().toString();
				System.out.println("inputIDStr" + inputIDStr + strLoginBirth);
				// Both fields must be non-empty; otherwise an error alert is shown and nothing is
				// queried.
				if (!inputIDStr.equals("")
						&& !inputBDayStr.equals("")) {
					if (!inputIDStr.equals("")&&!inputIDStr.contains("*")) {
						// A typed value is queried directly when it passes the national ID check
						// or has exactly 8 characters, and is sent as both ID and chart number.
						if(App.checkCardId(inputIDStr)||inputIDStr.length() == 8){
							strLoginUserId = inputIDStr;
							strChartNo = inputIDStr;
							System.out.print("Dana " + strChartNo + "/"
									+ strLoginUserId);
							getDataInNewThread();
						}else{
							// A typed value that fails the ID check is still stored, so "continue"
							// can query it as entered, while "modify" just closes the alert.
							strLoginUserId = inputIDStr;
							strChartNo = inputIDStr;
							System.out.print("Dana key " + strChartNo + "/"
									+ strLoginUserId);
							new AlertDialog.Builder(CancerReservationRecord.this).setTitle(
									"通知").setMessage("本國身分證驗證錯誤，請重新確認")
									.setPositiveButton("繼續查詢", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getDataInNewThread();
										}
									}).setNegativeButton("修改", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}
					}else {
						// The masked path queries only if a saved user was picked, because
						// strLoginUserId is set only by the picker.
						if (!inputIDStr.equals("")&&inputIDStr.contains("*") && strLoginUserId != null) {
							// A saved user with a chart number is sent by it as both, as a typed chart number is.
							if (!strChartNo.equals("")) strLoginUserId = strChartNo;
							// When a chart number exists the two values are now equal, so the
							// query goes ahead without the ID check; otherwise the saved personal
							// ID must pass it or the user confirms through the alert.
							if(App.checkCardId(strLoginUserId) || strLoginUserId.equals(strChartNo)){
								strChartNo = strLoginUserId;
								getDataInNewThread();
							}
							else{
							strChartNo = strLoginUserId;
							new AlertDialog.Builder(CancerReservationRecord.this).setTitle("通知")
									.setMessage("本國身分證驗證錯誤，請重新確認")
									.setPositiveButton("繼續查詢", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getDataInNewThread();
										}
									}).setNegativeButton("修改", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						 }} 
					}
				}else{
					System.out.println("else Dana 2 "+strChartNo);
						new AlertDialog.Builder(CancerReservationRecord.this)
								.setTitle("通知")
								.setMessage("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!")
								.setPositiveButton("確定", null).show();
				}
			}
		});
		// The input dialog stays open under any alerts so the user can correct fields and retry.
		dialog = new AlertDialog.Builder(this).setTitle("癌症篩檢查詢")
				.setView(textEntryView).show();
	}

	/**
	 * Shows an indeterminate progress dialog and runs the web request on a new thread so the UI
	 * thread is not blocked.
	 */
	protected void getDataInNewThread() {
		myDialog = ProgressDialog.show(CancerReservationRecord.this, null,
				"資料載入中", true);
		new Thread() {
			@Override
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();
					Message m1 = new Message();
					m1.what = 1;
					m1.arg1 = 1;
					// Message 1 is sent before the request but progressHandler ignores it; only
					// arg1 == 2 triggers work.
					progressHandler.sendMessage(m1);
					System.out.println("cancerRes" + strLoginUserId + "/" + strChartNo + "/" + strLoginBirth);
					showWebReference.getExaminationRecords(strLoginUserId,
							strChartNo, strLoginBirth);
					Message m2 = new Message();
					m2.what = 2;
					m2.arg1 = 2;
					// Sent only when getExaminationRecords returns without throwing, so a failed
					// request leaves the input dialog open and the list unchanged.
					progressHandler.sendMessage(m2);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The progress dialog is dismissed whether the request succeeded or threw.
					myDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views that the worker
	 * thread must not.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				try {
					// Closes the input dialog, then fills the list; an exception from either is
					// shown in an alert rather than ending the activity.
					dialog.dismiss();
					setListContent();
				} catch (Exception ex) {
					new AlertDialog.Builder(CancerReservationRecord.this)
							.setMessage(ex.getMessage())
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			}
		}
	};

	/**
	 * Rebuilds the result list from ExaminationRecords.xml under SkhWebReference's file path; the
	 * old rows and adapter are cleared first, so a parse failure leaves an empty list.
	 */
	public void setListContent() {
		items.clear();
		listView.setAdapter(null);
		String filename = SkhWebReference.getFILE_PATH()
				+ "/ExaminationRecords.xml";
		try {
			FileInputStream fis = new FileInputStream(filename);
			ExaminationRecordsFromXML xml2Host = new ExaminationRecordsFromXML();

			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			List<ExaminationRecordsData> aList = xml2Host.getList();
			System.out.println("aList.size()" + aList.size());

			// A lone record with a non-empty error text is shown as a message instead of a list
			// row.
			if (aList.size() == 1 && aList.get(0).getError().length() > 0) {
				new AlertDialog.Builder(this)
						.setMessage(
								aList.get(0)
										.getError())
						.setPositiveButton(android.R.string.ok, null).show();
			} else {
				for (int i = 0; i < aList.size(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					String dateStr = aList.get(i)
							.getDate();
					// Dates are 7-character ROC strings turned into year/month/day, e.g. "0890512"
					// becomes "089/05/12", shown before the examination type.
					dateStr = dateStr.substring(0, 3) + "/"
							+ dateStr.substring(3, 5) + "/"
							+ dateStr.substring(5);
					item.put(
							"DateType",
							dateStr
									+ " "
									+ aList.get(i)
											.getType());
					items.add(item);
				}
				SimpleAdapter adapter = new SimpleAdapter(this, items,
						R.layout.list_item_onetext,
						new String[] { "DateType" },
						new int[] { R.id.itemTitle1 });
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
