/*
 * Lists the departments within one group and routes a tapped department to the next screen
 * according to the mode. onCreate reads mode, title and group id from the intent, shows a progress
 * dialog and starts a worker thread that calls SkhWebReference.GetDeptList for that id. When the
 * call returns, the thread posts a message with arg1 2, and the handler, running on the main
 * thread, calls SetListContent. SetListContent parses GetDepartment.xml under the shared file path
 * into items and rebinds the adapter. A tap in mode "0" opens CalendarView, and in mode "1"
 * CurrProgressActivity, each with the row's department id and name.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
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

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.DeptData;
import tw.com.zalvoza.skh.xml.GetDepartmentFromXML;

public class DeptListActivity extends Activity {
	
	int selectedHostIndex;
	ProgressDialog myDialog;
		
	ListView deptListView;
    TextView deptListViewTitle;
    private CharSequence m_DeptMode, m_DeptTitle, m_DeptID;
    final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    
    /**
     * Built as a field, so it is bound to the main thread's looper and handleMessage may touch
     * views; only arg1 2 triggers a reload, and the arg1 1 message sent before the fetch is
     * ignored.
     */
    Handler progressHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if (msg.arg1 == 2) {
    			SetListContent();
    		}
    	}       
	};
	
	AdapterView.OnItemClickListener deptItemClicked= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
        	// m_DeptMode must have come from the intent for toString to work here; modes other
        	// than "0" and "1" leave the tap with no effect.
        	String dMode = m_DeptMode.toString();
        	if (dMode.equals("0")) {
        		Intent intent = new Intent(DeptListActivity.this, CalendarView.class);
        		Bundle bundle = new Bundle();
                bundle.putCharSequence("DEPTID", (CharSequence)items.get(arg2).get("deptid"));
                bundle.putCharSequence("DEPTNAME", (CharSequence)items.get(arg2).get("text1"));
 	        	intent.putExtras(bundle);
 	        	startActivityForResult(intent, R.layout.calendar_view);
        	}
        	else if (dMode.equals("1")) {
        		Intent intent = new Intent(DeptListActivity.this, CurrProgressActivity.class);
    			Bundle bundle = new Bundle();
            	bundle.putCharSequence("DEPTID", (CharSequence)items.get(arg2).get("deptid"));
            	bundle.putCharSequence("DEPTNAME", (CharSequence)items.get(arg2).get("text1"));
    			intent.putExtras(bundle);
    			startActivityForResult(intent, R.layout.currprogress_view);
        	}	
        }
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deptlist_view);

		Bundle bundleBeingUsedToStartActivity = this.getIntent().getExtras();
		if(bundleBeingUsedToStartActivity != null) {
			m_DeptMode = bundleBeingUsedToStartActivity.getCharSequence("DEPTMODE");
			m_DeptTitle = bundleBeingUsedToStartActivity.getCharSequence("DEPTTITLE");
			m_DeptID = bundleBeingUsedToStartActivity.getCharSequence("DEPTID");
		}
		
	    Resources res=getResources();
	    
		deptListViewTitle = (TextView) this.findViewById(R.id.DeptListViewTitle);
		deptListViewTitle.setText(m_DeptTitle);
		
		deptListView = (ListView) this.findViewById(R.id.DeptListView);
		deptListView.setOnItemClickListener(deptItemClicked);
		// getDrawable(int, Theme) exists from API 21 on; older devices use the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			deptListView.setDivider(res.getDrawable(R.color.GrayGreen2,null));
		} else {
			deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
		}

		deptListView.setDividerHeight(1);
	    deptListView.setCacheColorHint(0);
		
		myDialog = ProgressDialog.show(DeptListActivity.this, null, "資料載入中", true);
		new Thread()
	    {		
	        public void run()
	        {
	        	try
	    		{
		        	SkhWebReference showWebReference = new SkhWebReference();
		        	
					Message m1 = new Message();
					m1.what = 1;
					m1.arg1 = 1;
					progressHandler.sendMessage(m1);
					
		        	// m2 is sent only after this call returns without throwing, so a failure skips
		        	// SetListContent and leaves the list empty while finally still closes the
		        	// dialog.
		        	showWebReference.GetDeptList(DeptListActivity.this,m_DeptID.toString());
		        	
					Message m2 = new Message();
					m2.what = 2;
					m2.arg1 = 2;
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
	
	protected void SetListContent() {
		// Clearing first keeps a repeated load from appending duplicates to the rows already
		// there.
		items.clear();
		
    	String filename = SkhWebReference.getFILE_PATH() + "/GetDepartment.xml";
    	FileInputStream fis;
    	
		try {
			fis = new FileInputStream(filename);
			GetDepartmentFromXML xml2Host=new GetDepartmentFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
			List<DeptData> hosts=xml2Host.getList();
			
			// Each DeptData becomes one row whose "deptid" is the department number and "text1"
			// the name; an empty parse gives an empty list.
			for (int i=0; i<hosts.size(); i++) {
		        Map<String, Object> item2 = new HashMap <String, Object>();
		        item2.put("deptid", hosts.get(i).getDepartmentNo());
		        item2.put("text1", hosts.get(i).getDepartmentName());
		        item2.put("hostDeptName", hosts.get(i).getDepartmentName());
		        items.add(item2);
			}
		    SimpleAdapter adapter = new SimpleAdapter(this, items,
		            R.layout.list_item_onetext,
		            new String[] {"text1"},
		            new int[] {R.id.itemTitle1});
		    deptListView.setAdapter(adapter);
			
		} catch (FileNotFoundException e) {
			// A missing file, read error or malformed XML is only logged; items stays cleared and
			// no new adapter is set.
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (SAXException e) {
			e.printStackTrace();
			
		}
	}
}
