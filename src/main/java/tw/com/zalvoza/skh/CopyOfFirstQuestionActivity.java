/*
 * Removes the window title and shows the first_outpatient layout; this class sets no listeners and
 * loads no data.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ExpandableListView;

public class CopyOfFirstQuestionActivity extends Activity {

	ExpandableListView expandableListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.first_outpatient);
		}
	
}
