/*
 * Builds the first-visit questionnaire screen. It reads eight question strings from resources and
 * makes one group map for each, with the question under "group" and "V" under "status". It then
 * adds an inflated footer layout below the expandable list. The group maps live only in onCreate's
 * local list.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Copy_2_of_FirstQuestionActivity extends Activity {
	Intent intent;
	Resources res;
	Bundle bundle;
	ExpandableListView expandableListView;
	Button submitBtn;
	String registerNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_outpatient);

		res = getResources(); 
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		// The list gets focus only if no view inside its rows takes it, so input views in rows can
		// be focused.
		expandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List <Map<String, String>> child = new ArrayList<Map<String, String>>();
		
		// 父項目
		String[] title = {res.getString(R.string.fistQ1),
				res.getString(R.string.fistQ2), res.getString(R.string.fistQ3),
				res.getString(R.string.fistQ4), res.getString(R.string.fistQ5),
				res.getString(R.string.fistQ6),	res.getString(R.string.fistQ7),
				res.getString(R.string.fistQ8) };
		
		// One map per title, in resource order, so groups.get(i) matches title[i].
		for (int i = 0; i < title.length; i++) {
			Map<String, String> titleGroupMap = new HashMap<String, String>();			
			titleGroupMap.put("group", title[i]);			
			titleGroupMap.put("status", "V");
			groups.add(titleGroupMap);
		}
		
		// Inflated with a null parent, so the footer's root layout parameters from the XML are not
		// applied here.
		View footerView = View.inflate(this, R.layout.item_first_outpatient_footer, null);
		expandableListView.addFooterView(footerView);
	}
}
