/*
 * Runs a clinic check-in. A dialog collects an ID and a birth date, which can be typed, picked, or
 * filled from a saved common-user list that a CursorLoader supplies, and then launches a QR scan.
 * onActivityResult reverses the scanned text and, when it is 12 characters long, splits it into
 * the static Sect, Dept, Noon and Ymd fields. SetQRCodeAsyncTask sends those fields with
 * strLoginUserId and strLoginBirth to the web service, parses the XML reply with dom4j and shows
 * its message. Success returns to MainMenu, and failure rebuilds the entry dialog so the user can
 * try again.
 */
package tw.com.zalvoza.skh;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.contentprovider.SKHContentProvider;

public class QRCodeCheckInActivity extends FragmentActivity {
    /* QR Operation Info */
    public static String Sect, Dept, Noon, Ymd;

    /* QR Return Message */
    public static String returnMessage = "";
    /**
     * Parsed from the web service reply in onPostExecute; success is read again when the result
     * dialog's OK button is pressed.
     */
    public static String success, comment, error, Message;

    Button btnFavote, btnDocSch, btnOtherDoc, btnRegist;
    /**
     * The ID and birth-date entry dialog, kept so that a successful check-in can dismiss it.
     */
    AlertDialog dialog;
    AlertDialog.Builder dialog1;
    TextView myTitle1, myTitle2, myTitle3;
    ProgressDialog myDialog;
    EditText inputID, inputBDay;

    /**
     * strLoginUserId and strLoginBirth are sent to the service. strLoginBirth is seven digits:
     * three for the Minguo year, two for the month and the rest for the day, which is how the
     * picker parses it back. strChartNo holds a saved user's chart number and is blanked when an
     * ID is typed and accepted.
     */
    String strLoginUserId, strLoginBirth, strChartNo;    //for SetQRcodeCheckIn

    ImageView drImage;
    String drImg;
    List<Map<String, Object>> itemsSch = new ArrayList<Map<String, Object>>();
    int m_currSelectedIndex = 0;
    SkhWebReference skhWebReference = new SkhWebReference();

    // common use user list
    ListView userList;
    AlertDialog userDialog;
    CommonUseUserCursorAdapter userAdapter;
    /**
     * Latest cursor from the loader; the list's click handler reads personal_id and med_record_id
     * from it.
     */
    Cursor cUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout of QR Code Scan rule
        setContentView(R.layout.activity_zxscan);

        // The loader starts before the dialog is built, so the saved-user list may already be
        // filled when its button is tapped.
        initCommonUser();
        dialogWithIDAndBirthdate();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera request.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An empty result array or a denial closes the activity, because the scan needs the
            // camera.
            if (grantResults.length <= 0 || PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runtime permission checks exist only from API 23. Because this runs on every resume, the
        // request is made again each time the camera is still not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPause");
    }

