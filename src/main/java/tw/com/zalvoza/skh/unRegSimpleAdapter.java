/*
 * Builds each row of a registration list with a cancel button and runs the cancel flow for that
 * row. Tapping the button asks for confirmation, and OK shows a progress dialog while
 * DeleteRegister runs on a background thread. Message 4 then reads the saved DeleteRegister.xml
 * reply on the UI thread, shows its text and starts a second thread that refetches the
 * registrations. Message 5 asks the hosting screen, which must be a RegisterRecord, to reload its
 * list, and a cancel the reply marks as done also removes its calendar event. The three login
 * fields must hold the user's values before a cancel runs.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.ScheduleData;
import tw.com.zalvoza.skh.xml.DeleteRegisterFromXML;

public class unRegSimpleAdapter extends SimpleAdapter {
	private final Context context;
	private List<Map<String,Object>> data;
	private int resource;
	private String[] from;
	private int[] to;
	/**
	 * Login values sent with DeleteRegister and GetRegister and passed to SetListContent; the
	 * constructor does not set them.
	 */
	String strLoginUserId,strChartNo,strLoginBirth;
	
	public unRegSimpleAdapter(Context context,List<? extends Map<String,?>> data,
			int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				
				this.context = context;
				
				this.data = (List<Map<String,Object>>) data;
				this.resource = resource;
				this.from = from;
				this.to = to;
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, and needs the context
		// to be an Activity to get its inflater.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View rowView = inflater.inflate(resource, null, true);

		//取得ListView目前item
		Map<String,Object> medMap = data.get(position);
		TextView[] showTv = new TextView[from.length];
		// Puts the value of key from[i] into the view with id to[i], so from and to must have the
		// same length. Concatenating with the empty string turns any value into text, null
		// included.
		for( int i = 0; i<from.length; i++ ){
			showTv[i] = (TextView) rowView.findViewById(to[i]);			
			showTv[i].setText(""+medMap.get(from[i]));

		}

		String doctorNo = (String) medMap.get("sDoctorNo");
		final String userId = (String) medMap.get("myUserID");
		final String chartNo = (String) medMap.get("myChartNo");
		final String birth = (String) medMap.get("myBirth");
		
		// These six values identify the appointment to cancel and are captured for the button's
		// click.
		final String input_Date=(String) medMap.get("input_Date");
		final String input_Noon=(String) medMap.get("input_Noon");
		final String input_DepartmentNo=(String) medMap.get("input_DepartmentNo");
		final String input_Section=(String) medMap.get("input_Section");
		final String input_DoctorNo=(String) medMap.get("input_DoctorNo");
		final String input_RegisteredNumber=(String) medMap.get("input_RegisteredNumber");
		
		Button btn = (Button) rowView.findViewById(R.id.btnUnReg);

		View.OnClickListener mOkOnClickListener = new View.OnClickListener() {  

            public void onClick(View v) {  
            	buildDialog(context,input_Date,input_Noon,input_DepartmentNo,input_Section,input_DoctorNo,input_RegisteredNumber);
            }
        };

        btn.setOnClickListener(mOkOnClickListener);
        
		return rowView;
	}
	
	/**
	 * Cancel only closes the dialog, while OK runs the cancel flow below.
	 */
	private void buildDialog(Context context, final String gDate, final String dayType,final String deptID,final String schID,
			final String docID, final String regNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("確認取消掛號？")
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    })
		.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
		    ProgressDialog myDialog;
		    // Built with the dialog on the UI thread, so messages sent from the worker threads run
		    // there: 4 reads the cancel reply and 5 reloads the list.
		    private Handler myHandler = new Handler(){
		        @Override
		        public void handleMessage(Message msg) {
		         super.handleMessage(msg);
		         switch(msg.what) {
	             	case 4:
	             		deleteRegister();
	             		break;
	             	case 5:
	             		resetList();
	             		break;
		         }
		    }
		};
		 
		public void onClick(DialogInterface dialog, int whichButton) {
			try{
				myDialog = ProgressDialog.show(context, null, "取消掛號中",true);
            	Thread aThread1 = new Thread(){ 
    				@Override   
    				public void run(){ 
    					try{        				
    						SkhWebReference showWebReference=new SkhWebReference();
    						Message m1 = new Message();
    						m1.what=3;
    						showWebReference.DeleteRegister(gDate, dayType, deptID, schID, docID, 
    									strLoginUserId, strChartNo, strLoginBirth, regNum);
    						Message m2 = new Message();
    						m2.what=4;
    						// DeleteRegister returns normally when the call fails too; it then
    						// leaves no reply file, and deleteRegister says so.
    						myHandler.sendMessage(m2);
    					}catch(Exception e){
    						e.printStackTrace();
    					}finally{
    						// The progress dialog closes whether DeleteRegister returned or threw.
    						myDialog.dismiss();
    					}
    				}
    			}; 
    			aThread1.start();
			}catch(Exception ex){
				new AlertDialog.Builder(context)
				.setMessage(ex.getMessage())
				.setPositiveButton("確定", null)
				.show(); 			
			}
		}      		
		// A non-empty memo in the first reply entry is shown and sets unSucc; an empty memo shows
		// the error text instead, and an empty reply shows nothing. The refetch starts whenever
		// the reply file could be read.
		protected void deleteRegister() {
			try{
				boolean unSucc = false;
				String filename = SkhWebReference.getFILE_PATH()+"/DeleteRegister.xml";
			
				FileInputStream fis = new FileInputStream( filename );			
			
				DeleteRegisterFromXML xml2Host=new DeleteRegisterFromXML();
				android.util.Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host );
				List<ScheduleData> aList = xml2Host.getList();

				if (aList.size()>0){
					String rtnStr=aList.get(0).getMemo();
					if (rtnStr.length()<=0)
						rtnStr=aList.get(0).getError();
					else
						unSucc = true;
					new AlertDialog.Builder(context)
						.setMessage(rtnStr)
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}		            		
						}).show();
				}
				////////抓取Update掛號資訊
				Thread aThread1 = new Thread(){ 
					@Override   
					public void run(){ 
						try{        				
							SkhWebReference showWebReference=new SkhWebReference();
							Message m1 = new Message();
							m1.what=3;
							showWebReference.GetRegister(strLoginUserId, strChartNo, strLoginBirth);
							Message m2 = new Message();
							m2.what=5;
							myHandler.sendMessage(m2);
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							myDialog.dismiss();
						}
					}
				}; 
				aThread1.start();
				
				// The calendar event id is looked up by department, doctor, date, session and
				// schedule. The event is deleted through the content resolver before its stored
				// record is removed.
				if(unSucc){
		
					///////移除行事曆
					String eventID = SkhUtilities.GetScheduleEvent(context, deptID,docID,gDate,dayType,schID);
					Log.d("ScheduleEvent","eventID: "+eventID);
					Uri eventsUri = Uri.parse(eventID);
					context.getContentResolver().delete(eventsUri, null, null);
					SkhUtilities.RemoveScheduleEvent(context, deptID,docID,gDate,dayType,schID,eventID);
				}
				
			}catch(FileNotFoundException e1){
				// no reply was saved: the cancel did not reach the server
				new AlertDialog.Builder(context)
					.setTitle("沒有網路連線")
					.setMessage("必須在有網路連線的地方,才可以使用網路掛號!")
					.setPositiveButton("確定", null)
					.show();
			}catch(Exception e1){
				
			}
        	
		}
		});
		
		builder.show();
	}



	/**
	 * Throws ClassCastException if the context is not a RegisterRecord.
	 */
	public void resetList() {
		((RegisterRecord) context).SetListContent(strLoginUserId, strChartNo, strLoginBirth);
	}
}
