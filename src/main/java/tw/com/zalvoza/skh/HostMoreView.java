/*
 * Offers three buttons on a sub-menu. The timetable button and the current-progress button both
 * open DeptList0Activity, passing DEPTMODE "0" or "1" and a matching title, so one list screen
 * serves both uses.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class HostMoreView extends Activity implements Button.OnClickListener {
	Button btnStart;
	Button btnFavote;
	Button btnCurrProgress;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.host_more_view);

		btnStart = (Button)findViewById(R.id.imageButtonPTable);
		btnFavote = (Button)findViewById(R.id.imageButtonFavote);
		btnCurrProgress = (Button)findViewById(R.id.imageButtonCurr);
		
		btnStart.setOnClickListener(this);
		btnFavote.setOnClickListener(this);
		btnCurrProgress.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	    // Compares by reference against the button fields bound in onCreate.
	    if (v == btnStart) {
              //Get PTable list
			Intent i = new Intent(HostMoreView.this,
					DeptList0Activity.class);					
			Bundle bundle = new Bundle();
			// The mode "0" selects the timetable/booking use of the list screen, and "1" below
			// selects current progress.
			bundle.putCharSequence("DEPTMODE","0");
			bundle.putCharSequence("DEPTTITLE","門診表/預約掛號");
			i.putExtras(bundle);           	
			startActivityForResult(i, R.layout.deptlist_view);
	    } else if (v == btnFavote) {
		    
	    } else if (v == btnCurrProgress) {
	    	Intent i = new Intent(HostMoreView.this,
					DeptList0Activity.class);					
			Bundle bundle = new Bundle();
			bundle.putCharSequence("DEPTMODE","1");
			bundle.putCharSequence("DEPTTITLE","目前看診進度");
			i.putExtras(bundle);           	
			startActivityForResult(i, R.layout.deptlist_view);
	    }		
	}
}
