/*
 * Full-screen activity that loads service groups and their projects from a web service and shows
 * one tab per group. onCreate hides the pager and its tab indicator, and loadInfo clears the lists
 * and starts LoadTask. LoadTask shows a progress dialog, then on a worker thread fills
 * tabTitleList with group names and servicePackageList with one list of project maps per group,
 * both at the same index. onPostExecute calls refreshTabs, which hands both lists to a new tab
 * adapter, reveals the views and dismisses the dialog.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.viewpagerindicator.TabPageIndicator;
import com.zalvoza.AdvancedExamination.WS.AdvancedExaminationWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.zalvoza.skh.R;

public class ProvidedServiceActivity extends FragmentActivity
{
    static final String TAG = "ProvidedServiceActivity";
	/**
	 * The titles belong to each instance, so a load still running for an earlier instance fills its
	 * own; the other two lists are static, so every instance shares them. loadInfo clears them
	 * before each load.
	 */
	List<String> tabTitleList = new ArrayList<String>(); //tab的名稱
	static List<String> groupSnoList = new ArrayList<String>(); //群組ID
	static ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>(); 
	static String areaStr = "";
	
	static ProgressDialog myDialog = null;
	Resources res = null;
	List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();  //Map type ArrayList
    SimpleAdapter spinnerAdapter = null;
    
    final static String KEY_BTN = "button_img";
	
	/**
	 * These names serve as JSON field names, project map keys and bundle keys alike; GroupSno is
	 * filled from the JSON field GroupId.
	 */
	static final String KEY_SNO = "SNO";
	static final String ProjName = "ProjName";
	static final String ProjDesc = "ProjDesc";
	static final String Feature = "Feature";
	static final String DstObject = "DstObject";
	static final String ProjPrice = "ProjPrice";
	static final String ProjPriceM = "ProjPriceM";
	static final String ProjPriceF = "ProjPriceF";
	static final String IsEnable = "IsEnable";
	static final String REMARK = "REMARK";
	static final String GroupSno = "GroupSno";
	static final String PackageName = "PackageName";
	static final String GroupName = "GroupName";
	
	/**
	 * Static, so it holds the dialog of the most recently started load across instances;
	 * refreshTabs and onDestroy dismiss whatever it holds.
	 */
	static ProgressDialog progressDialog = null;  //讀取中對話框
	List<List<HashMap<String, String>>> servicePackageList = new ArrayList<List<HashMap<String, String>>>(); //套餐包
	ProvidedServicesTabAdaptor customFragmentAdapter;  
	MyViewPager mPager;
	/**
	 * Project rows cycle through these four backgrounds by their index within the group: the sixth
	 * project (j = 5) gets case_orange.
	 */
	int[] buttonImgs = {R.drawable.case_blue, R.drawable.case_orange, 
			R.drawable.case_green, R.drawable.case_magenta};
	int packageSNo[] = null;

	private static Thread thread;
	AdvancedExaminationWS advancedExaminationWS = new AdvancedExaminationWS(); 
	TabPageIndicator mIndicator;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		// requestWindowFeature has to run before setContentView, or the window rejects it.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全螢幕
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //標題
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provided_service_list);
		
		res = getResources();
		mPager = (MyViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setVisibility(View.GONE);
		mPager.setVisibility(View.GONE);
		
		loadInfo();
	}
	public void loadInfo()
	{
		System.out.println("area" + areaStr);
		// doInBackground appends to these lists and reads them by group index, so they must be
		// empty before the task starts.
		tabTitleList.clear();
		servicePackageList.clear();
		groupList.clear();
		new LoadTask().execute();
	}
	/**
	 * Builds a new adapter over the same two list objects and binds the indicator to the pager. It
	 * runs on the UI thread from onPostExecute and dismisses the dialog that onPreExecute showed,
	 * so progressDialog must already be set.
	 */
	public void refreshTabs()
	{
		System.out.println("tabTitleList1 = " + tabTitleList);
		customFragmentAdapter = new ProvidedServicesTabAdaptor(getSupportFragmentManager(), tabTitleList, servicePackageList);
		mPager.setAdapter(customFragmentAdapter);
		mIndicator.setViewPager(mPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.VISIBLE);
		progressDialog.dismiss();
	}
	@Override
	protected void onDestroy()
	{
		// A dialog still showing when the screen goes would leak its window, and the task's own
		// dismiss would then throw; dismissed here, that later dismiss does nothing.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
	class LoadTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				//Part1: Read Group information
				JSONObject resultObject = new JSONObject(advancedExaminationWS.getGetGroup().toString());
				System.out.println("resultObject" + resultObject);
				JSONArray getGroupArray = resultObject.getJSONArray("d");
				for (int i = 0; i < getGroupArray.length(); i++)
		        {
					// Added before this group's projects are read, so servicePackageList.get(i)
					// below is this group's list.
					servicePackageList.add(new ArrayList<HashMap<String, String>>());
					JSONObject getGroupJSONObject = getGroupArray.getJSONObject(i);
					String sno = getGroupJSONObject.getString(KEY_SNO).toString();
					String groupName = getGroupJSONObject.getString(GroupName).toString();
					
					//Part2: Read progect information
					JSONObject getProjectJsonO = new JSONObject(advancedExaminationWS.getGetProject(sno));
					JSONArray getprojectArray = getProjectJsonO.getJSONArray("d");
					System.out.println("getProjectJsonO" + getProjectJsonO);
					// Put at index i as well, which PackageName then reads back for every project
					// of this group.
					tabTitleList.add(groupName);
					for (int j = 0; j < getprojectArray.length(); j++)
			        {
						HashMap<String, String> projMap = new HashMap<String, String>();
						JSONObject getProjectJSONObject = getprojectArray.getJSONObject(j);
						// getString throws JSONException for a missing field, which ends the whole
						// load at the catch below and keeps the groups read so far.
						projMap.put(ProjName, getProjectJSONObject.getString(ProjName));
						projMap.put(ProjDesc, getProjectJSONObject.getString(ProjDesc));
						projMap.put(Feature, getProjectJSONObject.getString(Feature));
						projMap.put(DstObject, getProjectJSONObject.getString(DstObject));
						projMap.put(ProjPrice, getProjectJSONObject.getString(ProjPrice));
						projMap.put(ProjPriceM, getProjectJSONObject.getString(ProjPriceM));
						projMap.put(ProjPriceF, getProjectJSONObject.getString(ProjPriceF));
						projMap.put(IsEnable, getProjectJSONObject.getString(IsEnable));
						projMap.put(REMARK, getProjectJSONObject.getString(REMARK));
						projMap.put(KEY_SNO, getProjectJSONObject.getString(KEY_SNO));
						projMap.put(GroupSno, getProjectJSONObject.getString("GroupId"));
						// Stores the drawable resource id as decimal text.
						projMap.put(KEY_BTN, String.valueOf(buttonImgs[j % 4]));
						projMap.put(PackageName, tabTitleList.get(i));
						servicePackageList.get(i).add(projMap);
			        }
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPreExecute() //執行緒開始值
		{
		progressDialog = ProgressDialog.show(ProvidedServiceActivity.this, "讀取中", " 請稍候");	
		super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The list is created with the field and never set to null, so this branch means the
			// first request failed or returned no groups.
			if (servicePackageList == null || servicePackageList.size() == 0)
			{
				Toast.makeText(ProvidedServiceActivity.this, "網路連線出現問題...請檢查網絡是否連接", Toast.LENGTH_LONG).show();
				finish();
			}
			refreshTabs();
			super.onPostExecute(result);
		}
	}
}
