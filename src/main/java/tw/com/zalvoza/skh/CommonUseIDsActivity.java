/*
 * Manages a saved list of people, each with a name, national ID, medical record number and
 * Gregorian birth date, stored through the content provider under common_use_user. The loader
 * callback queries every row, newest first, and swaps the cursor into the list adapter. Tapping a
 * row offers delete, or modify, which loads the row into the form with masked IDs and keeps the
 * real values in strUserID and strUserMedicalRecordNumber. submitData validates the form, then
 * updates the row when currentRecordID is positive and inserts one otherwise. resetForm puts the
 * form back into new-entry mode.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import java.util.Calendar;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;

/**
 * The Class CommonUseIDsActivity.
 */
public class CommonUseIDsActivity extends FragmentActivity {
	
	/** The data callback. */
	private LoaderManager.LoaderCallbacks<Cursor> dataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Keeps the delivered cursor in cUser because chooseAction reads the tapped row from it by
		// list position.
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			cUser = data;

			// swapCursor does not close the previous cursor; the loader owns and closes the
			// cursors it delivers.
			adapter.swapCursor(cUser);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// data is not available anymore, delete reference
			adapter.swapCursor(null);
		}

		// Selection and arguments are null, so every row is returned; ordering by "_id DESC" puts
		// the most recently inserted row at the top of the list.
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			return new CursorLoader(CommonUseIDsActivity.this,
					Uri.parse(SKHContentProvider.CONTENT_URI
							+ "/common_use_user"),
					new String[] { "_id", "name",
							"personal_id", "med_record_id",
							"birth_date" }, null, null, "_id DESC");
		}

	};

	/**
	 * Latest cursor from the loader; it is read only when the modify action copies a row into the
	 * form.
	 */
	Cursor cUser;

	/**
	 * Created in initList with no cursor; it gets one when the loader delivers data.
	 */
	CommonUseUserCursorAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.common_use_ids);

		// initView runs first so the form fields and btnSubmit exist and are reset before any row
		// can be tapped.
		initView();
		initList();
	}

	/** init the ListView of the users of SKH. */
	private void initList() {

		// Loader id 0 with the same callback reconnects to an existing loader instead of starting
		// a new query.
		getSupportLoaderManager().initLoader(0, null, dataCallback);

		ListView listView = (ListView) findViewById(android.R.id.list);

		// A zero (transparent) cache colour hint lets the layout background show while the list
		// scrolls.
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.color.SKHBlue));
		listView.setDividerHeight(1);

		// The from and to arrays map columns to views, but bindView in CommonUseUserCursorAdapter
		// writes the row text itself as name plus ROC birth date.
		adapter = new CommonUseUserCursorAdapter(this,
				R.layout.list_item_onetext, null, new String[] { "name",
						"birth_date" }, new int[] { R.id.itemTitle1 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position locates the row in cUser, and id is that row's _id column, used in the
				// delete and update URIs.
				chooseAction(position, id);
			}

		});

	}

	/** The form inputs. */
	EditText inputName, inputID, inputMedicalRecordNumber, inputBDay;

	/** The birth date string. */
	protected String birthDateString;

	/** The btn submit. */
	Button btnSubmit;

	/** The current record id. */
	long currentRecordID = -1;

	
	/** The str user id. */
	String strUserID = "";

	/** The str user medical record number. */
	String strUserMedicalRecordNumber = "";

	/** Init the form. */
	private void initView() {

		inputName = (EditText) findViewById(R.id.inputName);
		inputID = (EditText) findViewById(R.id.inputID);
		inputMedicalRecordNumber = (EditText) findViewById(R.id.inputMedicalRecordNumber);
		inputBDay = (EditText) findViewById(R.id.inputBDay);
		// The birth date field opens the picker dialog rather than taking typed text.
		inputBDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bDayPicker();
			}
		});

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetForm();
			}
		});

		// Starts the form in new-entry mode with currentRecordID set to -1.
		resetForm();

	}

	/** Set the datepicker buy clicking the birth date EditText, and store the date to birthDateString in the format: 2014/xx/xx . */
	protected void bDayPicker() {
		// Children at indices 0, 2 and 4 of this layout are cast to the year, month and day
		// pickers.
		final LinearLayout datePickerLayout = SkhUtilities
				.getDatePickerLayout(CommonUseIDsActivity.this);
		final NumberPicker yearPicker = (NumberPicker) datePickerLayout
				.getChildAt(0);
		final NumberPicker monthPicker = (NumberPicker) datePickerLayout
				.getChildAt(2);
		final NumberPicker dayPicker = (NumberPicker) datePickerLayout
				.getChildAt(4);

		Calendar today = Calendar.getInstance();
		int nowYear = today.get(Calendar.YEAR) - 1911; // minus 1911 is because
														// to compute the
														// Republic of China
														// year. It is named
														// domain-dependent
														// eras in Java.
		yearPicker.setRange(1, nowYear);
		yearPicker.setCurrent(nowYear - 50);

		// The day range is set from the default year and the month picker's value, before any
		// saved date is applied.
		SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911,
				monthPicker.getCurrent() - 1, dayPicker);

		// birthDateString holds a Gregorian "year/month/day" string, so splitting on "/" yields
		// three parts. For example, "1980/5/3" sets the year picker to 69.
		if (birthDateString != null) {
			String[] dateStrs = birthDateString.split("/");
			yearPicker.setCurrent(Integer.valueOf(dateStrs[0]) - 1911);
			monthPicker.setCurrent(Integer.valueOf(dateStrs[1]));
			dayPicker.setCurrent(Integer.valueOf(dateStrs[2]));
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				CommonUseIDsActivity.this)
				.setView(datePickerLayout)
				.setTitle("請輸入出生日期")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int intYear = yearPicker.getCurrent();
								int intMonth = monthPicker.getCurrent();
								int intDay = dayPicker.getCurrent();
								// The date is stored as Gregorian without zero padding, so ROC 69,
								// month 5, day 3 becomes "1980/5/3", while the field shows the ROC
								// form.
								birthDateString = (intYear + 1911) + "/"
										+ intMonth + "/" + intDay;
								inputBDay.setText("民國 " + intYear + " 年 "
										+ intMonth + " 月 " + intDay + " 日");
							}
						});

		dialog.show();
	}

	/** Form validation. */
	protected void submitData() {
		// Each failed check appends one line ending in "\n". The dialog drops the final newline
		// with substring.
		String validMsg = "";
		// validation policy varies according to what status it is.
		
		String inputNameStr = inputName.getText().toString();
		// The ID and record number fields may show a '*' mask set by chooseAction. The real values
		// then stay in strUserID and strUserMedicalRecordNumber.
		String inputIDStr = inputID.getText().toString();
		String inputMRNStr = inputMedicalRecordNumber.getText().toString();
		
		// assign the value only when the input EditText isn't empty
		// and doesn't contain the masking character "*".
		if (!inputIDStr.equals("") && !inputIDStr.contains("*")) {
			strUserID = inputIDStr;
		}
		
		if (!inputMRNStr.equals("") && !inputMRNStr.contains("*")) {
			strUserMedicalRecordNumber = inputMRNStr;
		}

		// Validation started.
		if (inputNameStr.length() == 0) {
			validMsg += "姓名未填寫!\n";
		}
		// At least one identifier is required: an empty ID is accepted when a record number
		// exists, and the other way round.
		if (strUserID.length() == 0 && strUserMedicalRecordNumber.length() == 0) {
			validMsg += "身分證字號或病歷號未填寫!\n";
		}

		// A non-empty record number needs at least 8 characters, so a 7-character value adds this
		// message.
		if (strUserMedicalRecordNumber.length() > 0 && strUserMedicalRecordNumber.length() < 8) {
			validMsg += "病歷號規則不正確!\n";
		}

		// birthDateString is null until the picker is confirmed or a row is loaded for
		// modification.
		if (birthDateString == null) {
			validMsg += "未選擇出生日期!\n";
		}

		if (validMsg.length() != 0) {
			// there are some fields need to be fill in.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.formValidateFail)
					.setMessage(validMsg.substring(0, validMsg.length() - 1))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							});

			dialog.show();

		} else {
			// An empty ID skips App.checkCardId. An ID that fails the check goes to the
			// confirmation dialog in the else branch.
			if (strUserID.length() == 0 || App.checkCardId(strUserID)) {
				// The button text compares against the literal "修改", which must match the text of
				// R.string.modify. When it matches, the record number field is taken as typed
				// (an emptied field clears it), unless it still holds the '*' masking.
				if (btnSubmit.getText().equals("修改") && !inputMRNStr.contains("*")) {
					// in modify mode, the button's text will be "修改"

					strUserMedicalRecordNumber = inputMRNStr;
				}
				
				ContentValues values = new ContentValues();
				values.put("name", inputNameStr);
				values.put("personal_id", strUserID);
				values.put("med_record_id",
						strUserMedicalRecordNumber);
				values.put("birth_date", birthDateString);

				// A positive currentRecordID means a row was loaded through chooseAction, so its
				// _id is appended to the URI to update only that row.
				if (currentRecordID > 0) {
					// in modify mode, update the old content.

					int updateRow = getContentResolver().update(
							Uri.parse(SKHContentProvider.CONTENT_URI
									+ "/common_use_user/" + currentRecordID),
							values, null, null);

					// The form is reset only when at least one row changed; otherwise the entered
					// values stay in place.
					if (updateRow > 0) {
						resetForm();
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(this)
							.setTitle("通知").setMessage("資料修改完成！");
					dialog.show();

					// Hides the soft keyboard for both the name and ID fields after a
					// modification.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							findViewById(R.id.inputName).getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							findViewById(R.id.inputID).getWindowToken(), 0);

				} else {
					// insert a new content.

					Uri insertUri = getContentResolver().insert(
							Uri.parse(SKHContentProvider.CONTENT_URI
									+ "/common_use_user"), values);

					// The provider returns the new row's URI, and its last segment is read back as
					// the new row id.
					long insertResultID = Integer.valueOf(insertUri
							.getLastPathSegment());

					if (insertResultID > 0) {
						// successfully insert new item to user database, reset
						// all the EditText's form.
						resetForm();
					}

				}
			} else {
				// Lets the user save despite a failed ID check ("繼續新增") or go back to edit ("修改").
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder
						.setTitle("通知")
						.setMessage("本國身分證驗證錯誤，請重新確認")
						.setPositiveButton("繼續新增",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Saves the same four values with the same update or
										// insert choice as the main path. The typed record number
										// override and the completion notice do not apply here.
										ContentValues values = new ContentValues();
										values.put("name",
												inputNameStr);
										values.put("personal_id",
												strUserID);
										values.put(
												"med_record_id",
												strUserMedicalRecordNumber);
										values.put("birth_date",
												birthDateString);

										if (currentRecordID > 0) {
											// in modify mode, update the old content.

											int updateRow = getContentResolver()
													.update(Uri.parse(SKHContentProvider.CONTENT_URI
															+ "/common_use_user/"
															+ currentRecordID),
															values, null, null);

											if (updateRow > 0) {
												resetForm();
											}
										} else {
											// insert a new content.

											Uri insertUri = getContentResolver()
													.insert(Uri.parse(SKHContentProvider.CONTENT_URI
															+ "/common_use_user"),
															values);

											long insertResultID = Integer.valueOf(insertUri
													.getLastPathSegment());

											if (insertResultID > 0) {
												// successfully insert new item
												// to user database, reset all
												// the EditText's form.
												resetForm();
											}
										}

									}
								})
						.setNegativeButton("修改",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Dismissing leaves the form filled so the ID can be
										// corrected and submitted again.
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/** Reset the form. */
	private void resetForm() {
		// Clears both the visible fields and the hidden real values, so masked text from a
		// previous modification cannot leak into the next insert.
		inputName.setText("");
		inputID.setText("");
		inputMedicalRecordNumber.setText("");
		inputBDay.setText("");
		// Setting this to null makes the next submit require a birth date again.
		birthDateString = null;
		strUserID = "";
		strUserMedicalRecordNumber = "";
		// Restoring the newData text takes the form out of modify mode for the "修改" text check in
		// submitData.
		btnSubmit.setText(R.string.newData);
		// -1 makes the next submit insert instead of update.
		currentRecordID = -1;
	}

	/** Select the ListItem to delete it or modify it.
	 * @param position the position of the Cursor in the ListView
	 * @param id id of the Cursor , the value corresponding to _id column in database.
	 */
	protected void chooseAction(final int position, final long id) {
		Resources res = getResources();
		// The array order fixes the meaning of which: index 0 is delete and index 1 is modify.
		final String[] actions = new String[] {
				res.getString(R.string.delete), res.getString(R.string.modify) };
		AlertDialog.Builder chooseActionDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.choose_action)
				.setSingleChoiceItems(actions, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (which == 0) {
									// delete

									new AlertDialog.Builder(
											CommonUseIDsActivity.this)
											.setTitle(R.string.deleteConfirm)
											.setPositiveButton(
													android.R.string.ok,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Deletes only the row whose _id was tapped. The
															// form is left as it is, even if that row was being
															// edited.
															int deleteRow = getContentResolver()
																	.delete(Uri.parse(SKHContentProvider.CONTENT_URI
																			+ "/common_use_user/"
																			+ id),
																			null, null);
															// Logs the number of rows the provider reports as
															// deleted.
															Log.d("deleteRow",
																	"deleteRow: "
																			+ deleteRow);

														}

													})
											.setNegativeButton(
													android.R.string.cancel,
													null)

											.show();
									
								} else if (which == 1) {
									// modify

									cUser.moveToPosition(position);

									// This label is what submitData compares with the literal "修改"
									// to detect modify mode.
									btnSubmit.setText(R.string.modify);
									// Makes the next submit update this _id instead of inserting.
									currentRecordID = id;
									// The unmasked values are kept in fields because the EditTexts
									// below only show masked copies.
									strUserID = cUser
											.getString(cUser
													.getColumnIndex("personal_id"));
									strUserMedicalRecordNumber = cUser
											.getString(cUser
													.getColumnIndex("med_record_id"));

									// The masked text contains '*', so an untouched field keeps
									// the stored value on submit. Replacing it with new text
									// overwrites that value.
									inputID.setText(strUserID
											.equals("") ? "" : SkhUtilities
											.replaceCharsInTheMiddle(
													strUserID, '*', 4));
									inputMedicalRecordNumber
											.setText(strUserMedicalRecordNumber
													.equals("") ? ""
													: SkhUtilities
															.replaceCharsInTheMiddle(
																	strUserMedicalRecordNumber,
																	'*', 4));
									inputName.setText(cUser.getString(cUser
											.getColumnIndex("name")));
									// Loading the stored date lets the picker open on it and lets
									// validation pass without a new choice.
									birthDateString = cUser.getString(cUser
											.getColumnIndex("birth_date"));
									inputBDay.setText(SkhUtilities
											.birthDateToString(birthDateString));
								}

								// Closes the choice dialog after either action; the delete
								// confirmation is a separate dialog.
								dialog.dismiss();
							}
						});

		chooseActionDialog.show();

	}

}
