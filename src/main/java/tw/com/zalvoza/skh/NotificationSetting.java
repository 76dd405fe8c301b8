/*
 * Lets the user turn push notifications on or off and reports the choice to the server. onCreate
 * loads the saved flag and GCM registration id from "skh_shared_prefs", registering with GCM when
 * no id is stored, and reads the chart number from the launching intent. The OK button saves the
 * radio choice and starts a worker thread that sends chart number, device type, token and a Y/N
 * flag through the "NotificationCenter" SOAP call. The worker then posts message 2 to the
 * UI-thread handler, which parses NotificationCenter.xml and shows the result in a dialog that
 * closes the activity.
 */
package tw.com.zalvoza.skh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileInputStream;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NotificationCenterData;
import tw.com.zalvoza.skh.xml.NotificationCenterFromXML;

public class NotificationSetting extends FragmentActivity {

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	String gcmRegId;
	boolean gcmActivate;
	
	String ChartNo;
	
	ProgressDialog myDialog;
	
	protected void onCreate(android.os.Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notification_setting);
		
		/*
		 * regId: 設備發給該App的GUID -> 需要送給主機
		 */
		pref = getSharedPreferences("skh_shared_prefs", MODE_PRIVATE);
		gcmActivate = pref.getBoolean("bool_gcm_activate", false);
		gcmRegId = pref.getString("regId", "");
		editor = pref.edit();
		if (gcmRegId.equals("")) {
			/*
			 * GCMRegistrar的機制:
			 * 檢查設備的支持與否
			 * 檢查該App在該設備上的註冊狀況, 回傳其 GUID
			 * 將App在該設備上在GMS中註冊, 獲得其 GUID
			 */
			GCMRegistrar.checkDevice(this);
			
			// Obtain a previously stored registration ID. 
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				
				// Registration completes asynchronously and this activity stores nothing in that
				// case, so gcmRegId stays empty for this instance's server call.
				GCMRegistrar.register(this, new String[]{GCMIntentService.SENDER_ID});
				
			} else {
				// An id GCMRegistrar already knows is cached in preferences, so later launches
				// skip the GCM check.
				gcmRegId = regId;
				editor.putString("regId", gcmRegId);
				editor.commit();
			}
			
		}
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// ChartNo stays null when the intent has no extras and is sent as P_NO as it is.
			ChartNo = extras.getString("ChartNo");
		}
		initView();
	}
	
	
	private void initView(){
		
		RadioGroup radioGroupUseGCM = (RadioGroup)findViewById(R.id.radioGroupUseGCM);
		if(gcmActivate){
			radioGroupUseGCM.check(R.id.btnActivate);
		}else{
			radioGroupUseGCM.check(R.id.btnDeactivate);
		}
		
		// 確定鍵處理
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				RadioGroup radioGroupUseGCM = (RadioGroup)findViewById(R.id.radioGroupUseGCM);
				if(radioGroupUseGCM.getCheckedRadioButtonId() == R.id.btnActivate){
					gcmActivate = true;
				}else{
					gcmActivate = false;
				}
				// The flag is committed before the server call, so it stays saved even if the
				// request fails.
				editor.putBoolean("bool_gcm_activate", gcmActivate);
				editor.commit();
				
				setNotificationInNewThread();
			}
		});
	}
	
	private void setNotificationInNewThread(){
		
		// The indeterminate dialog is dismissed in the worker's finally block, whether or not the
		// call succeeds.
		myDialog = ProgressDialog.show(this, null, "設定推播狀態", true);
		
		Thread t = new Thread() {

            @Override
            public void run() {
                try {
    				SkhWebReference showWebReference = new SkhWebReference();

    				/*
					 * PMSG: Y 啟用推播, N 停用推播
					 */
    				String PMSG;
    				if(gcmActivate){
    					PMSG = "Y";
    				}else{
    					PMSG = "N";
    				}
    				
    				Message m1 = new Message();
					m1.what = 1;
					// myHandler's switch has no case for 1, so this message has no visible effect.
					myHandler.sendMessage(m1);
					
    				Log.d("SkhWebReference.NOTIFICATION_CENTER", "P_NO: "+ChartNo+", DEVICETOKEN: "+gcmRegId+", PMSG: "+PMSG);
    				// This blocks the worker thread; setNotificationResult expects the response in
    				// NotificationCenter.xml under the same file path.
    				showWebReference.saveSOAPResponseToXML("NotificationCenter", 
    						new String[]{"P_NO", 
	    							"DEVICEID", 
	    							"DEVICETOKEN",
	    							"PMSG"},
	    					new String[]{ChartNo,
	    							"Android",
	    							gcmRegId,
	    							PMSG});
					
					Message m2 = new Message();
					m2.what = 2;
					// Message 2 is sent only when the call does not throw, so a failure dismisses
					// the progress dialog without any result dialog.
					myHandler.sendMessage(m2);
					
                } catch (Exception e) {
                	e.printStackTrace();
                } finally{
                	myDialog.dismiss();
                }
            }
        };
        
        t.start();

	}
	
	protected void setNotificationResult(){
		
		// The path is the shared file path plus "/NotificationCenter.xml", read after the worker
		// has finished.
		String filename = SkhWebReference.getFILE_PATH() + "/NotificationCenter.xml";
		
		try {
            FileInputStream fis = new FileInputStream(filename);
            NotificationCenterFromXML xml2Host = new NotificationCenterFromXML();
            
            Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);
            NotificationCenterData data = xml2Host.getData();
            
            String dialogTitle = getResources().getString(R.string.settingSuccess);
            String message = data.getNotificationMsg();
            // A null notification message is treated as failure, and the parsed error text is
            // shown under the error title.
            if(message == null){
            	dialogTitle = getResources().getString(R.string.error);
            	message = data.getError();
            }
            
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(dialogTitle)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Pressing OK closes the settings screen, on success or error alike.
                	finish();
                }
            });
            
            builder.show();
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread, where the
	 * result dialog can be shown.
	 */
	private Handler myHandler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			switch (msg.what) {
			
			case 2:
				setNotificationResult();
				break;

			}
		}
	};
	
}
