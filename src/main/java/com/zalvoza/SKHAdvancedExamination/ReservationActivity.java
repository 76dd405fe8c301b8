/*
 * Drives a reservation screen: it fetches exam groups and their projects from the web service,
 * fills two spinners, and checks a chosen project and date before opening the detail screen.
 * LoadTask runs first from onCreate; once its group adapter is bound, the group spinner reports a
 * selection, whose listener sets groupSno and starts LoadProjectTask to rebuild the project
 * spinner. The selections sit in public static fields that the listeners and tasks share. The
 * reserve button starts CheckSendDataTask only when a date is filled in; an empty "d" reply leads
 * on to ResvervationDetailActivity with every selection in the extras, and any other text is shown
 * as a toast.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalvoza.skh.R;

public class ReservationActivity extends FragmentActivity {
	
	private Button checkSendDataBtn;	//預約
	/**
	 * Web-service client shared by LoadTask and LoadProjectTask; CheckSendDataTask builds its own.
	 */
	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
	/*套裝套票*/
	private Spinner spinner_reserve_package_overall;	//總攬
	private Spinner spinner_reserve_package_more;		//全項
	String resultString;
	/**
	 * SNO of each group in the same order as getGroupArray, so an index found here is the same
	 * position in the group spinner; LoadTask replaces it on each run.
	 */
	ArrayList<String> groupSnoArray = new ArrayList<String>();
	/**
	 * SNOs of the projects bound to the project spinner, index-aligned with its rows; replaced
	 * after each LoadProjectTask.
	 */
	ArrayList<String> ProjectIDArray= new ArrayList<String>();
	List<String>[] packageIdList;
	private EditText editText_reserve_date;
	/**
	 * One map per group with "GroupName" and "SNO" keys; it backs the group spinner, so a spinner
	 * position indexes this list.
	 */
	private ArrayList<HashMap<String, String>> getGroupArray;
	/**
	 * Project rows keyed by the constants below; LoadTask appends the projects of every group, and
	 * LoadProjectTask swaps in one group's list.
	 */
	private ArrayList<HashMap<String, String>> getProjectArray;
	private Spinner Spinner1,areaEdit2;
	Bundle bundle;
	/**
	 * Static so onDestroy can reach the last dialog shown; each task's onPreExecute overwrites it.
	 */
	static ProgressDialog progressDialog;
	static final String TAG = "ProvidedServiceActivity";
	static final String KEY_SNO = "SNO" ;
	static final String KEY_BTN = "button_img" ;

	/**
	 * Field names in the service's JSON replies, reused as the map keys of project rows.
	 */
	static final String PackageName = "PackageName" ;
	static final String ProjName = "ProjName";
	static final String ProjDesc = "ProjDesc" ;
	static final String Feature = "Feature" ;
	static final String DstObject = "DstObject" ;
	static final String ProjPrice = "ProjPrice" ;
	static final String ProjPriceM = "ProjPriceM" ;
	static final String ProjPriceF = "ProjPriceF" ;
	static final String IsEnable = "IsEnable";
	static final String REMARK = "REMARK";
	static final String Deposit = "Deposit";

	/**
	 * Selection state read by the listeners and tasks and copied into the detail screen's extras;
	 * being static, values stay from one instance of this screen to the next.
	 */
	public static String activityName,reserveDate,projectID,groupSno,area,packageName,packageGroupId,projName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before setContentView, since
		// requestWindowFeature throws once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.skh_activity_reservation_index);
		getGroupArray = new ArrayList<HashMap<String ,String>>();
		getProjectArray = new ArrayList<HashMap<String ,String>>();
		checkSendDataBtn = (Button) findViewById(R.id.RelativeLayout_reserve_btn);
		
		//套裝套票
		spinner_reserve_package_overall =(Spinner)findViewById(R.id.spinner_reserve_package_overall);
		spinner_reserve_package_more =(Spinner)findViewById(R.id.spinner_reserve_package_more);
		Spinner1 =(Spinner)findViewById(R.id.Spinner1);
		areaEdit2 =(Spinner)findViewById(R.id.areaEdit2);
		editText_reserve_date =(EditText)findViewById(R.id.editText_reserve_date);
		
		
		//接收bundle
		bundle = this.getIntent().getExtras();
		// The launching Intent must carry extras with ActivityName, because equals is called on
		// the value.
		activityName = bundle.getString("ActivityName");
		// Only when launched from ServicePackageDetailActivity are a project, group, package name,
		// area and title preselected; from other callers these statics keep earlier values.
		if(activityName.equals("ServicePackageDetailActivity")){
			projectID = bundle.getString("sno");
			packageGroupId = bundle.getString("GroupSno");
			packageName = bundle.getString("packageName");
			area = bundle.getString("area");
			projName = bundle.getString("title");
		}
		System.out.println("bundle="+projectID+"/"+area+"/"+packageName);
		// Fills the group spinner only; the project spinner is filled by LoadProjectTask when a
		// group gets selected.
		new LoadTask().execute(); //匯入預約項目
		
		checkSendDataBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("editTextReserveDate"+editText_reserve_date.getText().toString());
				reserveDate = editText_reserve_date.getText().toString();
				
				//主要預約跳轉之設定
				System.out.println("next="+projectID+"/"+area+"/"+packageName+"/"+groupSno);
				System.out.println("projPrice : ProjPrice");
				// matches("") is true only for an empty string, so any text in the field passes;
				// its format is converted in CheckSendDataTask.
				if(!reserveDate.matches("")){	//判斷是否有選擇日期
					new CheckSendDataTask().execute();
				}else{
					Toast.makeText(ReservationActivity.this, "請選擇日期", Toast.LENGTH_LONG).show();
				}
			}
		});
		    
		spinner_reserve_package_overall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("getProjectArray"+String.valueOf(getProjectArray));
				 // The position indexes getGroupArray because the adapter was built from it;
				 // packageName then becomes the group's name, replacing any value from the extras.
				 groupSno = getGroupArray.get(position).get(KEY_SNO);
				 packageName = getGroupArray.get(position).get("GroupName");
				 // Each group selection, including the first one after the adapter is bound,
				 // starts a new LoadProjectTask.
				 new LoadProjectTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			    
		});
		spinner_reserve_package_more.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("projectID"+getProjectArray.get(position).get(KEY_SNO));
				// Choosing a project only records its ID and name; the service is not asked until
				// the reserve button is pressed.
				projectID = getProjectArray.get(position).get(KEY_SNO);
				projName = getProjectArray.get(position).get(ProjName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			    
		});
		editText_reserve_date.setOnClickListener(new View.OnClickListener() {
			//彈出式行事曆
			@Override
			public void onClick(View v) {
				
				// The calendar dialog writes the chosen date into this field; "CB" is the same
				// code sent to getCheckSendData.
				CalendarDialog.DateDialog(ReservationActivity.this,"CB",editText_reserve_date);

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
	 * Asks the service whether the chosen project can be booked on the chosen date; the reply's
	 * "d" string is empty when it can, a message when it can't, and the field is set to null when
	 * the reply can't be parsed.
	 */
	class CheckSendDataTask extends AsyncTask<String, String, String> {
		/**
		 * Shadows the outer static; onPreExecute assigns the same dialog to both.
		 */
		ProgressDialog progressDialog; 
		@Override
		protected void onPostExecute(String result) {

			// null when the reply could not be read (no connection, or not the service's JSON).
			if(resultString == null){
				Toast.makeText(ReservationActivity.this, "網路連線出現問題...請檢查網絡是否連接", Toast.LENGTH_LONG).show();
				// Leaves the screen after a failed check.
				finish();
			}else if(resultString.equals("")){
				// An empty "d" reply is taken as bookable.
				Intent newIntent = new Intent(ReservationActivity.this, ResvervationDetailActivity.class);
				// Extras are reused from the launching Intent; each selection is stored under its
				// own name, which the detail screen reads.
				bundle = ReservationActivity.this.getIntent().getExtras();
				bundle.putString("projectID", projectID);
				bundle.putString("groupSno", groupSno);
				bundle.putString("area", area);
				bundle.putString("packageName", packageName);
				bundle.putString("packageGroupId", packageGroupId);
				bundle.putString("reserveDate", reserveDate);
				bundle.putString("projName", projName);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
				Toast.makeText(ReservationActivity.this, "可預約", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(ReservationActivity.this, resultString, Toast.LENGTH_LONG).show();
			}
			// Runs after every branch, including after finish().
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(ReservationActivity.this, "讀取中",
				" 請稍候");
			ReservationActivity.progressDialog = progressDialog; // the screen's, dismissed at onDestroy
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reset to "" on every run because onPostExecute reads this field, not its result
			// parameter.
			resultString = "";
			AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS();
			// Each slash becomes a dash, so a value shown in y/m/d form is sent as y-m-d.
			String ChDate = editText_reserve_date.getText().toString().replace("/", "-");
			try {
				System.out.println("check projId="+projectID+"/"+ChDate);
				// The reply is wrapped in a JSONObject and its "d" string read.
				JSONObject resultObject = new JSONObject(advancedExaminationWS.getCheckSendData(projectID, ChDate, "CB").toString());
				resultString = resultObject.getString("d").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Only JSONException is caught; null here selects the connection-error branch in
				// onPostExecute.
				resultString = null;
			}
			System.out.println("resultString"+projectID+ChDate+resultString);
			return resultString;
		}
		
	}
	
	/**
	 * Reloads the projects of the group in groupSno into fresh lists and rebinds the project
	 * spinner.
	 */
	class LoadProjectTask extends AsyncTask<String, String, String> {
		ArrayList<HashMap<String, String>> projects = new ArrayList<HashMap<String ,String>>();
		ArrayList<String> projectIDs = new ArrayList<String>();

		@Override
		protected void onPostExecute(String result) {
			// The new lists replace the old ones on the UI thread, before the adapter is rebuilt
			// from them.
			getProjectArray = projects;
			ProjectIDArray = projectIDs;

			//選擇項目
			if( getProjectArray == null || getProjectArray.size() == 0){
				// The list is empty only when parsing failed, since an empty "d" array still
				// yields one blank row.
				Toast.makeText(ReservationActivity.this, "網路連線出現問題...請檢查網絡是否連接", Toast.LENGTH_LONG).show();
				finish();
			}
			System.out.println("getProjectArray"+String.valueOf(getProjectArray)+"/ProjectIDArray/"+projectID);

			SimpleAdapter projectApinnerAdapter = new SimpleAdapter(ReservationActivity.this, getProjectArray,
					R.layout.spinneritem_reservation, 
					new String[] {ProjName},			//顯示內容
					new int[] { android.R.id.text1 });
			projectApinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_reserve_package_more.setAdapter(projectApinnerAdapter);
			// Preselects the project from the extras when it belongs to this group; indexOf gives
			// -1 otherwise, leaving the first row chosen.
			if(ProjectIDArray.indexOf(projectID)!=-1)
				spinner_reserve_package_more.setSelection(ProjectIDArray.indexOf(projectID));
			// This is the outer static dialog set in onPreExecute.
			progressDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(ReservationActivity.this, "讀取中",
				" 請稍候");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Fresh lists replace the old ones in onPostExecute, so the adapter set earlier and
				// the spinner's listener keep reading the old list until the new one is bound.
				System.out.println("groupSno"+groupSno);
				JSONObject getProjectJsonO = new JSONObject(advancedExaminationWS.getGetProject(groupSno));
				JSONArray getprojectArray = getProjectJsonO.getJSONArray("d");
				System.out.println("getProjectJsonO"+getProjectJsonO);
				// An empty group gets one row of blank strings so the spinner still has an item;
				// no ID is added to projectIDs, so indexOf cannot match that row.
				if(getprojectArray.length() == 0){	
					HashMap<String, String> projMap = new HashMap<String, String>();
					projMap.put(KEY_SNO, "");
					projMap.put(ProjName,"");
					projMap.put(ProjDesc,"");
					projMap.put(Feature,"");
					projMap.put(DstObject,"");
					projMap.put(ProjPrice,"");
					projMap.put(ProjPriceM,"");
					projMap.put(ProjPriceF,"");
					projMap.put(IsEnable,"");
					projMap.put(REMARK,"");
					projMap.put(Deposit,"");
					projects.add(projMap);
				}else{
					// Each row adds its SNO both to the map and to projectIDs, keeping the two
					// lists index-aligned.
					for(int j=0;j<getprojectArray.length();j++){
						JSONObject getProjectJSONObject = getprojectArray.getJSONObject(j);
						HashMap<String, String> projMap = new HashMap<String, String>();
						System.out.println("getprojectArray"+getprojectArray);
						String projSno = getProjectJSONObject.getString(KEY_SNO);
						projMap.put(KEY_SNO, projSno );
						projMap.put(ProjName,getProjectJSONObject.getString(ProjName));
						projMap.put(ProjDesc,getProjectJSONObject.getString(ProjDesc));
						projMap.put(Feature,getProjectJSONObject.getString(Feature));
						projMap.put(DstObject,getProjectJSONObject.getString(DstObject));
						projMap.put(ProjPrice,getProjectJSONObject.getString(ProjPrice));
						projMap.put(ProjPriceM,getProjectJSONObject.getString(ProjPriceM));
						projMap.put(ProjPriceF,getProjectJSONObject.getString(ProjPriceF));
						projMap.put(IsEnable,getProjectJSONObject.getString(IsEnable));
						projMap.put(REMARK,getProjectJSONObject.getString(REMARK));
						projects.add(projMap);
						projectIDs.add(projSno);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return "";
		}
		
	}
	
	
	/**
	 * Loads all groups and, for each one, its projects, then binds the group spinner.
	 */
	class LoadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {

			//選擇套票
			if(getGroupArray == null || getGroupArray.size()==0){
				// Empty when the service returned no groups or parsing failed before the first
				// one.
				Toast.makeText(ReservationActivity.this, "網路連線出現問題...請檢查網絡是否連接", Toast.LENGTH_LONG).show();
				finish();
			}
			
			SimpleAdapter spinnerAdapter = new SimpleAdapter(ReservationActivity.this, getGroupArray,
					R.layout.spinneritem_reservation, 
					new String[] {"GroupName"},			//顯示內容
					new int[] { android.R.id.text1 });
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_reserve_package_overall.setAdapter(spinnerAdapter);
			System.out.println("groupNameArray"+groupSnoArray+"/"+groupSnoArray.indexOf(packageGroupId));
			// indexOf returns -1 when packageGroupId is null or not among the groups; the first group then stays chosen.
			if(groupSnoArray.indexOf(packageGroupId)!=-1)
				spinner_reserve_package_overall.setSelection(groupSnoArray.indexOf(packageGroupId));
			progressDialog.dismiss();
				
			System.out.println("getProjectArray"+String.valueOf(getProjectArray));
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog= ProgressDialog.show(ReservationActivity.this, "讀取中",
				" 請稍候");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// A new list each run, filled in the same order as groups are added to getGroupArray.
			groupSnoArray = new ArrayList<String> ();
			try {
				// The reply's "d" array holds one object per group.
				JSONObject resultObject = new JSONObject(advancedExaminationWS.getGetGroup().toString());
				System.out.println("resultObject"+resultObject);
				
				JSONArray getGroupJsonArray = resultObject.getJSONArray("d");
				for(int i = 0; i<getGroupJsonArray.length(); i++ ){
					HashMap<String, String> groupMap = new HashMap<String, String>();
					JSONObject getGroupJSONObject = getGroupJsonArray.getJSONObject(i);
					String sno =  getGroupJSONObject.getString("SNO").toString();
					String groupName = getGroupJSONObject.getString("GroupName").toString();
					groupMap.put("GroupName",groupName);
					groupMap.put("SNO", sno);
					getGroupArray.add(groupMap);
					groupSnoArray.add(sno);
					
					// One more service call per group; projects of every group are appended to
					// getProjectArray in group order.
					JSONObject getProjectJsonO = new JSONObject(advancedExaminationWS.getGetProject(sno));
					JSONArray getprojectArray = getProjectJsonO.getJSONArray("d");
					System.out.println("getProjectJsonO"+getProjectJsonO);
				for(int j=0;j<getprojectArray.length();j++){
					HashMap<String, String> projMap = new HashMap<String, String>();
					JSONObject getProjectJSONObject = getprojectArray.getJSONObject(j);

					projMap.put(KEY_SNO, getProjectJSONObject.getString(KEY_SNO) );
					projMap.put(ProjName,getProjectJSONObject.getString(ProjName));
					projMap.put(ProjDesc,getProjectJSONObject.getString(ProjDesc));
					projMap.put(Feature,getProjectJSONObject.getString(Feature));
					projMap.put(DstObject,getProjectJSONObject.getString(DstObject));
					projMap.put(ProjPrice,getProjectJSONObject.getString(ProjPrice));
					projMap.put(ProjPriceM,getProjectJSONObject.getString(ProjPriceM));
					projMap.put(ProjPriceF,getProjectJSONObject.getString(ProjPriceF));
					projMap.put(IsEnable,getProjectJSONObject.getString(IsEnable));
					projMap.put(REMARK,getProjectJSONObject.getString(REMARK));
					projMap.put(Deposit,getProjectJSONObject.getString(Deposit));
					getProjectArray.add(projMap);
					}
					
				}
			} catch (JSONException e1) {
				// A JSON error ends both loops; groups and projects added before it stay in the
				// lists.
				e1.printStackTrace();
			}
			
		
			return "";
		}
		
	}
	
}
