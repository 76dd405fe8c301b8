/*
 * Scans a booking's QR code, fetches that booking from a web service and lets the user pay for it
 * or view its result after proving identity. onCreate opens the scanner, and onActivityResult cuts
 * the booking number out of a 23-character code and starts SetQRCodeAsyncTask. That task decodes
 * the ID and formats the dates into public static fields, then opens the ID-and-birthday dialog.
 * The dialog compares the typed or picked values with the fetched ones and, by payment status,
 * opens the result screen or the online payment screen. A loader keeps a cursor of saved
 * common-use users so one of them can fill both fields at once.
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
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import eu.livotov.zxscan.ZXScanHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;

public class QRCodePayActivity  extends FragmentActivity {

    /**
     * Birthday of the booked person, formatted by doInBackground as Chinese-style date text; the
     * entered birthday must equal it character for character.
     */
    static String strLoginBirth;
    /**
     * Decoded ID number of the booked person, compared as an exact string with the entered or
     * picked ID.
     */
    public static String strLoginUserId ;

    /**
     * Payment status from the booking: "Y" or "R" lead to the result screen and "N" to payment.
     * With any other value a correct ID and birthday do nothing.
     */
    public static String IS_PAY;
    public static String projectID;
    public static String projectName;
    public static  String projPrice;
    public static String reservatiionName;
    public static String reservationDay;
    public static String date1;
    public static String groupName;
    /**
     * Payment method; "E" makes the dialog tell the user to contact staff instead of opening
     * online payment.
     */
    public static String payItem;
    /**
     * Booking number sent to the server: characters 8 to 22 of a 23-character scanned code.
     */
    public static String sno;
    public static String phone;
    public static String cellphone;
    public static String email;
    public static String pno;
    /**
     * Refund and payment times as yyyy-MM-dd HH:mm:ss text; a missing time is formatted from 0,
     * the epoch start in the device time zone.
     */
    public static String RefundDate;
    public static String PayDate;
    /**
     * Raw text returned by the scanner, before the booking number is cut out.
     */
    public static String ScanSno;
    public static String returnMessage = "";

    //for common use user
    static String commonStrLoginBirth;
    /**
     * Full ID of the common-use user picked from the list; the ID field only shows it masked, so
     * the masked-ID check uses this value instead.
     */
    public static String commonStrLoginUserId;
    /**
     * Built on the first pick from a non-empty list and reshown afterwards, keeping the list and
     * the click listener set at that time.
     */
    AlertDialog userDialog;
    ListView userList;
    /**
     * Latest cursor from the loader; null until the first load finishes. List positions map
     * straight onto its rows.
     */
    Cursor cUser;
    CommonUseUserCursorAdapter userAdapter;
    AlertDialog dialog;
    EditText inputID, inputBDay;
    /**
     * Mismatch text chosen by the verify button just before it is shown.
     */
    String message;
    static String strChartNo;
    static String commonStrChartNo;
    String drImg;
    TextView myTitle1,myTitle2, myTitle3;
    ImageView drImage;
    ProgressDialog myDialog;
    Button btnRegist;
    Button btnDocSch;
    Button btnFavote;
    Button btnOtherDoc;
    AlertDialog.Builder dialog1;

    List<Map<String, Object>> itemsSch = new ArrayList<Map<String, Object>>();
    int m_currSelectedIndex = 0;

    private String TAG = "tw.com.zalvoza.skh.QRCodePayActivity";

    SkhWebReference skhWebReference = new SkhWebReference();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adv_activity_zxscan);
        QRCodePayOnline.vpc_Message = ""; // a new payment: the last one's bank answer no longer applies
        // Sets up the loader and list before scanning, so the common-user cursor can already be
        // loaded when the dialog opens after the lookup.
        initCommonUser();
        // The scanner's answer comes back to onActivityResult under REQ_QR_SCAN_FROM_FRAG.
        App.qrScan(this, App.REQ_QR_SCAN_FROM_FRAG, R.layout.adv_activity_zxscan);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        System.out.println("onPause");
    }

    /**
     * Starts loader 0 with userDataCallback and builds in code the list view that the chooser
     * dialog later shows. The adapter starts without a cursor and gets one in onLoadFinished.
     */
    public void initCommonUser(){
        getSupportLoaderManager().initLoader(0, null, userDataCallback);

        userList = new ListView(this);
        userList.setCacheColorHint(0x00000000);// set to transparency
        userList.setDivider(this.getResources().getDrawable(R.color.SKHBlue));
        userList.setDividerHeight(1);
        userAdapter = new CommonUseUserCursorAdapter(
                this,
                R.layout.list_item_onetext,
                null,
                new String[] {"name", "birth_date"},
                new int[] { R.id.itemTitle1 },
                CommonUseUserCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
        );

        userList.setAdapter(userAdapter);
    }

    /**
     * Shows the verification dialog and wires its three buttons. The ID field holds either typed
     * text or a masked common-use ID containing '*', and the verify button picks its path by that
     * '*'. Cancelling the dialog or pressing the negative button ends the activity.
     */
    public void dialogWithIDAndBirthdate() {
        // 取得自定義view

        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_id_advance,
                null);

        inputID = (EditText) textEntryView.findViewById(R.id.inputID);
        inputBDay = (EditText) textEntryView.findViewById(R.id.inputBDay);

        Button btnCommonUse = (Button) textEntryView.findViewById(R.id.btnCommonUse);
        btnCommonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser is built once; later clicks reshow it with the same list.
                if (userDialog != null) {
                    userDialog.show();
                } else {
                    // userDialog stays null here, so a later click tries again once the loader has
                    // delivered rows.
                    if (cUser == null || cUser.getCount() == 0) { //user table is empty, or not loaded yet

                        AlertDialog.Builder emptyUserBuilder = new AlertDialog.Builder(QRCodePayActivity.this)
                                .setTitle(R.string.common_user_empty)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        emptyUserBuilder.show();
                    } else { //show common use user list
                        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                // Positions match cursor rows because the adapter shows this same
                                // cursor.
                                cUser.moveToPosition(position);

                                String cBDay = cUser.getString(cUser.getColumnIndex("birth_date"));
                                // birth_date must hold three '/'-separated numbers such as
                                // 1970/1/5; fewer parts throw ArrayIndexOutOfBoundsException and
                                // non-numeric parts throw NumberFormatException.
                                String[] cBDayArray = cBDay.split("/");

                                String cPID = cUser.getString(cUser.getColumnIndex("personal_id"));

                                commonStrLoginUserId = cPID;
                                // An empty ID leaves the field as it was. Otherwise the field gets
                                // the masked form, and its '*' later sends the verify button to
                                // the common-user branch.
                                if (! cPID.equals("")) {
                                    String disabled_id = SkhUtilities.replaceCharsInTheMiddle(commonStrLoginUserId, '*', 4);
                                    inputID.setText(disabled_id);
                                }
                                int intYear = Integer.valueOf(cBDayArray[0]);
                                int intMonth = Integer.valueOf(cBDayArray[1]);
                                int intDay = Integer.valueOf(cBDayArray[2]);
                                commonStrLoginBirth =  SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                // Written without zero padding, for example 1970年1月5日, which is a
                                // form checkBirthText leaves unchanged.
                                inputBDay.setText(intYear + "年" + intMonth + "月" + intDay + "日");
                                userDialog.dismiss();
                            }

                        });

                        AlertDialog.Builder userBuilder = new AlertDialog.Builder(QRCodePayActivity.this)
                                .setTitle(R.string.choose_common_user)
                                .setView(userList);
                        userDialog = userBuilder.show();
                    }
                }
            }
        });

        Button btnNegative = (Button) textEntryView
                .findViewById(R.id.btnNegative);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnPositive = (Button) textEntryView
                .findViewById(R.id.btnPositive);

        btnPositive.setText("驗證");
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalizes the birthday field first, so the text read next is already in 年月日
                // form or has been cleared.
                checkBirthText();
                String  inputIDStr = inputID.getText().toString().toUpperCase(); //user input
                String inputBDayStr = inputBDay.getText().toString();

                // Typed-ID path: both fields are filled and the ID is not masked.
                if (! inputIDStr.equals("") && !inputIDStr.contains("*") && !inputBDayStr.equals("")) { //input id
                    System.out.println("qr key" + inputIDStr + "/" + inputBDayStr);
                    System.out.println("key inputIDStr "+inputIDStr+"/"+inputBDayStr + "/ws=" + strLoginBirth);
                    // An ID that fails App.checkCardId and is not exactly 8 characters long never
                    // reaches the success path; only a mismatch message is shown.
                    if ( !App.checkCardId(inputIDStr) && inputIDStr.length() != 8) {
                        System.out.println("strLoginUserId" + strLoginUserId + "/inputIDStr=" + inputIDStr + "/inputBDayStr=" + inputBDayStr + "/strLoginBirth" + strLoginBirth);
                        // The ID is checked before the birthday, so a wrong ID is reported even
                        // when the birthday is wrong too.
                        if (!inputIDStr.equals(strLoginUserId)) {
                            message = "身分證驗證錯誤，請重新確認";
                        } else if (!inputBDayStr.equals(strLoginBirth)) {
                            message = "生日驗證錯誤，請重新確認";
                        } else if (!inputIDStr.equals(strLoginUserId) && !inputBDayStr.equals(strLoginBirth)) {
                            message = "身分證&生日驗證錯誤，請重新確認";
                        }
                        new AlertDialog.Builder(QRCodePayActivity.this)
                                .setTitle("通知")
                                .setMessage(message)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();


                    } else {
                        strChartNo = "";
                        // Both values must equal the fetched booking values as exact strings;
                        // after a failed lookup strLoginUserId is null, so this is false.
                        if (inputIDStr.equals(strLoginUserId) && inputBDayStr.equals(strLoginBirth)) {
                            // The intents opened from here carry no extras.
                            if (IS_PAY.equals("Y") || IS_PAY.equals("R")) {
                                Intent intent = new Intent();
                                intent.setClass(QRCodePayActivity.this, QRCodePayResultActivity.class);
                                startActivity(intent);
                            } else if (IS_PAY.equals("N")) {
                                inputIDStr = inputID.getText().toString().toUpperCase(); //user input
                                inputBDayStr = inputBDay.getText().toString();
                                if (!inputIDStr.equals("") && !inputBDayStr.equals("")) { //input id
                                    // payItem "E" stops here with a notice; every other value
                                    // opens QRCodePayOnline.
                                    if (payItem.equals("E")) {
                                        new AlertDialog.Builder(QRCodePayActivity.this)
                                                .setTitle("通知")
                                                .setMessage("您選擇其他支付，請與專人聯絡 ，謝謝~")
                                                .setPositiveButton("確定",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }).show();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(QRCodePayActivity.this, QRCodePayOnline.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    System.out.println("else Tester 2 " + strChartNo);
                                    new AlertDialog.Builder(QRCodePayActivity.this)
                                            .setTitle("通知")
                                            .setMessage("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!")
                                            .setPositiveButton("確定", null).show();
                                }
                            }
                        } else {
                            System.out.println("strLoginUserId" + strLoginUserId + "/inputIDStr=" + inputIDStr + "/inputBDayStr=" + inputBDayStr + "/strLoginBirth" + strLoginBirth);
                            if (!inputIDStr.equals(strLoginUserId)) {
                                message = "身分證驗證錯誤，請重新確認";
                            } else if (!inputBDayStr.equals(strLoginBirth)) {
                                message = "生日驗證錯誤，請重新確認";
                            } else if (!inputIDStr.equals(strLoginUserId) && !inputBDayStr.equals(strLoginBirth)) {
                                message = "身分證&生日驗證錯誤，請重新確認";
                            }
                            new AlertDialog.Builder(QRCodePayActivity.this)
                                    .setTitle("通知")
                                    .setMessage(message)
                                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                    }

                } else if (!inputIDStr.equals("") && inputIDStr.contains("*") && strLoginUserId != null) { //common use user

                    // Masked-ID path: the real ID comes from commonStrLoginUserId, which was set
                    // when a common-use user was picked. A masked ID with no booking loaded, or an
                    // empty ID field, matches neither branch and nothing is shown.
                    System.out.println("qr comment" + inputIDStr + "/" + inputBDayStr);
                    inputIDStr = commonStrLoginUserId;

                    // Spaces are removed from the birthday before comparing, so "1970年 1月5日" still
                    // matches "1970年1月5日".
                    if (inputIDStr.equals(strLoginUserId) && inputBDayStr.replace(" ", "").equals(strLoginBirth)) {
                        if (IS_PAY.equals("Y") || IS_PAY.equals("R")) {
                            Intent intent = new Intent();
                            intent.setClass(QRCodePayActivity.this, QRCodePayResultActivity.class);
                            startActivity(intent);
                        } else if (IS_PAY.equals("N")) {
                            // inputIDStr goes back to the masked field text here and is only
                            // checked for being non-empty.
                            inputIDStr = inputID.getText().toString().toUpperCase(); //user input
                            inputBDayStr = inputBDay.getText().toString();
                            if (!inputIDStr.equals("") && !inputBDayStr.equals("")) { //input id
                                if (payItem.equals("E")) {
                                    new AlertDialog.Builder(QRCodePayActivity.this)
                                            .setTitle("通知")
                                            .setMessage("您選擇其他支付，請與專人聯絡 ，謝謝~")
                                            .setPositiveButton("確定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(QRCodePayActivity.this, QRCodePayOnline.class);
                                    startActivity(intent);
                                }
                            } else {
                                System.out.println("else Tester 2 " + strChartNo);
                                new AlertDialog.Builder(QRCodePayActivity.this)
                                        .setTitle("通知")
                                        .setMessage("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!")
                                        .setPositiveButton("確定", null).show();
                            }
                        }
                    } else {
                        System.out.println("inputBDayStr" + inputBDayStr.replace(" ", "") + "/" + strLoginBirth);
                        if (!inputIDStr.equals(strLoginUserId)) {
                            message = "身分證驗證錯誤，請重新確認";
                        } else if (!inputBDayStr.replace(" ", "").equals(strLoginBirth)) {
                            message = "生日驗證錯誤，請重新確認";
                        } else if (!inputIDStr.equals(strLoginUserId) && !inputBDayStr.equals(strLoginBirth)) {
                            message = "身分證&生日驗證錯誤，請重新確認";
                        }
                        new AlertDialog.Builder(QRCodePayActivity.this)
                                .setTitle("通知")
                                .setMessage(message)
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }

                }

            }
        });
        // Back cancels this dialog, and the cancel listener below then finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(textEntryView);
        dialog = builder.show();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("onCancel dialog");
                finish();
            }

        });
    }

    /**
     * Rewrites the birthday field in place. A yyyy/MM/dd entry becomes 年月日 text with leading zeros
     * dropped: 1970/01/05 becomes 1970年1月5日 and 1985/12/20 becomes 1985年12月20日. Text 8 to 11
     * characters long with 年 at index 4 is kept, anything else is cleared with a hint, and an
     * empty field is left alone.
     */
    public void checkBirthText(){
        String inputBDayString;
        if (inputBDay.getText().length()!=0) {
            inputBDayString = inputBDay.getText().toString();
            final String inputBDayYear;
            final String inputBDayMonth;
            final String inputBDayDate;
            // Only exact yyyy/MM/dd passes: ten characters with '/' at indexes 4 and 7. The length
            // test runs first, so shorter text never reaches substring.
            if (inputBDay.getText().length() == 10 && inputBDayString.substring(4, 5).equals("/") && inputBDayString.substring(7, 8).equals("/")) {
                inputBDayYear = inputBDayString.substring(0, 5);// year with its trailing "/"
                // Index 5 is the month's first digit and index 8 the day's. A leading zero is
                // skipped by starting the month one character later, or by keeping only the day's
                // last character. Both month substrings keep their trailing '/'.
                if (inputBDayString.substring(5, 6).equals("0") && !inputBDayString.substring(8, 9).equals("0")) {
                    inputBDayMonth = inputBDayString.substring(6, 8);
                    inputBDayDate = inputBDayString.substring(inputBDayString.length() - 2);
                } else if (!inputBDayString.substring(5, 6).equals("0") && inputBDayString.substring(8, 9).equals("0")) {
                    inputBDayMonth = inputBDayString.substring(5, 8);
                    inputBDayDate = inputBDayString.substring(inputBDayString.length() - 1);
                } else if (inputBDayString.substring(5, 6).equals("0") && inputBDayString.substring(8, 9).equals("0")) {
                    inputBDayMonth = inputBDayString.substring(6, 8);
                    inputBDayDate = inputBDayString.substring(inputBDayString.length() - 1);
                } else {
                    inputBDayMonth = inputBDayString.substring(5, 8);
                    inputBDayDate = inputBDayString.substring(inputBDayString.length() - 2);
                }
                // For 1970/01/05 the parts are "1970/", "1/" and "5", giving 1970/1/5. The two
                // replaceFirst calls turn the first '/' into 年 and the second into 月.
                inputBDayString = inputBDayYear + inputBDayMonth + inputBDayDate;
                inputBDayString = inputBDayString.replaceFirst("/", "年");
                inputBDayString = inputBDayString.replaceFirst("/", "月");
                inputBDay.setText(inputBDayString + "日");
            } else if (inputBDay.getText().length() <= 11 && inputBDay.getText().length() >= 8 && inputBDayString.substring(4, 5).equals("年")) {
                if ((inputBDayString.substring(7, 8).equals("月") || inputBDayString.substring(6, 7).equals("月")) && inputBDayString.substring(inputBDayString.length() - 1).equals("日")) {
                }
            } else {
                // Erased, so the check that follows sees an empty birthday.
                inputBDay.setText("");
                Toast.makeText(this, "請輸入正確的日期格式，例：1970/01/01", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Feeds the common-use user table into the adapter and keeps the cursor in cUser for the
     * list's click handler.
     */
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
            // Queries the common_use_user path of the app's content provider; "_id DESC" puts the
            // row with the highest _id first in the list.
            return new CursorLoader(
                            QRCodePayActivity.this,
                            Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"),
                            new String[] {
                                    "_id",
                                    "name",
                                    "personal_id",
                                    "med_record_id",
                                    "birth_date"},
                            null,
                            null,
                            "_id DESC"
                    );
        }
    };

    /**
     * Handles the scanner's answer. A 23-character code starts the lookup, and codes of any other
     * length start nothing. A null code throws at its first use and, like any exception here,
     * sends the user to SKHAdvencedMainActivity with activities above it cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("requestCode: "+requestCode);

        if (requestCode == App.REQ_QR_SCAN_FROM_FRAG) {
            try {
                ScanSno = ZXScanHelper.getScannedCode(data);
                Log.v("TesterLog", ScanSno);
                System.out.println("scannedCode: "+ScanSno);
                long expiredTime = new Date().getTime() + App.CAMERA_EXPIRED_MS;
                if(ScanSno.length() == 23){
                    // From a 23-character code this keeps the last 15 characters, indexes 8
                    // through 22.
                    sno = ScanSno.substring(8, 23);
                    System.out.println("sno"+sno);
                    SetQRCodeAsyncTask task = new SetQRCodeAsyncTask();
                    task.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent tagToMain = new Intent(this, SKHAdvencedMainActivity.class);
                tagToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tagToMain);
                finish();
            }
        }
    }

    /**
     * Back goes to MainMenu rather than the previous screen. CLEAR_TOP removes activities above an
     * existing MainMenu, and finish removes this one.
     */
    @Override
    public void onBackPressed() {
        Intent tagToMain = new Intent(this, MainMenu.class);
        tagToMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(tagToMain);
        finish();
    }

    /**
     * Runs the booking lookup for sno. onPreExecute shows a progress fragment, and doInBackground
     * fills the outer class's static booking fields off the UI thread. onPostExecute then removes
     * the progress and opens the verification dialog, which reads those fields.
     */
    public class SetQRCodeAsyncTask extends AsyncTask<Void, Void, String> {

        private static final String TAG = "SetQRCodeAsyncTask";
        ProgressFragment progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressFragment
                    .newInstance(
                            false,
                            getString(R.string.qr_loading),
                            null
                    );
            progressDialog.show(getFragmentManager(), TAG);
        }

        @Override
        protected String doInBackground(Void... params) {
            String resultString = "";
            try {
                AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
                // The service's answer is turned into text and parsed as JSON; the booking sits in
                // the object under "d".
                String resultStr = advancedExaminationWS.getGETReseverM(sno).toString();
                JSONObject resultObject = new JSONObject(resultStr);
                System.out.println("resultObject"+resultObject);
                JSONObject getReseverMArray = resultObject.getJSONObject("d");
                // A missing key throws JSONException, which skips the remaining fields and the
                // date conversion below.
                strLoginUserId = getReseverMArray.getString("IDNUM");
                strLoginBirth = getReseverMArray.getString("BIRTHDAY");
                projPrice = getReseverMArray.getString("ChPrice");
                projectID = getReseverMArray.getString("ProjId");
                projectName = getReseverMArray.getString("ProjName");
                reservatiionName = getReseverMArray.getString("ChName");
                reservationDay = getReseverMArray.getString("ChDate");
                groupName = getReseverMArray.getString("GroupName");
                payItem = getReseverMArray.getString("PAYITEM");
                phone = getReseverMArray.getString("PHONE");
                email = getReseverMArray.getString("EMAIL");
                IS_PAY = getReseverMArray.getString("IS_PAY");
                // Skips the six characters of "/Date(" and keeps the next 13 as digits, without
                // converting them.
                date1 = getReseverMArray.getString("DATE1").substring(6, 19);
                System.out.println("date1 : "+date1);
                try {
                    // IDNUM arrives Base64-encoded; decoding it as UTF-8 gives the ID the dialog
                    // compares with the entered one.
                    byte[] data = Base64.decode(strLoginUserId, Base64.DEFAULT);
                    strLoginUserId = new String(data, "UTF-8");

                    Calendar calendar = Calendar.getInstance();
                    // Dates arrive as /Date(milliseconds)/; stripping the wrapper leaves a number
                    // for Long.valueOf.
                    strLoginBirth = strLoginBirth.replace("/Date(", "").replace(")/", "");
                    reservationDay = reservationDay.replace("/Date(", "").replace(")/", "");
                    RefundDate = getReseverMArray.getString("RefundDate").replace("/Date(", "").replace(")/", "");
                    PayDate = getReseverMArray.getString("PayDate").replace("/Date(", "").replace(")/", "");
                    Long chDate = Long.valueOf(reservationDay);
                    Long timeInMillis = Long.valueOf(strLoginBirth);
                    Long refDate = RefundDate.matches("-?\\d+") ? Long.valueOf(RefundDate) : 0L; // none yet: empty or null
                    Long paDate = PayDate.matches("-?\\d+") ? Long.valueOf(PayDate) : 0L; // none yet: empty or null
                    Date date = new Date(timeInMillis);
                    Date chDay = new Date(chDate);
                    Date refDay = new Date(refDate);
                    Date payDay = new Date(paDate);
                    // Every SimpleDateFormat here formats in the device's time zone. The birthday
                    // becomes the text the dialog compares against, and reservationDay becomes
                    // yyyy/MM/dd.
                    strLoginBirth = new SimpleDateFormat("yyyy年MMMd日", Locale.CHINESE).format(date);
                    reservationDay = new SimpleDateFormat("yyyy/MM/dd").format(chDay);
                    RefundDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(refDay);
                    PayDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(payDay);
                    calendar.setTimeInMillis(timeInMillis);
                    System.out.println(calendar.getTime());

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                System.out.println("idnoEncode"+strLoginUserId+"/"+ strLoginBirth+"/"+reservationDay+"/"+payItem+"/"+IS_PAY);
            } catch (JSONException e) {
                e.printStackTrace();
                strLoginUserId = null; // no booking was read: the last one's ID must not pass for it
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog opens even after a failed lookup. strLoginUserId is then null, so no
            // entry can reach the payment screens.
            progressDialog.dismiss();

            System.out.println("checkin"+result);

            try {
                // Catching Throwable means a failure while building the dialog is only logged and
                // does not end the app.
                dialogWithIDAndBirthdate();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

}
