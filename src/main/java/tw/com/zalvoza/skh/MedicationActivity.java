/*
 * Looks up a user's medication records. On start, a dialog asks for an ID or chart number and a
 * birth date in Minguo years, and both can be filled from saved common-use users read by a
 * CursorLoader. Confirming runs SkhWebReference.GetMedicine on a worker thread. Message 2 then
 * makes myHandler call SetListContent on the UI thread, which parses GetMedicine.xml into list
 * rows and starts one picture download per row; each download posts message 3 to reattach the
 * adapter. strLoginUserId, strChartNo and strLoginBirth are shared by the dialogs, threads and
 * handler, so a query uses whatever the last dialog action stored.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;
import tw.com.zalvoza.skh.infomations.MedicineData;
import tw.com.zalvoza.skh.xml.GetMedicineFromXML;

public class MedicationActivity extends FragmentActivity {

	/**
	 * strLoginBirth holds the 7-digit form from birthDateIn7digis; the date picker reads it back
	 * as three year digits, two month digits, then the day.
	 */
	String strLoginUserId, strLoginBirth, strChartNo;
	EditText inputID, inputBDay;
	ImageButton btnRefresh;
	ListView listView;
	ListView userList;
	ProgressDialog myDialog;

	MedicineSimpleAdapter medListAdapter;
	CommonUseUserCursorAdapter userAdapter;
	/**
	 * Final and shared by SetListContent, the list adapter and the row click listener, which
	 * indexes it by clicked position, so rows and entries must stay in the same order.
	 */
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	AlertDialog dialog;
	AlertDialog userDialog;
	/**
	 * Set only by the loader callback and null until the first load finishes; the Common Use
	 * button checks for that before building the chooser.
	 */
	Cursor cUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.medication_list);

		listView = (ListView) findViewById(R.id.RegisterecordListView);

		// Starts the common-user loader before the input dialog appears, so the cursor may already
		// be loaded when the Common Use button is pressed.
		initCommonUser();
		dialogWithIDAndBirthdate();
		initView();

	}

	private void initView() {

		Button btnRefillingCard = (Button) findViewById(R.id.btnRefillingCard);
		btnRefillingCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Falls back to the ID when no chart number is stored; after a typed ID both
				// fields hold the same value anyway.
				String ChartNoValue = strChartNo;
				if ((ChartNoValue == null) || (ChartNoValue.equals("")))
					ChartNoValue = strLoginUserId;

				Intent intent = new Intent();
				intent.setClass(MedicationActivity.this,
						NotificationSetting.class);
				Bundle extras = new Bundle();
				extras.putString("ChartNo", ChartNoValue);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

	}

	private void initCommonUser() {
		// Loader id 0 with userDataCallback, which fills cUser and the adapter when the query
		// completes.
		getSupportLoaderManager().initLoader(0, null, userDataCallback);
		// create listview for user dialog
		userList = new ListView(this);
		userList.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		// A zero cache color hint keeps the list background from turning dark while scrolling over
		// the white background.
		userList.setCacheColorHint(0);
		userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
		userList.setDividerHeight(1);

		// create cursor adapter
		userAdapter = new CommonUseUserCursorAdapter(this,
				R.layout.list_item_onetext, null, new String[] { "name",
						"birth_date" }, new int[] { R.id.itemTitle1 }, CommonUseUserCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		userList.setAdapter(userAdapter);
	}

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
						.getDatePickerLayout(MedicationActivity.this);

				final NumberPicker yearPicker = (NumberPicker) datePickerLayout
						.getChildAt(0);
				final NumberPicker monthPicker = (NumberPicker) datePickerLayout
						.getChildAt(2);
				final NumberPicker dayPicker = (NumberPicker) datePickerLayout
						.getChildAt(4);

				// 年份顯示民國年
				Calendar today = Calendar.getInstance();
				// Converts to Minguo years (Gregorian minus 1911); for 2024 this gives 113, so the
				// picker spans 1 to 113 and starts at 63.
				int nowYear = today.get(Calendar.YEAR) - 1911;
				yearPicker.setRange(1, nowYear);
				yearPicker.setCurrent(nowYear - 50); // 預設值

				// 設定 dayPicker 範圍, 月份參數以 0 起算
				SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911,
						monthPicker.getCurrent() - 1, dayPicker);

				// Reopening the picker after a date was chosen restores that date instead of the
				// default.
				if (strLoginBirth != null) {
					yearPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(0, 3)));
					monthPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(3, 5)));
					dayPicker.setCurrent(Integer.valueOf(strLoginBirth
							.substring(5)));
				}

				// Build a AlertDialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MedicationActivity.this)
						.setView(datePickerLayout)
						.setTitle("請輸入出生日期")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										int intYear = yearPicker.getCurrent();
										int intMonth = monthPicker.getCurrent();
										int intDay = dayPicker.getCurrent();
										// The query uses the 7-digit value, while the field shows
										// a readable Minguo date; the positive button only checks
										// that the field is non-empty.
										strLoginBirth = SkhUtilities
												.birthDateIn7digis(intYear,
														intMonth, intDay);

										inputBDay.setText("民國 " + intYear + " 年 "
												+ intMonth + " 月 " + intDay
												+ " 日");
									}
								});
				dialog.show();
			}
		});
		Button btnCommonUse = (Button) textEntryView
				.findViewById(R.id.btnCommonUse);
		btnCommonUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// show the dialog if it exists
				if (userDialog != null)
					userDialog.show();
				// no common user (or none loaded yet)
				else if (cUser == null || cUser.getCount() == 0)
					new AlertDialog.Builder(MedicationActivity.this)
							.setTitle(R.string.common_user_empty)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				// set listener and build a dialog
				else {
					// The listener and dialog are built once, on the first press with loaded
					// users; later presses just reshow userDialog.
					userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// get user info
							cUser.moveToPosition(position);

							// birth_date is stored as a slash-separated Gregorian date;
							// "1980/05/03" yields Minguo year 69, month 5, day 3.
							String cBDayArray[] = cUser.getString(
									cUser.getColumnIndex("birth_date")).split(
									"/");
							// 記錄常用人的個人代碼與病歷號
							strLoginUserId = cUser.getString(cUser
									.getColumnIndex("personal_id"));
							strChartNo = cUser.getString(cUser
									.getColumnIndex("med_record_id"));

							// The chart number is preferred over the ID for display, and the
							// displayed text is masked; the positive button treats text containing
							// '*' as coming from a saved user.
							if (!strChartNo.equals(""))
								inputID.setText(SkhUtilities
										.replaceCharsInTheMiddle(strChartNo,
												'*', 4));
							else if (!strLoginUserId.equals(""))
								inputID.setText(SkhUtilities
										.replaceCharsInTheMiddle(
												strLoginUserId, '*', 4));

							// set birthday edittext
							int intYear = Integer.valueOf(cBDayArray[0]) - 1911;
							int intMonth = Integer.valueOf(cBDayArray[1]);
							int intDay = Integer.valueOf(cBDayArray[2]);
							strLoginBirth = SkhUtilities.birthDateIn7digis(
									intYear, intMonth, intDay);
							inputBDay.setText("民國 " + intYear + " 年 " + intMonth
									+ " 月 " + intDay + " 日");

							// dismiss user dialog
							userDialog.dismiss();
						}
					});

					AlertDialog.Builder userBuilder = new AlertDialog.Builder(
							MedicationActivity.this)
							.setTitle(R.string.choose_common_user).setView(userList);
					userDialog = userBuilder.show();
				}
			}
		});

		Button btnNegative = (Button) textEntryView
				.findViewById(R.id.btnNegative);
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MedicationActivity.this.finish();
			}
		});

		Button btnPositive = (Button) textEntryView
				.findViewById(R.id.btnPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uppercased before validation so a lowercase letter in a typed ID is treated the
				// same as uppercase.
				String inputIDStr = inputID.getText().toString().toUpperCase();
				String inputBDayStr = inputBDay.getText().toString();
				// 任何一欄位為空白時提示重新輸入
				if (((inputIDStr.equals("")) || (inputBDayStr.equals("")))) {
					System.out.println("else" + " Mira 2 ");
					// Either field empty: only a notice is shown, and the input dialog stays open.
					new AlertDialog.Builder(MedicationActivity.this)
							.setTitle("通知")
							.setMessage("很抱歉您所輸入的資料錯誤，請重新輸入\u3127次!")
							.setPositiveButton("確定", null).show();
				} else if (!inputIDStr.equals("")
						&& !inputIDStr.contains("*")) {
					// Branch for an ID typed by hand: both fields get the typed value, so
					// getDataInNewThread sends it through its chart-number path.
					System.out.println("inputIDStr key");
					/**
					 * 本國身分證驗證
					 */
					if (App.checkCardId(inputIDStr)) {
						strLoginUserId = inputIDStr;
						strChartNo = inputIDStr;
						System.out.print("Mira ");
						getDataInNewThread();
					} else {

						// The values are stored even when the check fails, so choosing to continue
						// can query with them, and choosing to edit leaves the dialog open.
						strLoginUserId = inputIDStr;
						strChartNo = inputIDStr;
						System.out.print("Mira key ");
						new AlertDialog.Builder(MedicationActivity.this)
								.setTitle("通知")
								.setMessage("本國身分證驗證錯誤，請重新確認")
								.setPositiveButton("繼續查詢",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												getDataInNewThread();
											}
										})
								.setNegativeButton("修改",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				} else if (!inputIDStr.equals("")
						&& inputIDStr.contains("*") && strLoginUserId!=null) {
					// Branch for masked text filled from a saved user; if text containing '*' is
					// typed with no user chosen, strLoginUserId is null and the press does
					// nothing.
					System.out.println("inputIDStr comment");
					/**
					 * 本國身分證驗證
					 */
					// A saved user with a chart number is sent by it as both, as a typed chart number is.
					if (!strChartNo.equals("")) strLoginUserId = strChartNo;
					// The check passes when the ID is valid or when the chart number was just
					// copied in; a saved chart number "123456" becomes both values and is queried
					// without the ID check.
					if (App.checkCardId(strLoginUserId) || strLoginUserId.equals(strChartNo)) {
						// Aligns the chart number with the ID, so the worker thread sends this
						// value.
						strChartNo = strLoginUserId;
						getDataInNewThread();
					} else {

						new AlertDialog.Builder(MedicationActivity.this)
								.setTitle("通知")
								.setMessage("本國身分證驗證錯誤，請重新確認")
								.setPositiveButton("繼續查詢",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												strChartNo = strLoginUserId;
												getDataInNewThread();
											}
										})
								.setNegativeButton("修改",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("個人用藥資訊查詢")
				.setView(textEntryView);
		// Kept in a field so getDataInNewThread can dismiss it once a query starts.
		dialog = builder.show();
	}

	/**
	 * Replaces the input dialog with a progress dialog, then runs the blocking web call off the UI
	 * thread.
	 */
	private void getDataInNewThread() {
		// 關閉輸入對話框
		dialog.dismiss();

		// 顯示處理對話框
		myDialog = ProgressDialog.show(MedicationActivity.this, null,
				"查詢個人用藥資訊", true);

		Log.d("GetMedicine", "GetMedicine query started");

		new Thread() {
			@Override
			public void run() {
				try {
					SkhWebReference showWebReference = new SkhWebReference();

					Message m1 = new Message();
					// Message 1 matches no case in myHandler, so it has no effect.
					m1.what = 1;
					myHandler.sendMessage(m1);

					// 登入點
					if (strChartNo.equals(""))
						showWebReference.GetMedicine(strLoginUserId,
								strLoginBirth);
					// 常用人
					else
						showWebReference.GetMedicine(strChartNo, strLoginBirth);

					Message m2 = new Message();
					m2.what = 2;
					// Sent only when GetMedicine returns normally; if it throws, the list is not
					// rebuilt, although the progress dialog is still dismissed in finally.
					myHandler.sendMessage(m2);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}

	protected void SetListContent(final String ChrtOrIdno, final String Birthday) {
		Log.d("SetListContent", "SetListContent");
		// Clears entries left from an earlier result, so row positions start again at 0.
		items.clear();

		final Resources res = getResources();

		// Detaching the adapter first means no old rows show while items is being refilled.
		listView.setAdapter(null);
		listView.setCacheColorHint(0);
		listView.setDivider(res.getDrawable(R.color.DarkGreen));
		listView.setDividerHeight(1);

		String filename = SkhWebReference.getFILE_PATH() + "/GetMedicine.xml";

		try {
			FileInputStream fis = new FileInputStream(filename);

			GetMedicineFromXML xml2Host = new GetMedicineFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);

			final List<MedicineData> aList = xml2Host.getList();
			// Null for an empty list; an empty result falls into the else branch and shows an
			// empty list.
			String errorMsg = aList.isEmpty() ? null : aList.get(0).getError();

			// A single entry carrying an error is treated as a service error message;
			// acknowledging it closes the activity.
			if (aList.size() == 1 && aList.get(0).getError() != null) {

				new AlertDialog.Builder(MedicationActivity.this)
						.setMessage(errorMsg).setPositiveButton("確定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										MedicationActivity.this.finish();
									}
								}).show();

			} else {
				// 建立 SkhWebReference
				final SkhWebReference aWS = new SkhWebReference();
				for (int i = 0; i < aList.size(); i++) {
					final int index = i;
					// items.size() equals i here, because items was cleared and gains one entry
					// per pass, so rows get "/MED_0", "/MED_1", and so on.
					final String picFilename = "/MED_" + items.size();
					// One download thread per row. Even if a thread finishes before the loop ends,
					// its message 3 is handled only after this method returns on the UI thread, so
					// medListAdapter is assigned by then.
					new Thread() {
						@Override
						public void run() {
							try {
								Message m1 = new Message();
								m1.what = 1;
								myHandler.sendMessage(m1);

								aWS.GetMedPhoto(picFilename, aList.get(index)
										.getMedicineIcon());

								Message m2 = new Message();
								m2.what = 3;
								myHandler.sendMessage(m2);

							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// 在完成或出錯後關閉對話框
								myDialog.dismiss();
							}
						}
					}.start();

					String s = "";
					// "Y" marks a refill prescription; the label is appended to the prescription
					// date text.
					if (aList.get(i).getRefillPrescriptions().equals("Y"))
						s = "(慢箋)";

					Map<String, Object> item2 = new HashMap<String, Object>();
					aList.get(i).getMedicineIcon();

					item2.put("MedicineIcon", aList.get(i).getMedicineIcon());
					item2.put("MedicineName_C", aList.get(i)
							.getMedicineName_C());
					item2.put("MedicineName_E", aList.get(i)
							.getMedicineName_E());
					item2.put("DepartmentName",
							"科別：" + aList.get(i).getDepartmentName());
					item2.put("PrescriptionDate",
							"處方日期：" + aList.get(i).getPrescriptionDate() + s);
					item2.put("MedicineCode", aList.get(i).getMedicineCode());
					item2.put("picFilename", picFilename);

					items.add(item2);
				}

				// picFilename is bound to the image view, so each row shows the picture saved
				// under its own file name.
				medListAdapter = new MedicineSimpleAdapter(this,
						items,
						R.layout.list_item_medicine, new String[] {
								"picFilename", "MedicineName_C",
								"MedicineName_E", "DepartmentName",
								"PrescriptionDate" }, new int[] {
								R.id.imgMed, R.id.txtMedNameC,
								R.id.txtMedNameE, R.id.txtDepartmentName,
								R.id.txtPrescriptionDate });

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MedicationActivity.this,
								MedicineDetail.class);
						// MedicineCode is taken from items at the clicked position and is not
						// shown in the row.
						intent.putExtra("MedicineCode",
								(String) items.get(position).get("MedicineCode"));
						startActivity(intent);
					}
				});
				listView.setAdapter(medListAdapter);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the common_use_user table through the content provider, newest entries first (_id
	 * DESC).
	 */
	private LoaderManager.LoaderCallbacks<Cursor> userDataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			// Stored for the chooser's click handler, which moves this cursor to the clicked
			// position.
			cUser = data;
			userAdapter.swapCursor(cUser);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			userAdapter.swapCursor(null);
		}

		@Override
		public android.support.v4.content.Loader<Cursor> onCreateLoader(
				int id, Bundle args) {
			return new CursorLoader(
					MedicationActivity.this, Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"),

					new String[] { "_id", "name", "personal_id",
							"med_record_id", "birth_date" }, null, null,
					"_id DESC");
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views posted from the worker threads.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 開始更新
			case 2:
				// Message 2 means the medication query finished, so the list is rebuilt from the
				// downloaded file.
				SetListContent(strChartNo, strLoginBirth);
				break;
			case 3:
				// Reattaching the same adapter makes the list bind its rows again, so pictures
				// downloaded after the first bind appear.
				listView.setAdapter(medListAdapter);
				break;
			}

		}
	};
}
