/*
 * Runs a QR-code check-in. On creation it shows a dialog asking for an ID or chart number and a
 * birth date, which the user can type, pick with number pickers, or fill from a saved common-user
 * list loaded from a content provider. The scanner is started with App.qrScan. Its result arrives
 * in onActivityResult, which slices the code into date, noon, department and section values kept
 * in static fields. SetQRCodeAsyncTask sends those values with the identity and birth date to
 * SkhWebReference.setQRcodeCheckIn and parses the XML reply. A success flag of "Y" leads back to
 * MainMenu. The identity and birth fields are shared state: the dialog handlers write them and the
 * task reads them, so they must be set before the scan result comes back.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.michaelnovakjr.numberpicker.NumberPicker;

import eu.livotov.zxscan.ZXScanHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;

public class CopyOfQRCodeCheckInActivity extends FragmentActivity
{

	private String TAG = "tw.com.zalvoza.skh.QRCodeCheckInActivity";
	
	/**
	 * Main identity dialog, kept so the activity holds the instance returned by builder.show().
	 */
	AlertDialog dialog;
	
	TextView myTitle1, myTitle2, myTitle3;

	/**
	 * Declared and initialised here, but no code in this class reads or fills it.
	 */
	List<Map<String, Object>> itemsSch = new ArrayList<Map<String, Object>>();

	int m_currSelectedIndex = 0;
	
    ProgressDialog myDialog;
    
    ImageView drImage;
    
    /**
     * strChartNo and strLoginUserId are exclusive in practice: the handlers set one and blank the
     * other, and the task sends the chart number whenever it is non-empty.
     */
    String drImg, strChartNo;
    
	EditText inputID, inputBDay;

	Button btnRegist, btnFavote, btnDocSch, btnOtherDoc;

	SkhWebReference skhWebReference = new SkhWebReference();
	
	/**
	 * The adapter, its cursor, the list view and its dialog are created lazily and reused;
	 * userDialog stays null until the first non-empty list is shown.
	 */
	CommonUseUserCursorAdapter userAdapter;
	Cursor cUser;
	ListView userList;
	AlertDialog userDialog;
	/**
	 * strLoginBirth holds the seven-character birth date that the date picker later reads as a
	 * three-digit year, a two-digit month and the remaining day digits.
	 */
	String strLoginUserId, strLoginBirth;
	
	/**
	 * Static, so these values outlive this activity instance; onActivityResult writes the four
	 * scan fields, and onPostExecute writes success and error.
	 */
	public static String Ymd, Noon, Dept, Sect, success, error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_zxscan);

        // The loader must be started first, because the common-user button checks cUser, and that
        // is only set once the load finishes.
        initCommonUser();

        dialogWithIDAndBirthdate();

	}

    public void initCommonUser() {

        // Loader id 0 with userDataCallback; results arrive asynchronously in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, userDataCallback);

        userList = new ListView(this);
        // A zero cache colour hint keeps the list background from turning solid while it scrolls
        // inside the dialog.
        userList.setCacheColorHint(0);
        userList.setDivider(this.getResources().getDrawable(R.color.SKHBlue));
        userList.setDividerHeight(1);

        // The cursor starts as null and is swapped in by onLoadFinished;
        // FLAG_REGISTER_CONTENT_OBSERVER keeps the list updated when the provider data changes.
        userAdapter = new CommonUseUserCursorAdapter(
                this,
                R.layout.list_item_onetext,
                null,
                new String[] { "name", "birth_date" },
                new int[] { R.id.itemTitle1 },
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        userList.setAdapter(userAdapter);
    }

    public void dialogWithIDAndBirthdate() {

        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.dialog_id_and_birthdate, null);

        inputID = ((EditText) textEntryView.findViewById(R.id.inputID)); // 取出EditText物件
        inputBDay = ((EditText) textEntryView.findViewById(R.id.inputBDay));

        inputBDay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // The year, month and day pickers are children 0, 2 and 4 of the layout
                        // built by SkhUtilities.
                        LinearLayout pickerLayout = SkhUtilities.getDatePickerLayout(CopyOfQRCodeCheckInActivity.this);
                        final NumberPicker yearPicker = (NumberPicker) pickerLayout.getChildAt(0);
                        final NumberPicker monthPicker = (NumberPicker) pickerLayout.getChildAt(2);
                        final NumberPicker dayPicker = (NumberPicker) pickerLayout.getChildAt(4);

                        Calendar calendar = Calendar.getInstance();
                        // The year is converted to the Republic of China era by subtracting 1911,
                        // e.g. 2024 becomes 113, and the picker's default is 50 years back, 63.
                        int nowYear = calendar.get(Calendar.YEAR) - 1911;

                        yearPicker.setRange(1, nowYear);
                        yearPicker.setCurrent(nowYear - 50);
                        // The day range is based on the default year converted back to the
                        // Gregorian calendar and on the month minus one.
                        SkhUtilities.setDayPickerRange(yearPicker.getCurrent() + 1911, monthPicker.getCurrent() - 1, dayPicker);

                        // A birth date that was already chosen overrides the defaults, e.g.
                        // "0630415" gives year 63, month 4, day 15.
                        if (strLoginBirth != null) {
                            yearPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(0, 3)));
                            monthPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(3, 5)));
                            dayPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(5)));
                        }

                        AlertDialog.Builder dialog = new AlertDialog.Builder(CopyOfQRCodeCheckInActivity.this)
                                .setView(pickerLayout)
                                .setTitle("\ufffd\u043f\ufffdJ\ufffdX\ufffd\u0364\ufffd\ufffd")
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                int intYear = yearPicker.getCurrent();
                                                int intMonth = monthPicker.getCurrent();
                                                int intDay = dayPicker.getCurrent();

                                                // The picked era year, month and day are saved as
                                                // the seven-character form the task later sends.
                                                strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                                inputBDay.setText("\ufffd\ufffd\ufffd\ufffd " + intYear + " \ufffd~ " + intMonth + " \ufffd\ufffd " +intDay + " \ufffd\ufffd");
                                            }
                                        });
                        dialog.show();
                    }
                }
        );

        Button btnCommonUse = (Button) textEntryView.findViewById(R.id.btnCommonUse);
        btnCommonUse.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // After the first successful build, the same list dialog is shown again;
                        // its item listener was attached when it was built.
                        if (userDialog != null) {
                            userDialog.show();
                        }
                        else {
                            // cUser is only set once the loader finishes; before that point there
                            // are no users to pick yet.
                            if (cUser == null || cUser.getCount() == 0) {
                                new AlertDialog.Builder(CopyOfQRCodeCheckInActivity.this)
                                        .setTitle(R.string.common_user_empty)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                }
                                        ).show();
                            }
                            else {
                                // The listener reads the row at the clicked position of the shared
                                // cursor, so the list order must match the cursor order, which is
                                // newest _id first.
                                userList.setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                cUser.moveToPosition(position);

                                                // birth_date is stored in the Gregorian calendar
                                                // with slashes, e.g. "1960/04/15" splits into 1960,
                                                // 04, 15 and becomes era year 49, month 4, day 15.
                                                String cBDayArray[] = cUser.getString(cUser.getColumnIndex("birth_date")).split("/");
                                                strLoginUserId = cUser.getString(cUser.getColumnIndex("personal_id"));
                                                strChartNo = cUser.getString(cUser.getColumnIndex("med_record_id"));

                                                // The chart number takes precedence for display, and
                                                // the shown value is masked with '*'; the positive
                                                // button treats a value containing '*' as already
                                                // resolved and does not re-parse it.
                                                if (!strChartNo.equals("")) {
                                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strChartNo, '*', 4));
                                                }
                                                else if (!strLoginUserId.equals("")) {
                                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strLoginUserId, '*', 4));
                                                }

                                                int intYear = Integer.valueOf(cBDayArray[0]) - 1911;
                                                int intMonth = Integer.valueOf(cBDayArray[1]);
                                                int intDay = Integer.valueOf(cBDayArray[2]);

                                                strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                                inputBDay.setText("\ufffd\ufffd\ufffd\ufffd " + intYear + " \ufffd~ " + intMonth + " \ufffd\ufffd " +intDay + " \ufffd\ufffd");

                                                // Picking a user closes the list and starts the
                                                // scanner at once, skipping the positive button.
                                                userDialog.dismiss();
                                                if (strLoginUserId != null) {
                                                    App.qrScan(CopyOfQRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);
                                                }
                                            }
                                        }
                                );

                                final AlertDialog.Builder userBuilder = new AlertDialog.Builder(CopyOfQRCodeCheckInActivity.this)
                                        .setTitle(R.string.choose_common_user)
                                        .setView(userList);

                                userDialog = userBuilder.show();
                            }
                        }
                    }
                }
        );

        Button btnNegative = (Button) textEntryView.findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }

                }
        );

        Button btnPositive = (Button) textEntryView.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The input is upper-cased before the Taiwan ID check, so lower-case
                        // letters are accepted.
                        String inputIDStr = inputID.getText().toString().toUpperCase();

                        // Input that is masked or empty leaves the stored identity from the
                        // common-user pick unchanged; any other input replaces it.
                        if (!inputIDStr.equals("")
                                && !inputIDStr.contains("*"))
                        {
                            // A value that passes the ID check is the personal ID; anything else
                            // is taken as a chart number, e.g. "A123456789" sets strLoginUserId
                            // and blanks strChartNo.
                            if (SkhUtilities.validateTaiwanID(inputIDStr)) {
                                strLoginUserId = inputIDStr;
                                strChartNo = "";
                            }
                            else {
                                strChartNo = inputIDStr;
                                strLoginUserId = "";
                            }
                        }

                        // The scanner is launched only for exactly 10 characters, so a shorter
                        // chart number is classified above but does not start a scan.
                        if (!inputIDStr.equals("") 
                        		&& inputIDStr.length() == 10)
                        {
                            App.qrScan(CopyOfQRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);
                        }
                    }
                }
        );

        // The identity dialog stays open while the scanner runs; only the negative button finishes
        // the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("\ufffdE\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
                .setView(textEntryView);

        dialog = builder.show();
    }


	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        System.out.println("requestCode: " + requestCode);
        
        // Other request codes and cancelled scans are ignored, so no check-in is sent.
        if (requestCode == App.REQ_QR_SCAN_FROM_FRAG && resultCode == RESULT_OK) {
        	String scannedCode = ZXScanHelper.getScannedCode(data);
        	Log.v("SheriLog", scannedCode);
            System.out.println("scannedCode: " + scannedCode);
            
            long now = (new Date()).getTime();
            long expiredTs = now + App.CAMERA_EXPIRED_MS;
            
        	// 反轉字串，再取得日期相關資料
        	String reverse = new StringBuffer(scannedCode).reverse().toString();
        	System.out.println("reverse: " + reverse);
            
            // The scanned code is reversed first, so these offsets count from its original end:
            // the last 7 characters give Ymd, the 8th from the end gives Noon, the next 2 Dept,
            // the next 2 Sect. A code shorter than 12 characters is ignored.
            if (reverse.length() < 12) return;
            // Each slice also comes out in reversed character order, e.g. the scan "abcdefghijkl"
            // gives Ymd "lkjihgf", Noon "e", Dept "dc" and Sect "ba".
            Sect = reverse.substring(10, 12);
            Dept = reverse.substring(8, 10);
            Noon = reverse.substring(7, 8);
            Ymd = reverse.substring(0, 7);
            System.out.println("Sect: " + Sect + "/" + Dept + "/" + Noon + "/" + Ymd);

            // A new task per scan, since an AsyncTask instance can execute only once.
            SetQRCodeAsyncTask task = new SetQRCodeAsyncTask();
            task.execute();
        }
    }

    /**
     * Inner, not static, so it reads the activity's identity fields and builds dialogs on it;
     * doInBackground runs off the UI thread, and onPostExecute runs on it.
     */
    public class SetQRCodeAsyncTask extends AsyncTask<Void, Void, String> {
        private static final String TAG = "SetQRCodeAsyncTask";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The value the field shows is sent unmasked: the chart number if there is one, else the
            // ID. Ymd, Noon, Dept and Sect are static fields set in onActivityResult before this
            // task runs.
            return skhWebReference.setQRcodeCheckIn(Ymd, Noon, Dept, Sect, strChartNo.equals("") ? strLoginUserId : strChartNo, strLoginBirth);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("checkin" + result);

            Document document = null;
            success = null;
            try {
                // The reply is XML whose root element has an Error child; only an empty Error
                // leads to reading Output/DetailInformation/Success_flag.
                document = DocumentHelper.parseText(result);
                Element app_xml = document.getRootElement();
                error = app_xml.elementText("Error");
                if (error .equals("")) {
                    // success is static; it is cleared above, so an earlier check-in's value does not
                    // survive a later failed one.
                    success = app_xml.element("Output").element("DetailInformation").elementText("Success_flag");
                }

            } catch (DocumentException e) {
                // On a parse failure, success stays null, so no dialog appears and the user gets
                // no feedback.
                e.printStackTrace();
            }

            System.out.println("output" + success + "/" + error);

            // Any flag other than "Y", including a missing one, shows nothing; the scan can be
            // retried through the still-open identity dialog.
            if ("Y".equals(success)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CopyOfQRCodeCheckInActivity.this);
                    builder.setMessage("報到成功");
                    builder.setTitle("通知");
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            Intent intent = new Intent(CopyOfQRCodeCheckInActivity.this, MainMenu.class);
                            // CLEAR_TOP with NEW_TASK returns to an existing MainMenu and removes
                            // the activities above it, and finish() also closes this one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.create().show();
            }
        }
    }
    
    private LoaderManager.LoaderCallbacks<Cursor> userDataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The cursor is kept for the item-click listener, which moves it by list position.
            cUser = data;
            userAdapter.swapCursor(cUser);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releasing the cursor from the adapter lets the loader close it.
            userAdapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the common_use_user path of SKHContentProvider for the columns the list and
            // the click handler read, sorted by descending _id.
            return new CursorLoader(
                    CopyOfQRCodeCheckInActivity.this,
                    Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"),
                    new String[] {"_id", "name", "personal_id", "med_record_id", "birth_date"},
                    null,
                    null,
                    "_id DESC"
            );
        }
    };
}
