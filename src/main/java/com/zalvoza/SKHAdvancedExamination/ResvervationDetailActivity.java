/*
 * Collects a person's details for a health-check reservation and passes them on to
 * ResvervationForCheckActivity, together with the package data received from the previous screen.
 * onCreate copies the incoming extras into class-wide static fields and loads the county and town
 * tables with loadCountyString. It then wires up the views: a birthday field that rewrites its
 * input when it loses focus, a county spinner that fills the town spinner, and a submit button. On
 * submit the form is checked with validateName and DataVerificationHelper, and a single toast
 * lists every problem; otherwise the fields are copied into the statics and sent onward in a
 * Bundle.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tw.com.MireZo.DataVerificationHelper;
import tw.com.zalvoza.skh.R;

public class ResvervationDetailActivity extends Activity {
	/**
	 * These fields are static, so they belong to the class rather than to one screen: each
	 * onCreate or submit overwrites them, and values from an earlier instance stay until then.
	 */
	public static String projectID;
	public static String packageGroupId;
	public static String area; // 預約地點
	public static String reserveDate;
	public static String packageName;// 體檢名稱
	public static String projName;
	public static String reserveName;// user姓名
	public static String chartNo;// 病歷號碼
	public static String IdNo;// user身分證號
	/**
	 * Starts as an empty string and is not validated, so a submit with neither sex button checked
	 * still forwards this value.
	 */
	public static String sex = "";// user性別
	public static String coutryNo;// user國籍
	public static String nationality;
	public static String birthday;// user生日
	public static String phone;// 電話
	public static String cellphone;
	/**
	 * Rebuilt on every submit as the phone text followed by the cellphone text, and used only to
	 * test that at least one of the two is non-empty.
	 */
	public static String tel = ""; // 手機
	public static String email;// email
	public static String address; // 通訊地址
	public static String address2;
	public static String townId;
	public static String Deposit;
	public static String weChatId;// weChat ID
	public static String reserveNote; // 備註
	public static ArrayList countryName;

	public static ArrayList townName;
	Intent intent;
	private RadioButton radioButton1, radioButton2, rButton_taiwan,
			rButton_china, rButton_other;
	RelativeLayout RelativeLayout_reserve_part4, checkSendDataBtn;
	private EditText edittextReserveName, edittextChart, edittext_ID,
			editText_Birthday, edittextReservePhonenumber,
			edittext_reserve_cellphone, edittextReserveEmail,
			edittextReserveAddr, edittextWeChat, edittextReserveNote;
	private Spinner spinnerReserveExamHomeCounty, spinnerReserveExamHomeLoc;

	Button RelativeLayout_reserve_btn;
	/**
	 * Filled by loadCountyString. Row i of both 2D arrays belongs to county i of TaiwanCounties,
	 * and town j of a row matches zip code j.
	 */
	String[] TaiwanCounties;
	String[][] TaiwanAllTownNamesArray;
	String[][] TaiwanAllTownZipcodesArray;
	private List<String> countyNameList;
	private List<String> townNameList;

	private RadioGroup radiogroup_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.skh_activity_reservation_detail);

		// Holds the extras from the starting Intent. The value under the incoming key "groupSno"
		// is stored in packageGroupId and forwarded under the key "packageGroupId".
		Bundle bundle = this.getIntent().getExtras();
		projectID = bundle.getString("projectID");
		packageGroupId = bundle.getString("groupSno");
		area = bundle.getString("area");
		reserveDate = bundle.getString("reserveDate");
		packageName = bundle.getString("packageName");
		projName = bundle.getString("projName");

		System.out.println("packageGroupId" + packageGroupId + "/" + projectID);
		RelativeLayout_reserve_btn = (Button) findViewById(R.id.RelativeLayout_reserve_btn);

		edittextReserveName = (EditText) findViewById(R.id.edittext_reserve_name);
		edittextChart = (EditText) findViewById(R.id.EditText02);

		edittext_ID = (EditText) findViewById(R.id.edittext_id);
		editText_Birthday = (EditText) findViewById(R.id.edittext_birthday);

		edittextReservePhonenumber = (EditText) findViewById(R.id.edittext_reserve_phonenumber);
		edittext_reserve_cellphone = (EditText) findViewById(R.id.edittext_reserve_cellphone);
		edittextReserveEmail = (EditText) findViewById(R.id.edittext_reserve_email);
		edittextReserveAddr = (EditText) findViewById(R.id.edittext_reserve_addr);
		edittextWeChat = (EditText) findViewById(R.id.editText1);
		edittextReserveNote = (EditText) findViewById(R.id.edittext_reserve_note);

		spinnerReserveExamHomeCounty = (Spinner) findViewById(R.id.Spinner1);
		spinnerReserveExamHomeLoc = (Spinner) findViewById(R.id.areaEdit2);

		rButton_taiwan = (RadioButton) findViewById(R.id.radioButton_taiwan);
		rButton_china = (RadioButton) findViewById(R.id.radioButton_other);
		rButton_other = (RadioButton) findViewById(R.id.RadioButton01);

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);

		// Must run before the county loop below, which reads TaiwanCounties and would find it null
		// otherwise.
		loadCountyString();

		editText_Birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when the field loses focus, and an empty field is left alone, as is one
				// already rewritten in Chinese form; the required-field check on submit catches an
				// empty birthday.
				if (!hasFocus) { //失去焦点
					if (editText_Birthday.getText().length() != 0 && !editText_Birthday.getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日")){

						// Only yyyy/mm/dd input with slashes at indexes 4 and 7 is accepted; for
						// example "1990/05/07" becomes "1990年05月07日", and substring(8) takes the
						// day.
						if(editText_Birthday.getText().length() == 10 && editText_Birthday.getText().toString().substring(4, 5).equals("/") && editText_Birthday.getText().toString().substring(7, 8).equals("/"))
							editText_Birthday.setText(editText_Birthday.getText().toString().substring(0, 4) + "年" + editText_Birthday.getText().toString().substring(5, 7) + "月" + editText_Birthday.getText().toString().substring(8) + "日");
						else {
							// Any other non-empty text, such as "1990-05-07" or "90/5/7", is wiped
							// and the toast asks for the slash form.
							editText_Birthday.setText("");
							Toast.makeText(ResvervationDetailActivity.this,
									"請輸入正確的日期格式，例：1900/01/01",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}

		});

		// Stays disabled and empty until the county listener gives it an adapter, because its
		// towns depend on the county.
		spinnerReserveExamHomeLoc.setEnabled(false);

		countyNameList = new ArrayList<String>();
		for (int i = 0; i < this.TaiwanCounties.length; i++) {
			countyNameList.add(this.TaiwanCounties[i]);
		}
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				R.layout.spinneritem_reservation, countyNameList);
		dataAdapter2
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerReserveExamHomeCounty.setAdapter(dataAdapter2);

		spinnerReserveExamHomeCounty
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						// A new list and adapter are built for each county selection, replacing
						// the previous town choices.
						townNameList = new ArrayList<String>();
						// position is the county index and is used directly as the row of
						// TaiwanAllTownNamesArray, so every county needs a town array that
						// loadCountyString has loaded.
						for (int i = 0; i < TaiwanAllTownNamesArray[position].length; i++) {
							townNameList.add(TaiwanAllTownNamesArray[position][i]);
						}
						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
								ResvervationDetailActivity.this,
								R.layout.spinneritem_reservation, townNameList);
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerReserveExamHomeLoc.setAdapter(dataAdapter);
						spinnerReserveExamHomeLoc.setEnabled(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});

		RelativeLayout_reserve_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A button takes no focus: a birthday typed last is rewritten (or refused) here, as when its field loses focus.
				editText_Birthday.clearFocus();

				// Stores the checked button's label in coutryNo and a code in nationality: "0"
				// Taiwan, "1" rButton_china, "2" rButton_other. With no button checked, both keep
				// their previous values, and a still-null coutryNo is reported below as a missing
				// nationality.
				if (rButton_taiwan.isChecked()) {
					ResvervationDetailActivity.this.coutryNo = rButton_taiwan.getText().toString();
					ResvervationDetailActivity.this.nationality = "0";
				} else if (rButton_china.isChecked()) {
					ResvervationDetailActivity.this.coutryNo = rButton_china.getText().toString();
					ResvervationDetailActivity.this.nationality = "1";
				} else if (rButton_other.isChecked()) {
					ResvervationDetailActivity.this.coutryNo = rButton_other.getText().toString();
					ResvervationDetailActivity.this.nationality = "2";
				}

				if (radioButton1.isChecked()) {
					ResvervationDetailActivity.sex = radioButton1.getText().toString();
				} else if (radioButton2.isChecked()) {
					ResvervationDetailActivity.sex = radioButton2.getText().toString();
				}

				// For example, an empty phone and a cellphone of "0912" give tel "0912", which
				// passes the non-empty test.
				tel = edittextReservePhonenumber.getText().toString();
				tel = tel + edittext_reserve_cellphone.getText().toString();

				// Submitting needs a name, a phone or a cellphone, an email containing "@", a birthday, an
				// ID, a chosen nationality and a name that passes validateName. The Taiwan ID
				// format is enforced unless one of the two non-Taiwan buttons is checked.
				if (edittextReserveName.getText().toString().trim()
						.matches("")
						|| tel.trim().matches("")
						|| edittextReserveEmail.getText().toString().trim()
								.matches("")
						|| editText_Birthday.getText().toString().trim()
								.matches("")
						|| edittext_ID.getText().toString().trim()
								.matches("")
						|| (!rButton_other.isChecked() && !rButton_china.isChecked()
								&& !DataVerificationHelper
								.checkVaildTaiwanID(edittext_ID.getText()
										.toString()))
						|| !validateName()
						|| !edittextReserveEmail.getText().toString().contains("@")
						|| coutryNo == null) {
					String msg = "資料未填寫齊全!\n請檢查";
					if (edittextReserveName.getText().toString().trim()
							.matches("")) {
						msg = msg + "姓名、";
					}
					if (edittextReservePhonenumber.getText().toString().trim()
							.matches("")&& edittext_reserve_cellphone.getText().toString().trim()
									.matches("")) {
						msg = msg + "電話或手機、";
					}
					if (editText_Birthday.getText().toString().trim()
							.matches("")) {
						msg = msg + "生日、";
					}
					if (edittextReserveEmail.getText().toString().trim()
							.matches("")) {
						msg = msg + "Email、";
					}
					if (edittext_ID.getText().toString().trim().matches("")) {
						msg = msg + "身分證、";
					}
					// The pattern has no regex metacharacters, so this only asks whether any field
					// name was appended. For example, "請檢查姓名、Email、" loses its last "、" and
					// becomes "請檢查姓名、Email是否填寫".
					if (!msg.matches("資料未填寫齊全!\n請檢查")) {
						msg = msg.substring(0, msg.length() - 1);
						msg = msg + "是否填寫";
					}
					// The ID-format hint is added only when the Taiwan button is checked.
					if (rButton_taiwan.isChecked()
							&& !DataVerificationHelper.checkVaildTaiwanID(edittext_ID.getText().toString())) {
						msg = msg + "\n身分證格式是否正確";
					}
					
					if (coutryNo == null) {
						msg = msg + "\n選擇國籍";
					}
					if (!edittextReserveEmail.getText().toString().contains("@")) {
						msg = msg + "\nemail是否正確!";
					}
					if(!validateName()){
						msg = msg + "\n本國人請填寫中文名字!";
					}
					Toast.makeText(ResvervationDetailActivity.this, msg,
							 Toast.LENGTH_LONG).show();
				} else {
					System.out.println("edittextReserveName="
							+ edittextReserveName.getText().toString());
					reserveName = edittextReserveName.getText().toString();
					chartNo = edittextChart.getText().toString();
					IdNo = edittext_ID.getText().toString();
					birthday = editText_Birthday.getText().toString();
					phone = edittextReservePhonenumber.getText().toString();
					cellphone = edittext_reserve_cellphone.getText().toString();
					email = edittextReserveEmail.getText().toString();
					address = edittextReserveAddr.getText().toString();
					weChatId = edittextWeChat.getText().toString();
					reserveNote = edittextReserveNote.getText().toString();
					// The zip code is looked up by the county spinner position and then the town
					// spinner position, relying on the zip-code table having the same layout as
					// the town-name table.
					townId = TaiwanAllTownZipcodesArray[spinnerReserveExamHomeCounty
							.getSelectedItemPosition()][spinnerReserveExamHomeLoc
							.getSelectedItemPosition()];

					Intent mIntent = new Intent(ResvervationDetailActivity.this,
							ResvervationForCheckActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("projectID", projectID);
					bundle.putString("area", area);
					bundle.putString("packageGroupId", packageGroupId);
					bundle.putString("packageName", packageName);
					bundle.putString("projName", projName);
					bundle.putString("reserveDate", reserveDate);

					bundle.putString("reserveName", reserveName);
					bundle.putString("townId", townId);
					bundle.putString("chartNo", chartNo);
					bundle.putString("IdNo", IdNo);
					bundle.putString("coutryNo", coutryNo);

					bundle.putString("sex", sex);
					bundle.putString("birthday", birthday);
					bundle.putString("phone", phone);
					bundle.putString("cellphone", cellphone);
					bundle.putString("email", email);
					bundle.putString("address", address);
					// Joins the displayed county name and town name, e.g. county "A" and town "B"
					// give "AB". This value goes only into the Bundle, not into the static
					// address2.
					bundle.putString("address2",
							(spinnerReserveExamHomeCounty.getSelectedItem()
									.toString() + spinnerReserveExamHomeLoc
									.getSelectedItem().toString()).toString());
					bundle.putString("weChatId", weChatId);
					bundle.putString("reserveNote", reserveNote);
					bundle.putString("nationality", nationality);

					mIntent.putExtras(bundle);
					// No finish() follows, so this activity stays on the back stack and pressing
					// back returns to the filled form.
					startActivity(mIntent);

				}
			}

		});

	}

	/**
	 * array_taiwan_all_town and array_taiwan_all_town_Zipcode are arrays of references to other
	 * string arrays, one entry per county. Entry i of each is resolved to the town names and zip
	 * codes of county i.
	 */
	void loadCountyString() {
		Resources res = getResources();
		TypedArray ta = res.obtainTypedArray(R.array.array_taiwan_all_town);
		TypedArray ta2 = res
				.obtainTypedArray(R.array.array_taiwan_all_town_Zipcode);
		int n = ta.length();
		TaiwanAllTownNamesArray = new String[n][];
		TaiwanAllTownZipcodesArray = new String[n][];
		TaiwanCounties = res.getStringArray(R.array.array_taiwan_county);
		for (int i = 0; i < n; ++i) {
			int id = ta.getResourceId(i, 0);
			int id2 = ta2.getResourceId(i, 0);
			// getResourceId returns the default 0 when an entry is not a resource reference; that
			// row is then left null. Only id is tested, so a missing id2 is passed to
			// getStringArray as it is.
			if (id > 0) {
				TaiwanAllTownNamesArray[i] = res.getStringArray(id);
				TaiwanAllTownZipcodesArray[i] = res.getStringArray(id2);
			}
		}
		// Returns both TypedArrays for reuse; they must not be read after this.
		ta.recycle();
		ta2.recycle();
	}

	// Native residents must enter a name without Latin letters
	boolean validateName() {
		// Starts true, so a non-Taiwan nationality always passes, and so does an empty name, which
		// is rejected by the empty-name check on submit instead.
		boolean flag = true;

		if (rButton_taiwan.isChecked()) {
			// A null field counts as invalid.
			if (edittextReserveName == null) {
				flag = false;
			} else {
				String tempString = edittextReserveName.getText().toString()
						.trim();
				if (!tempString.equals("")) {
					String[] characterLowerArray = { "a", "b", "c", "d", "e",
							"f", "g", "h", "i", "j", "k", "l", "m", "n", "o",
							"p", "q", "r", "s", "t", "u", "v", "w", "x", "y",
							"z" };
					String[] characterUpperArray = { "A", "B", "C", "D", "E",
							"F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
							"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
							"Z" };
					// Any of the 52 ASCII letters clears the flag: "王小明" passes, while "Amy王"
					// fails. Full-width letters and digits are not in the lists and pass.
					for (int i = 0; i < characterLowerArray.length; i++) {
						if (tempString.contains(characterLowerArray[i]))
							flag = false;
					}
					for (int i = 0; i < characterUpperArray.length; i++) {
						if (tempString.contains(characterUpperArray[i]))
							flag = false;
					}
				}
			}
		}
		return flag;
	}
}
