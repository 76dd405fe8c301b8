/*
 * Shows the clinic sessions either for one department on one date and half-day or for one doctor,
 * and returns the tapped session to the caller. Mode "2" selects the department query and the
 * GetREGMLIMT_DEPT.xml file; any other mode selects the doctor query and GetREGMLIMT_DOCT.xml.
 * onCreate reads the caller's current selection from the intent, sets the title and runs the web
 * call on a worker thread. A what-2 message then makes the main-thread handler call
 * SetListContent, which parses that file into items. Tapping a row or pressing Back finishes with
 * RESULT_OK and the same fifteen extras, taken either from the row or from the values the activity
 * was started with.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.DeleteRegisterFromXML;
import tw.com.zalvoza.skh.xml.GetREGMLIMTFromXML;

public class DocSchActivity extends Activity 
{	
	ProgressDialog myDialog;
	
	/**
	 * The "" defaults only last when the intent has no extras; otherwise onCreate overwrites every
	 * one of these with whatever the bundle holds for its key.
	 */
	private CharSequence m_DeptMode, m_DeptName, m_DeptID, m_RegisterDate, m_RegisterDate2, m_DayType, m_DocID, m_DocName, m_SectionNo, m_SectionName, 
	m_Week="", m_ClinicalStatus="", m_AgentDoctorNo="", m_AgentDoctorName="", m_Memo="", m_RegisterAvailableFlag="";
	
	ListView deptListView;
	TextView deptListViewTitle;
	
	final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    
	/**
	 * Bound to the main looper because it is built as a field; only what 2 reloads the list, and
	 * the what 1 message sent before the fetch does nothing.
	 */
	Handler progressHandler = new Handler() 
	{
    	public void handleMessage(Message msg) 
    	{
    		if (msg.what == 2)
    			SetListContent();
    	}       
	};

	AdapterView.OnItemClickListener deptItemClicked= new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			// Every value is read with toString, so each row map needs a non-null entry for all
			// fifteen keys; SetListContent puts each of them into every row it adds.
			Intent data = new Intent();
	        // 將資料放入 Bundle
			data.putExtra("RegisterDate", items.get(arg2).get("RegisterDate").toString());
			data.putExtra("RegisterDate2", items.get(arg2).get("RegisterDate2").toString());
	        data.putExtra("Noon", items.get(arg2).get("Noon").toString());
	        data.putExtra("DepartmentNo", items.get(arg2).get("DepartmentNo").toString());
	        data.putExtra("DepartmentName", items.get(arg2).get("DepartmentName").toString());
	        data.putExtra("SectionNo", items.get(arg2).get("SectionNo").toString());
	        data.putExtra("SectionName", items.get(arg2).get("SectionName").toString());
	        data.putExtra("Week", items.get(arg2).get("Week").toString());
	        data.putExtra("ClinicalStatus", items.get(arg2).get("ClinicalStatus").toString());
	        data.putExtra("DoctorNo", items.get(arg2).get("DoctorNo").toString());
	        data.putExtra("DoctorName", items.get(arg2).get("DoctorName").toString());
	        data.putExtra("AgentDoctorNo", items.get(arg2).get("AgentDoctorNo").toString());
	        data.putExtra("AgentDoctorName", items.get(arg2).get("AgentDoctorName").toString());
	        data.putExtra("Memo", items.get(arg2).get("Memo").toString());
	        data.putExtra("RegisterAvailableFlag", items.get(arg2).get("RegisterAvailableFlag").toString());
			
	        // 設定此 Activity 的回傳資料
	        setResult(RESULT_OK, data);
	        // Finishing here hands data to the caller's onActivityResult.
	        finish();
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deptlist_view);

		Bundle bundleBeingUsedToStartActivity = this.getIntent().getExtras();
		if(bundleBeingUsedToStartActivity != null) 
		{
			m_DeptMode = bundleBeingUsedToStartActivity.getCharSequence("DEPTMODE");
			m_DeptName = bundleBeingUsedToStartActivity.getCharSequence("DEPTNAME");
			m_DeptID = bundleBeingUsedToStartActivity.getCharSequence("DEPTID");
			m_RegisterDate = bundleBeingUsedToStartActivity.getCharSequence("RegisterDate");
			m_RegisterDate2 = bundleBeingUsedToStartActivity.getCharSequence("RegisterDate2");
			m_DayType = bundleBeingUsedToStartActivity.getCharSequence("DAYTYPE");
			m_DocID = bundleBeingUsedToStartActivity.getCharSequence("DOCID");
			m_DocName = bundleBeingUsedToStartActivity.getCharSequence("DOCNAME");
			m_SectionNo = bundleBeingUsedToStartActivity.getCharSequence("SectionNo");
			m_SectionName = bundleBeingUsedToStartActivity.getCharSequence("SectionName");
			m_Week = bundleBeingUsedToStartActivity.getCharSequence("Week");
			m_ClinicalStatus = bundleBeingUsedToStartActivity.getCharSequence("ClinicalStatus");
			m_AgentDoctorNo = bundleBeingUsedToStartActivity.getCharSequence("AgentDoctorNo");
			m_AgentDoctorName = bundleBeingUsedToStartActivity.getCharSequence("AgentDoctorName");
			m_Memo = bundleBeingUsedToStartActivity.getCharSequence("Memo");
			m_RegisterAvailableFlag = bundleBeingUsedToStartActivity.getCharSequence("RegisterAvailableFlag");
        }
		
	    Resources res=getResources();
	    
		deptListViewTitle = (TextView) this.findViewById(R.id.DeptListViewTitle);

		System.out.println("m_DeptMode"+m_DeptMode+"/m_DayType"+m_DayType);
		// Mode "2" titles the screen with the display date and the half-day text from
		// SkhUtilities.GetDayTypeStr; other modes show the doctor name followed by a fixed suffix.
		if (m_DeptMode.equals("2")) {
			deptListViewTitle.setText(m_RegisterDate2+SkhUtilities.GetDayTypeStr(m_DayType.toString()));
		}
		else {
			deptListViewTitle.setText(m_DocName+"醫師");
		}
		
		deptListView = (ListView) this.findViewById(R.id.DeptListView);
		deptListView.setOnItemClickListener(deptItemClicked);
		deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
		deptListView.setDividerHeight(1);
	    deptListView.setCacheColorHint(0);
	    
		myDialog = ProgressDialog.show(DocSchActivity.this, null, "資料載入中", true);
		new Thread()
	    {		
	        public void run()
	        {
	        	try
	    		{
		        	SkhWebReference showWebReference = new SkhWebReference();
		        	
					Message m1 = new Message();
					m1.what = 1;
					progressHandler.sendMessage(m1);
					
					// The department query fills date, half-day and department and leaves the
					// doctor argument empty, and the doctor query does the reverse; the mode test
					// here must match the file name chosen in SetListContent.
					if (m_DeptMode.equals("2")) {
			        	showWebReference.GetREGMLIMT("DEPT", m_RegisterDate.toString(), m_DayType.toString(), m_DeptID.toString(), "");
					}
					else {
						showWebReference.GetREGMLIMT("DOCT", "", "", "", m_DocID.toString());
					}
		        	
					// Sent only if the query returned normally; on an exception the list is never
					// built and finally just closes the dialog.
					Message m2 = new Message();
					m2.what = 2;
					progressHandler.sendMessage(m2);
	    		}
	    		catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		finally
	    		{
	    			myDialog.dismiss();
	    		}	                
	        }
	    }.start();
	    
    }
	
	protected void SetListContent() 
	{
		// Cleared so that a reload replaces rows rather than appending to them.
		items.clear();
		
    	String filename = "";
    	if (m_DeptMode.equals("2")) {
    		filename = SkhWebReference.getFILE_PATH() + "/GetREGMLIMT_DEPT.xml";
    	}
    	else {
    		filename = SkhWebReference.getFILE_PATH() + "/GetREGMLIMT_DOCT.xml";
    	}
    	
    	FileInputStream fis0, fis;
    	boolean hasOutput=false;
    	
		try 
		{
			// The same file is parsed twice: first with DeleteRegisterFromXML only to learn
			// whether it yields any record, then on a fresh stream, since this one is consumed and
			// closed, with GetREGMLIMTFromXML for the rows.
			fis0 = new FileInputStream(filename);
			DeleteRegisterFromXML xml2Host0 = new DeleteRegisterFromXML();
			Xml.parse(fis0, Xml.Encoding.UTF_8, xml2Host0);
			List<ScheduleData> hosts0=xml2Host0.getList();

			Log.d("ScheduleData","hosts0 size: "+hosts0.size());
			// An empty error-record list is treated as "no data". There is then no record to take
			// an error text from, so the dialog below says so itself.
			if (hosts0.size() > 0) {
				hasOutput=true;
			}
			fis0.close();
			
			if (!hasOutput) {
				 // Confirming this dialog finishes with RESULT_CANCELED and no extras, and the
				 // list stays empty.
				 new AlertDialog.Builder(DocSchActivity.this) 
					.setMessage("查無門診資料") 
					.setPositiveButton("確定", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							setResult(RESULT_CANCELED);
							DocSchActivity.this.finish();
						} 
				}) .show(); 
			}
			else {

				fis = new FileInputStream(filename);
				GetREGMLIMTFromXML xml2Host = new GetREGMLIMTFromXML();
				Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
				List<ScheduleData> hosts = xml2Host.getList();
				Log.d("ScheduleData","size: "+hosts.size());
				
				for (int i=0; i<hosts.size(); i++) 
				{
			        Map<String, Object> item2 = new HashMap <String, Object>();
			        // In mode "2", rows whose doctor number equals m_DocID are skipped; docName
			        // joins the department name and the doctor name.
			        if (m_DeptMode.equals("2")) {
						// 回傳醫師與門診資料
			        	if (hosts.get(i).getDoctorNo().equals(m_DocID)) {
			        		continue;
			        	}
						
	        			item2.put("docName", hosts.get(i).getDepartmentName()+hosts.get(i).getDoctorName());
				        item2.put("schName","診別:"+hosts.get(i).getSectionName()+"/"+"已掛號人數:"+hosts.get(i).getClinicalStatus());
			        }
			        else {
			        	// Outside mode "2" the heading is the display date plus the weekday and
			        	// half-day text from SkhUtilities, so one doctor's rows are told apart by
			        	// time.
			        	item2.put("docName", hosts.get(i).getRegisterDate2()+SkhUtilities.GetWeekStr(hosts.get(i).getWeek())+SkhUtilities.GetDayTypeStr(hosts.get(i).getNoon()));
				        item2.put("schName", "診別:"+hosts.get(i).getSectionName()+"/"+"已掛號人數:"+hosts.get(i).getClinicalStatus());
			        }

			        // These are the keys the click listener reads back; docName and schName only
			        // feed the adapter.
			        item2.put("RegisterDate", hosts.get(i).getRegisterDate());
			        item2.put("RegisterDate2", hosts.get(i).getRegisterDate2());
			        item2.put("Noon", hosts.get(i).getNoon());
			        item2.put("DepartmentNo", hosts.get(i).getDepartmentNo());
			        item2.put("DepartmentName", hosts.get(i).getDepartmentName());
			        item2.put("SectionNo", hosts.get(i).getSectionNo());
			        item2.put("SectionName", hosts.get(i).getSectionName());
			        item2.put("Week", hosts.get(i).getWeek());
			        item2.put("ClinicalStatus", hosts.get(i).getClinicalStatus());
			        item2.put("DoctorNo", hosts.get(i).getDoctorNo());
			        item2.put("DoctorName", hosts.get(i).getDoctorName());
			        item2.put("AgentDoctorNo", hosts.get(i).getAgentDoctorNo());
			        item2.put("AgentDoctorName", hosts.get(i).getAgentDoctorName());
			        item2.put("Memo", hosts.get(i).getMemo());
			        item2.put("RegisterAvailableFlag", hosts.get(i).getRegisterAvailableFlag());

					// 只列出旗標最後一碼為 Y 的時段
					String availableFlag=hosts.get(i).getRegisterAvailableFlag();
					// Example: a flag "NNY" ends in Y, so the row is kept and its flag stored as
					// "Y"; "YN" and "" are dropped, and the length check keeps charAt off an empty
					// string.
					if (availableFlag.length()>0 && availableFlag.charAt(availableFlag.length()-1)=='Y') {
						item2.put("RegisterAvailableFlag", "Y");
						items.add(item2);
					}
				}
			    // Binds two text views per row; only rows that passed the Y check reach items, so
			    // positions in onItemClick line up with what is shown.
			    SimpleAdapter adapter = new SimpleAdapter
			   (this, items,
			    R.layout.list_item_two_line_text,
			    new String[] {"docName", "schName"},
			    new int[] {R.id.itemTitle, R.id.itemDescription});
			    deptListView.setAdapter(adapter);
				fis.close();
			}
		} 
		catch (FileNotFoundException e) 
		{
			// Read or parse failures are only logged, leaving items cleared with neither the
			// dialog nor a new adapter shown.
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back returns RESULT_OK with the values the activity was started with, so the caller
        // keeps its previous selection; each of these fields is read with toString and must be
        // non-null here.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            
            Intent data = new Intent();
	        // 將資料放入 Bundle
			data.putExtra("RegisterDate", m_RegisterDate.toString());
			data.putExtra("RegisterDate2", m_RegisterDate2.toString());
            data.putExtra("Noon", m_DayType.toString());
            data.putExtra("DepartmentNo", m_DeptID.toString());
            data.putExtra("DepartmentName", m_DeptName.toString());
            data.putExtra("SectionNo", m_SectionNo.toString());
            data.putExtra("SectionName", m_SectionName.toString());
            data.putExtra("Week", m_Week.toString());
            data.putExtra("ClinicalStatus", m_ClinicalStatus.toString());
            data.putExtra("DoctorNo", m_DocID.toString());
            data.putExtra("DoctorName", m_DocName.toString());
            data.putExtra("AgentDoctorNo", m_AgentDoctorNo.toString());
            data.putExtra("AgentDoctorName", m_AgentDoctorName.toString());
            data.putExtra("Memo", m_Memo.toString());
            data.putExtra("RegisterAvailableFlag", m_RegisterAvailableFlag.toString());
			
	        // 設定此 Activity 的回傳資料
	        setResult(RESULT_OK, data);
	        finish();
        }
        
        // Every key, Back included, still goes on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
