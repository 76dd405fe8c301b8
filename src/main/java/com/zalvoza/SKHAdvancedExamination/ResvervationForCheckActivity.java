/*
 * Shows a read-only summary of a health-check reservation passed in by intent extras, then submits
 * it to the web service when the button is tapped. onCreate copies every extra into static fields
 * and builds a two-column list from parallel title and value arrays. SendFormTask later reads
 * those same fields off the UI thread, reformats the birthday, sex and date, Base64-encodes the ID
 * number and calls AdvancedExaminationWS.getSendReserve. A reply whose "d" field contains "true"
 * returns to SKHAdvencedMainActivity and closes this screen; anything else shows a try-again
 * message.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import net.iharder.Base64;
import tw.com.zalvoza.skh.R;
import tw.com.zalvoza.skh.SKHAdvencedMainActivity;

public class ResvervationForCheckActivity extends Activity {

	/**
	 * Static so onDestroy can reach the dialog that SendFormTask opened; it stays null until the
	 * first submit.
	 */
	static ProgressDialog progressDialog ;
	static boolean inProgress = false ; 
	Resources res ;
	
	/**
	 * The reservation fields are static and hold the values of the latest onCreate; SendFormTask
	 * reads them and rewrites sex in place.
	 */
	public static String projectID ;
	public static String packageGroupId ;
	public static String packageName ;
	public static String area ;
	public static String projName ;
	public static String reserveDate ;
	public static String reserveName ;
	public static String chartNo ;
	public static String IdNo ;
	public static String coutryNo ;
	public static String sex ;
	public static String birthday ;
	public static String phone ;
	public static String cellphone ;
	public static String email ;
	public static String address ;
	public static String weChatId ;
	public static String reserveNote ;
	public static String townId ;
	public static String address2 ;
	public static String nationality ;
	
	
	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS() ;
	
	ListView listView ;
	TextView packageNameTv , projNameTv , reserveDateTv ;
	Button submitBtn ;
	
	ArrayList<String> reserveDataArray ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature only takes effect before setContentView, which is why the layout is
		// set after the window calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.skh_activity_reservation_detlist);

		res = getResources();
		reserveDataArray = new ArrayList<String>() ;
		packageNameTv = (TextView) findViewById(R.id.textView2);
		projNameTv = (TextView) findViewById(R.id.textView_reservation_item_title);
		reserveDateTv = (TextView) findViewById(R.id.textView3);
		submitBtn  = (Button) findViewById(R.id.schedule_search) ;
		listView = (ListView)findViewById(R.id.listView1);
		//==============================

		//UI data 
		//===========================================
		Bundle bundle = this.getIntent().getExtras();

		// Every value is read under the name ResvervationDetailActivity stores it under. A missing
		// extra leaves the field null.
		projectID = bundle.getString("projectID");
		packageGroupId = bundle.getString("packageGroupId");
		packageName = bundle.getString("packageName");
		area = bundle.getString("area");
		projName = bundle.getString("projName");
		reserveDate = bundle.getString("reserveDate");
		reserveName = bundle.getString("reserveName");
		chartNo = bundle.getString("chartNo");
		IdNo = bundle.getString("IdNo");
		coutryNo = bundle.getString("coutryNo");
		sex = bundle.getString("sex");
		birthday = bundle.getString("birthday");
		phone = bundle.getString("phone");
		cellphone = bundle.getString("cellphone");
		email = bundle.getString("email");
		address = bundle.getString("address");
		weChatId = bundle.getString("weChatId");
		reserveNote = bundle.getString("reserveNote");
		townId = bundle.getString("townId");
		address2 = bundle.getString("address2");
		nationality = bundle.getString("nationality");
		
		System.out.println("townId"+townId);
		//=========================================================
		String resverationData[] = new String[]{reserveName , chartNo ,IdNo , coutryNo ,sex ,birthday ,
				phone ,cellphone ,email ,address2+address , weChatId ,reserveNote}; 
		// Titles pair with resverationData by position, so both arrays keep the same twelve-entry
		// order for ResverationAdapter; the address row shows address2 in front of address, while
		// only address is sent.
		String resverationTitle[] = new String[]{res.getString(R.string.reserveName) , res.getString(R.string.reservechart) ,
				res.getString(R.string.reserveID) ,res.getString(R.string.reserveID) , res.getString(R.string.reserveSex) ,
				res.getString(R.string.reserveBirth) ,res.getString(R.string.reservetel) ,res.getString(R.string.reserveCellP) ,
				res.getString(R.string.reserveMail) ,res.getString(R.string.reserveAddr) ,res.getString(R.string.reserveWeId) ,
				res.getString(R.string.reserveNote)}; 
		
		
		packageNameTv.setText(packageName);
		projNameTv.setText(projName);
		// reserveDate is shown as received; only the copy sent to the service has its slashes
		// changed.
		reserveDateTv.setText("健檢日期 :"+reserveDate);
		ResverationAdapter resverationAdapter = new ResverationAdapter(this , resverationData , resverationTitle);
		listView.setAdapter(resverationAdapter);



		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new SendFormTask with no arguments, since the task reads the
				// static fields directly.
				new SendFormTask().execute() ;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the screen goes would leak its window, and the task's own
		// dismiss would then throw; dismissed here, that later dismiss does nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}


	/**
	 * onPreExecute opens the progress dialog on the UI thread, doInBackground builds and sends the
	 * request off it, and onPostExecute shows the outcome and closes the dialog.
	 */
	class SendFormTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			if(inProgress){
				Toast.makeText(ResvervationForCheckActivity.this, "正在預約...請稍候" , Toast.LENGTH_SHORT).show();
			}
			else if(result.contains("true")){
				Toast.makeText(ResvervationForCheckActivity.this, "已預約成功,請等候服務人員與您連絡!" , Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ResvervationForCheckActivity.this, SKHAdvencedMainActivity.class);
				// CLEAR_TOP drops any screens above an existing main activity in the task, and
				// finish() removes this one as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
			else{
				Toast.makeText(ResvervationForCheckActivity.this, "目前暫時無法預約,請稍後再試!" , Toast.LENGTH_LONG).show();
			}
			// Runs on all three paths, including success after finish() was called.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ResvervationForCheckActivity.this, "預約中", " 請稍候");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = "";
			try {

				//======== 生日格式 工作 =========
				// 年份轉成 int 再接回 (去掉年份前面的 0)
				int startIndex = 0 ;
				// Expects birthday in the year年month月day日 form; with no 年 the index is -1 and
				// substring throws StringIndexOutOfBoundsException.
				int endIndex = birthday.indexOf("年");
				String yearString = birthday.toString().substring(startIndex, endIndex) ;
				// Parsing drops leading zeros, so "059年3月7日" becomes "59年3月7日".
				int yearInt = Integer.parseInt(yearString);
				yearString = birthday.substring(endIndex);
				//int year 轉 String
				String birthdayStr = yearInt+yearString;

				// 月份只有一位數時補 0
				int yearIndex = birthdayStr.toString().indexOf("年") ;
				int monthIndex = birthdayStr.toString().indexOf("月") ;
				// A gap of 2 or less between 年 and 月 means a one-digit month: in "1970年1月5日" 年 is
				// at 4 and 月 at 6, so a 0 is inserted to give "1970年01月5日"; "1970年12月5日" has a gap
				// of 3 and is left alone.
				if((monthIndex-yearIndex)<=2){
					String firstString = birthdayStr.substring(0,yearIndex+1); // 1970年1月31日 --> 1970年
					String secondString = birthdayStr.substring(yearIndex+1,birthdayStr.length()) ; // 1970年1月31日 --> 1月31日
					birthdayStr = firstString+"0"+secondString ;
				}

				// 日期只有一位數時補 0
				int Index = birthdayStr.toString().indexOf("月") ;
				int Index2 = birthdayStr.toString().indexOf("日") ;
				// Same test for the day, measured on the already padded string: "1970年01月5日" has 月
				// at 7 and 日 at 9, giving "1970年01月05日".
				if((Index2-Index)<=2){
					String firstString = birthdayStr.substring(0,Index+1); // 1970年01月1日 --> 1970年01月
					String secondString = birthdayStr.substring(Index+1,birthdayStr.length()) ; // 1970年01月1日 --> 1日
					birthdayStr = firstString+"0"+secondString ;
				}
				// Final form is year-month-day, for example "1970-01-05".
				birthdayStr = birthdayStr.replace("年", "-").replace("月", "-").replace("日", "") ;
				//=======================================================================
				String encodedIdNo = IdNo;
				try {
					// If encoding throws, encodedIdNo keeps the plain IdNo and that is what gets
					// sent.
					byte[] bytesOfMessage = IdNo.getBytes("UTF-8");
					encodedIdNo = Base64.encodeBytes(bytesOfMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the exact strings 男 and 女 are mapped; any other value, including an M or F
				// left by an earlier submit, is sent unchanged.
				if(sex.equals("男")){
					sex="M";
				}else if(sex.equals("女")){
					sex="F";
				}

				String reserveDateStr = reserveDate.replace("/", "-") ;
				// "CB" and "0" are fixed arguments here; the reply must parse as a JSON object,
				// and a malformed one throws JSONException.
				JSONObject resultObject = new JSONObject( advancedExaminationWS.getSendReserve(
						projectID,"CB",reserveDateStr, reserveName,encodedIdNo, birthdayStr, phone, cellphone ,
						email, address,sex, reserveNote, "0", townId, chartNo, weChatId, 	nationality
						));
				System.out.println("resultObject/"+resultObject);
				// getString throws JSONException when "d" is absent, which also leaves resultStr
				// empty.
				resultStr = resultObject.getString("d");
				System.out.println("resultStr/"+resultStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty string here sends onPostExecute to the failure message.
			return resultStr;
		}
	}

}