    public void initCommonUser() {
        // Results arrive asynchronously in userDataCallback, which hands the cursor to userAdapter
        // created below.
        getSupportLoaderManager().initLoader(0, null, userDataCallback);

        // 常用名單
        userList = new ListView(this);
        userList.setCacheColorHint(0);
        userList.setDivider(getResources().getDrawable(R.color.SKHBlue));
        userList.setDividerHeight(1);

        // Starts with a null cursor; the loader callback swaps the real one in.
        userAdapter = new CommonUseUserCursorAdapter(this, R.layout.list_item_onetext, null,
                new String[]{"name", "birth_date"}, new int[]{R.id.itemTitle1},
                CommonUseUserCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        userList.setAdapter(userAdapter);

    }

    /**
     * Loads saved users from the common_use_user path of SKHContentProvider, newest _id first.
     */
    private LoaderManager.LoaderCallbacks<Cursor> userDataCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            cUser = data;
            userAdapter.swapCursor(cUser);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor on reset keeps the adapter from reading a cursor the loader no
            // longer owns.
            userAdapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(QRCodeCheckInActivity.this,
                    Uri.parse(SKHContentProvider.CONTENT_URI + "/common_use_user"),
                    new String[]{"_id", "name", "personal_id", "med_record_id", "birth_date"}, null, null,
                    "_id DESC");
        }
    };

    /**
     * Builds and shows the entry dialog and wires its four controls. It is called again after a
     * failed check-in, and each call inflates fresh views and replaces inputID, inputBDay and
     * dialog.
     */
    public void dialogWithIDAndBirthdate() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_id_and_birthdate, null);
        inputID = (EditText) textEntryView.findViewById(R.id.inputID);
        inputBDay = (EditText) textEntryView.findViewById(R.id.inputBDay);

        inputBDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout linearLayout = SkhUtilities.getDatePickerLayout(QRCodeCheckInActivity.this);
                final NumberPicker yearPicker = (NumberPicker) linearLayout.getChildAt(0);
                final NumberPicker monthPicker = (NumberPicker) linearLayout.getChildAt(2);
                final NumberPicker dayPicker = (NumberPicker) linearLayout.getChildAt(4);

                Calendar today = Calendar.getInstance();
                // Minguo year is the Gregorian year minus 1911, matching the 民國 label written into
                // the field.
                int nowYear = today.get(Calendar.YEAR) - 1911;
                yearPicker.setRange(1, nowYear);
                // Defaults to fifty years back; adding 1911 converts that back to a Gregorian year
                // to size the day picker.
                yearPicker.setCurrent(nowYear - 50);
                SkhUtilities.setDayPickerRange(
                        yearPicker.getCurrent() + 1911,
                        monthPicker.getCurrent() - 1,
                        dayPicker);

                // A birth date chosen earlier reopens the picker on it: "0850607" splits into
                // "085", "06" and "07", giving year 85, month 6 and day 7.
                if (strLoginBirth != null) {
                    yearPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(0, 3)));
                    monthPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(3, 5)));
                    dayPicker.setCurrent(Integer.valueOf(strLoginBirth.substring(5)));
                }

                AlertDialog.Builder dialog1 = new AlertDialog.Builder(QRCodeCheckInActivity.this)
                        .setView(linearLayout)
                        .setTitle("請輸入出生日期")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int intYear = yearPicker.getCurrent();
                                int intMonth = monthPicker.getCurrent();
                                int intDay = dayPicker.getCurrent();

                                // Stores the packed seven-digit form for the request; the field
                                // only shows a readable 民國 label, which is never parsed back.
                                strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");
                            }
                        });
                dialog1.show();
            }
        });

        Button btnCommonUse = (Button) textEntryView.findViewById(R.id.btnCommonUse);
        btnCommonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list dialog is built once and then reused; its item listener is set just
                // before that first build.
                if (userDialog != null) {
                    userDialog.show();
                } else {
                    // cUser is set only once the loader finishes; before that there are no users to
                    // pick yet.
                    if (cUser == null || cUser.getCount() == 0) {
                        new AlertDialog.Builder(QRCodeCheckInActivity.this)
                                .setTitle(R.string.common_user_empty)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // A list position maps directly to a cursor row, because the
                                // adapter shows this same cursor in order.
                                cUser.moveToPosition(position);
                                String cBDay = cUser.getString(cUser.getColumnIndex("birth_date"));
                                // birth_date is read as Gregorian year/month/day separated by '/';
                                // the year part is reduced by 1911 below, so 2000 becomes 89.
                                String[] cBDayArray = cBDay.split("/");

                                String cPID = cUser.getString(cUser.getColumnIndex("personal_id"));
                                strLoginUserId = cPID;
                                String cMRID = cUser.getString(cUser.getColumnIndex("med_record_id"));
                                strChartNo = cMRID;

                                // The chart number takes priority over the personal ID for the
                                // displayed text. The masked form's '*' later routes the scan
                                // button to the stored values instead of the field text. If both
                                // values are blank, the field keeps its earlier text.
                                if (!cMRID.equals("")) {
                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strChartNo, '*', 4));
                                } else if (!cPID.equals("")) {
                                    inputID.setText(SkhUtilities.replaceCharsInTheMiddle(strLoginUserId, '*', 4));
                                }

                                int intYear = Integer.valueOf(cBDayArray[0]) - 1911;
                                int intMonth = Integer.valueOf(cBDayArray[1]);
                                int intDay = Integer.valueOf(cBDayArray[2]);
                                strLoginBirth = SkhUtilities.birthDateIn7digis(intYear, intMonth, intDay);
                                inputBDay.setText("民國 " + intYear + " 年 " + intMonth + " 月 " + intDay + " 日");

                                // userDialog is already assigned when a row can be clicked,
                                // because this listener runs only while that dialog is showing.
                                userDialog.dismiss();
                            }
                        });

                        AlertDialog.Builder userBuilder = new AlertDialog.Builder(QRCodeCheckInActivity.this)
                                .setTitle(R.string.choose_common_user)
                                .setView(userList);

                        userDialog = userBuilder.show();
                    }
                }
            }
        });

        Button btnNegative = (Button) textEntryView.findViewById(R.id.btnNegative);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity directly, without the explicit MainMenu intent that
                // onBackPressed sends.
                finish();
            }
        });

        Button btnPositive = (Button) textEntryView.findViewById(R.id.btnPositive);
        btnPositive.setText("掃描");
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uppercased so that both the ID check and the request use capital letters.
                String inputIDStr = inputID.getText().toString().toUpperCase();
                String inputBDayStr = inputBDay.getText().toString();

                // inputBDay gets text only from the picker or a saved user, so an empty field
                // means no birth date has been chosen.
                if ((inputIDStr.equals("")) || (inputBDayStr.equals(""))) {
                    System.out.println("else Alex 2 " + strChartNo);
                    new AlertDialog.Builder(QRCodeCheckInActivity.this)
                            .setTitle("通知")
                            .setMessage("很抱歉您所輸入的資料錯誤，請重新輸入ㄧ次!")
                            .setPositiveButton("確定", null)
                            .show();
                } else if ((!inputIDStr.equals("")) && (!inputIDStr.contains("*")) && (!(inputBDayStr.equals("")))) {
                    // A typed, unmasked ID is accepted when App.checkCardId passes or it is
                    // exactly eight characters long; strChartNo is cleared so that only the typed
                    // ID is sent.
                    System.out.println("qr key" + inputIDStr);
                    if (App.checkCardId(inputIDStr) || (inputIDStr.length() == 8)) {
                        strLoginUserId = inputIDStr;
                        strChartNo = "";
                        App.qrScan(QRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);  //執行QR Scan 規則
                    } else {
                        // Even when the check fails, 繼續報到 still scans with the typed ID, and 修改
                        // only closes this notice, leaving the entry dialog open for editing.
                        strChartNo = strLoginUserId;
                        strLoginUserId = inputIDStr;
                        new AlertDialog.Builder(QRCodeCheckInActivity.this)
                                .setTitle("通知")
                                .setMessage("本國身分證驗證錯誤，請重新確認")
                                .setPositiveButton("繼續報到", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        App.qrScan(QRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);
                                    }
                                })
                                .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else if ((!inputIDStr.equals("")) && (inputIDStr.contains("*")) && (strLoginUserId != null)) {
                    // Masked text comes from a saved user and is used only when the list has set
                    // strLoginUserId; starred text with no stored ID leads to no action.
                    System.out.println("qr comment" + inputIDStr);
                    // Validation checks the stored unmasked ID, but the length test still uses the
                    // masked text, whose length matches the stored value only if masking keeps the
                    // length.
                    // A saved user with a chart number is sent by it as both, as a typed chart number is.
                    if (!strChartNo.equals("")) strLoginUserId = strChartNo;
                    // After the line above, a non-blank chart number makes the last test true.
                    // Only a saved user with just a personal ID reaches App.checkCardId or the
                    // eight-character test.
                    if (App.checkCardId(strLoginUserId) || (inputIDStr.length() == 8) || strLoginUserId.equals(strChartNo)) {
                        // strChartNo ends up equal to the ID that will be sent.
                        strChartNo = strLoginUserId;
                        App.qrScan(QRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);  //執行QR Scan 規則
                    } else {
                        strChartNo = strLoginUserId;
                        new AlertDialog.Builder(QRCodeCheckInActivity.this)
                                .setTitle("通知")
                                .setMessage("本國身分證驗證錯誤，請重新確認")
                                .setPositiveButton("繼續報到", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        App.qrScan(QRCodeCheckInActivity.this, App.REQ_QR_SCAN_FROM_FRAG, -1);
                                    }
                                })
                                .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                }
            }
        });

        // Kept in the dialog field so that onPostExecute can dismiss it after a successful
        // check-in.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("診間報到")
                .setView(textEntryView);

        dialog = builder.show();
        // Cancelling the entry dialog, by the back key or an outside touch, closes the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("onCancel dialog");
                QRCodeCheckInActivity.this.finish();   //按Exit,跳回到MainActivity
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode: " + requestCode);
        // Only scan results are handled here; other request codes do nothing after the super call.
        if (requestCode == App.REQ_QR_SCAN_FROM_FRAG) {   //取得掃描結果 code
            try {
                String scannedCode = ZXScanHelper.getScannedCode(data);
                Log.v("AlexLog", scannedCode);
                System.out.println("scannedCode: " + scannedCode);

                // 掃描逾時時間
                long l = new Date().getTime() + App.CAMERA_EXPIRED_MS;
                // The scan is reversed before slicing. For a scan "ABCDEFGHIJKL", the reverse
                // "LKJIHGFEDCBA" gives Ymd "LKJIHGF", Noon "E", Dept "DC" and Sect "BA".
                String reverse = new StringBuffer(scannedCode).reverse().toString();
                // Any other length is ignored: no request is sent and no message is shown.
                if (reverse.length() == 12) {
                    System.out.println("reverse: " + reverse);
                    Sect = reverse.substring(10, 12);
                    Dept = reverse.substring(8, 10);
                    Noon = reverse.substring(7, 8);
                    Ymd = reverse.substring(0, 7);       //民國年月日
                    System.out.println("Sect: " + Sect + "/" + Dept + "/" + Noon + "/" + Ymd);
                    // A new task is created for each scan, because an AsyncTask instance can be
                    // executed only once.
                    SetQRCodeAsyncTask setQRCodeAsync = new SetQRCodeAsyncTask();
                    setQRCodeAsync.execute();     //非同步呼叫 Execute HTTP WebService SetQRcodeCheckIn method
                }
            } catch (Exception e) {
                // Any exception while reading or slicing the result sends the user back to
                // MainMenu.
                e.printStackTrace();
                Intent intent = new Intent(QRCodeCheckInActivity.this, MainMenu.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MainMenu and removes the
                // activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                QRCodeCheckInActivity.this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainMenu this way, whatever screen lies below in the stack.
        Intent intent = new Intent(QRCodeCheckInActivity.this, MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        QRCodeCheckInActivity.this.finish();
    }

    // Execute HTTP WebService SetQRcodeCheckIn method
    public class SetQRCodeAsyncTask extends AsyncTask<Void, Void, String> {

        private static final String TAG = "SetQRCodeAsyncTask";
        ProgressFragment progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed first thing in onPostExecute.
            progressDialog = ProgressFragment.newInstance(false, getString(R.string.qr_loading), null);
            progressDialog.show(getFragmentManager(), TAG);
        }

        /**
         * Runs off the main thread and reads the static scan fields and the login fields as they
         * are at that moment.
         */
        @Override
        protected String doInBackground(Void... params) {
//進行非同步系統函式作業的 Http 通訊
            return skhWebReference.setQRcodeCheckIn(Ymd, Noon, Dept, Sect, strLoginUserId, strLoginBirth);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the spinner goes away even when parsing fails.
            progressDialog.dismiss();     //等待動畫結束

            System.out.println("checkin" + result);
            try {
                // 使用 dom4j的XML DOM parser方法去解析XML Webservice中的回傳內容，並取得其XML節點
                SAXReader reader = new SAXReader();
                // 不載入外部實體
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                // The reply's root must contain Output/DetailInformation with Success_flag,
                // Comment and Message, plus an Error child; a missing Output or DetailInformation
                // throws and lands in the catch below.
                Document document = reader.read(new StringReader(result));
                Element app_xml = document.getRootElement();

                success = app_xml.element("Output").element("DetailInformation").elementText("Success_flag");
                comment = app_xml.element("Output").element("DetailInformation").elementText("Comment");
                Message = app_xml.element("Output").element("DetailInformation").elementText("Message");
                error = app_xml.elementText("Error");
                System.out.println("output" + success + "/" + error);

                // Only an exact "Y" counts as success.
                if (success.equals("Y")) {    // 報到成功
                    if (dialog.isShowing()) {
                        dialog.dismiss();    //輸入生日ID報到
                    }
                    // Comment and Message are shown on separate lines.
                    returnMessage = comment + '\n' + Message;   //回傳訊息顯示
                } else {
                    // On failure, only the root Error text is shown.
                    returnMessage = error;
                }

                // 以AlertDialog 顯示Qrcode 報到結果
                AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeCheckInActivity.this);
                builder.setMessage(returnMessage);
                builder.setTitle("通知");

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {       //執行dialog Positive 觸發執行
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();    //對話盒 dismiss()
                        // Reads the static success value set from this reply.
                        if (success.equals("Y")) {
                            System.out.println("dialog" + dialog);
                            Intent intent = new Intent(QRCodeCheckInActivity.this, MainMenu.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            QRCodeCheckInActivity.this.finish();
                        } else {
                            // Failure rebuilds the entry dialog from scratch; strLoginUserId,
                            // strLoginBirth and strChartNo keep their values, so the picker
                            // reopens on the last birth date.
                            dialogWithIDAndBirthdate();
                        }
                    }
                });
                AlertDialog dialog2 = builder.create();
                dialog2.show();
            } catch (Throwable t) {
                // Parse and display errors are only printed: the progress dialog is already gone
                // and no result dialog appears.
                t.printStackTrace();
            } // end try catch
        }
    }
}
