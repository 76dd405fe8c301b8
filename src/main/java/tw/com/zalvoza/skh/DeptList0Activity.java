/*
 * Shows a fixed list of four department groups and forwards the choice to DeptListActivity.
 * onCreate reads the mode and title from the starting intent, fills items with hard-coded rows and
 * binds only each row's "text1" value to the list. A tap looks the row up in items by its position
 * and starts DeptListActivity with the same mode and title, plus that row's "deptid".
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptList0Activity extends Activity {
	
	int selectedHostIndex;
	
	ListView deptListView;
    TextView deptListViewTitle;
    private CharSequence m_DeptMode, m_DeptTitle;
    /**
     * Backing rows for the adapter; the click listener indexes this same list by position, so the
     * order rows are added in is the order shown on screen.
     */
    final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	AdapterView.OnItemClickListener deptItemClicked= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
        	
        	Intent intent = new Intent(DeptList0Activity.this, DeptListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("DEPTMODE", m_DeptMode);
			bundle.putCharSequence("DEPTTITLE", m_DeptTitle);
			bundle.putCharSequence("DEPTID", (CharSequence)items.get(arg2).get("deptid"));
			intent.putExtras(bundle);
			// The layout resource id doubles as the request code.
			startActivityForResult(intent, R.layout.deptlist_view);
			
        }
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deptlist_view);

		Bundle bundleBeingUsedToStartActivity = this.getIntent().getExtras();
		// Without extras both fields stay null, so the title shows empty and null mode and title
		// values are passed on to the next screen.
		if(bundleBeingUsedToStartActivity != null) {
			m_DeptMode = bundleBeingUsedToStartActivity.getCharSequence("DEPTMODE");
			m_DeptTitle = bundleBeingUsedToStartActivity.getCharSequence("DEPTTITLE");
		}
		
		Resources res=getResources();
		
		deptListViewTitle = (TextView) this.findViewById(R.id.DeptListViewTitle);
		deptListViewTitle.setText(m_DeptTitle);
		
		deptListView = (ListView) this.findViewById(R.id.DeptListView);
		deptListView.setOnItemClickListener(deptItemClicked);
		deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
		deptListView.setDividerHeight(1);
	    deptListView.setCacheColorHint(0);
	    
	    // The first row carries deptid "99" and the others "00", "10" and "40"; that code is what
	    // DeptListActivity receives as DEPTID.
	    Map<String, Object> item = new HashMap <String, Object>();
        item.put("deptid", "99");
        item.put("text1", "所有科別");
        item.put("hostDeptName", "所有科別");
        items.add(item);
        
        Map<String, Object> item0 = new HashMap <String, Object>();
        item0.put("deptid", "00");
        item0.put("text1", "內科");
        item0.put("hostDeptName", "內科");
        items.add(item0);
        
        Map<String, Object> item1 = new HashMap <String, Object>();
        item1.put("deptid", "10");
        item1.put("text1", "外科");
        item1.put("hostDeptName", "外科");
	    items.add(item1);
	    
	    Map<String, Object> item4 = new HashMap <String, Object>();
        item4.put("deptid", "40");
        item4.put("text1", "其他專科");
        item4.put("hostDeptName", "其他專科");
	    items.add(item4);
	    
	    SimpleAdapter adapter = new SimpleAdapter(this, items,
                R.layout.list_item_onetext,
                new String[] {"text1"},
                new int[] {R.id.itemTitle1});
	    deptListView.setAdapter(adapter);

    }
}
