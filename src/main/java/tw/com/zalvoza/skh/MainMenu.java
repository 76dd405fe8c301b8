/*
 * Serves as the main menu. onCreate first checks connectivity. When offline, it shows a dialog
 * whose button closes the activity, and it does not bind the buttons. When online, it binds five
 * buttons to onClick, which starts the screen for the pressed button. Booking and schedule
 * progress share DeptList0Activity and differ only in the DEPTMODE and DEPTTITLE extras.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class MainMenu extends Activity implements Button.OnClickListener {
	Button reserve;
	Button favorite;
	Button scheduleSearch;
	Button recordSearch;
	Button qrCodeBtn;
	int m_myActive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_myActive = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainmenu_view);
		// Android creates the private files directory if it does not exist yet; the returned path
		// is discarded.
		getFilesDir();
		// Offline, the button fields stay null and no click listener is set, so onClick cannot
		// run.
		if ( !isOnline()) {
            		new AlertDialog.Builder(this)
               			.setTitle("沒有網路連線")
               			.setMessage("必須在有網路連線的地方,才可以使用網路掛號!")
               			.setPositiveButton(
                   			"確定",
                   			new DialogInterface.OnClickListener() {
                        			public void onClick(DialogInterface dialog, int whichButton) {
                                     		MainMenu.this.finish();
                        			}
                      		 })
             		   .show();
        } else {
			scheduleSearch = (Button)findViewById(R.id.schedule_search); 
			reserve = (Button)findViewById(R.id.reserve);
			recordSearch = (Button)findViewById(R.id.record_search);
			favorite = (Button)findViewById(R.id.favorite);	
			qrCodeBtn = (Button)findViewById(R.id.qrCodeBtn);
			scheduleSearch.setOnClickListener(this);
			reserve.setOnClickListener(this);
			recordSearch.setOnClickListener(this);
			favorite.setOnClickListener(this);
			qrCodeBtn.setOnClickListener(this);
	   }
	}
	/**
     * @return boolean 是否連接網路
     */
    public boolean isOnline(){
        boolean netSt = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // getActiveNetworkInfo returns null when no network is active, so it is checked before
        // use; a network that is still connecting counts as online.
        if(cm.getActiveNetworkInfo() != null){
            netSt = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return netSt;
    }
	/**
	* @see android.view.View.OnClickListener#onClick(android.view.View)
	*/
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in onCreate.
		if (v == reserve) {
			Intent i = new Intent(MainMenu.this, DeptList0Activity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("DEPTMODE", "0");
			bundle.putCharSequence("DEPTTITLE", "門診表/預約掛號");
			i.putExtras(bundle);
			// The layout resource id of the target screen serves as the request code, here and in
			// the branches below.
			startActivityForResult(i, R.layout.deptlist_view);
		} else if (v == favorite) {
			Intent i = new Intent(MainMenu.this, FavoriteActivity.class);
			m_myActive = 1;
			startActivityForResult(i,R.layout.favorite_view);
		
		} else if (v == recordSearch) {
			Intent i = new Intent(MainMenu.this,RegisterRecord.class);
			m_myActive = 1;
			startActivityForResult(i,R.layout.register_record_view);

		} else if (v == scheduleSearch) {
			Intent i = new Intent(MainMenu.this,DeptList0Activity.class);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("DEPTMODE", "1");
			bundle.putCharSequence("DEPTTITLE", "目前看診進度");
			i.putExtras(bundle);
			startActivityForResult(i,R.layout.deptlist_view);
		} else if (v == qrCodeBtn ) {
			Intent i = new Intent(MainMenu.this, QRCodeCheckInActivity.class);
			// Opens the QR-code check-in screen without extras.
			startActivityForResult(i, R.layout.activity_zxscan);
		}
		
				
	}
	
	
	
}
