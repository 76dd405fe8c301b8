/*
 * Shows a patient questionnaire as an expandable list and posts the answers to a web service.
 * onCreate picks one or eight questions from the FR extra and fills the public static groupsArray
 * with one map per question. It hands groupsArray and dataArray to FirstQExpandableAdapter, and
 * because both lists are static, other code can read and change them. The footer button counts
 * answered questions and, after an optional confirmation, runs SetQFormAsyncTask. That task builds
 * an XML body in the background, sends it, and reports the parsed reply in a dialog that returns
 * to MainMenu on success.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.zalvoza.skh.common.SkhWebReference;

public class FirstQuestionActivity extends Activity {
	
	SkhWebReference skhWebReference = new SkhWebReference();
	ExpandableListView expandableListView;
	FirstQExpandableAdapter viewAdapter;
	/**
	 * Each map has the keys group (the shown text), value (the tag sent to the server) and data
	 * (the answer, empty until filled); onCreate replaces the list with a new one each time.
	 */
	public static List<HashMap<String, Object>> groupsArray;
	public static List<HashMap<String, Object>> dataArray;
	public static ArrayList<String> postContentxml;
	String error, strChartNo, strLoginBirth;
	/**
	 * Rebuilt on each submit press with only the non-empty answers, so its size is the answered
	 * count.
	 */
	public static ArrayList<String> answeredArray;
	String registerNumber ;
	Intent  intent;
	TextView regTextView;
	Bundle bundle;
	TextView titleTV; 
	Resources res;
	Button submitBtn;
	String FR;
	RelativeLayout healthRL ;

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.first_outpatient);
        titleTV = (TextView) findViewById(R.id.title);
		 res = getResources();
       
	        intent=getIntent();
	        bundle = intent.getExtras();
	        // All four extras are read without null checks, so the starting Intent must supply
	        // them; FR selects the question set below.
	        registerNumber= bundle.getString("registerNumber");
	        strChartNo = bundle.getString("strChartNo");
	        strLoginBirth = bundle.getString("strLoginBirth");
			 FR = bundle.getString("FR");
	        
	        regTextView = (TextView) findViewById(R.id.numberTextView);
	        regTextView.setText(registerNumber);
	        System.out.println("registerNumber FQ =" + registerNumber + "/" + strChartNo + "/" + strLoginBirth);
	        
		 	expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);  
		 	expandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS); 
	        groupsArray = new ArrayList<HashMap<String, Object>>();    
	        dataArray = new ArrayList<HashMap<String, Object>>();  
		       String[] title = null ;
					       String[] value = null ;
					   // FR "0" gives a one-question form and "1" the eight-question form; the
					   // title and value arrays stay index-aligned, so title[i] and value[i] end
					   // up in the same map.
					   if  (FR.equals("0")) {
							   titleTV.setText(res.getString(R.string.twi_outP));
							   title = new String[] { res.getString(R.string.fistQ1) };
					    	   value = new String[] { res.getString(R.string.fistQ1_V) };
					    } else if  (FR.equals("1")){
							   titleTV.setText(res.getString(R.string.first_outP));
							   title = new String[] { res.getString(R.string.fistQ1), res.getString(R.string.fistQ2), 
			    	               res.getString(R.string.fistQ3), res.getString(R.string.fistQ4), res.getString(R.string.fistQ5), 
			    	               res.getString(R.string.fistQ6), res.getString(R.string.fistQ7),res.getString(R.string.fistQ8)}; 
			    	                       
			    	               value = new String[] { res.getString(R.string.fistQ1_V), res.getString(R.string.fistQ2_V), res.getString(R.string.fistQ3_V), 
									   res.getString(R.string.fistQ4_V), res.getString(R.string.fistQ5_V),res.getString(R.string.fistQ6_V), 
									   res.getString(R.string.fistQ7_V),res.getString(R.string.fistQ8_V)};
					    }
					          
			       
			       for(int i = 0; i < title.length; i ++)

			       {
			    	   HashMap<String, Object> titleGroupMap = new HashMap<String, Object>();

			           titleGroupMap.put("group", title[i]);  
			           titleGroupMap.put("value", value[i]);
			           // An empty data string marks the question as unanswered for the submit
			           // count and is sent as an empty element.
			           titleGroupMap.put("data", "");

			           groupsArray.add(titleGroupMap);
			       }
			       viewAdapter = new FirstQExpandableAdapter(this, groupsArray, dataArray);  // Create ExpandableListViewAdapter
			       expandableListView.setAdapter(viewAdapter);    // Set adapter  
			       View footerView = View.inflate(FirstQuestionActivity.this,R.layout.item_first_outpatient_footer, null);
			       Button sumbitBtn = (Button) footerView.findViewById(R.id.button2);
			       // The submit button sits in a list footer, so it scrolls with the questions
			       // instead of staying fixed on screen.
			       expandableListView.addFooterView(footerView);          
			       sumbitBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// collect the answered items
							answeredArray = new ArrayList<String>();
							for (int i=0 ;i < groupsArray.size() ;i++ ){

								// Any non-empty answer counts, including the placeholder text that
								// doInBackground later sends as empty.
								if (!groupsArray.get(i).get("data").equals("")) {
									answeredArray.add(groupsArray.get(i).get("data").toString());

								}
							}
							  System.out.println("answeredArray" + answeredArray + "/"+ answeredArray.size() );
							 
							 // The expected count is 8 for FR "1" and 1 for FR "0"; a shortfall
							 // asks for confirmation first. For example, 6 of 8 answered shows the
							 // dialog and sends only if the user presses the confirm button; the
							 // dialog has no cancel button, so dismissing it simply sends nothing.
							 if (answeredArray.size() != 8 && FR.equals("1")){
								 new AlertDialog.Builder(FirstQuestionActivity.this).setMessage("尚有欄位未填寫 確定送出嗎?")
								    	.setPositiveButton("確定", new DialogInterface.OnClickListener(){
	
														@Override
														public void onClick(DialogInterface dialog,	int which) {
															SetQFormAsyncTask setSubmitAT = new SetQFormAsyncTask();
															setSubmitAT.execute();
														}
													}).show();
								} else if (answeredArray.size() != 1 && FR.equals("0")){
									new AlertDialog.Builder(FirstQuestionActivity.this)
									.setMessage("尚有欄位未填寫 確定送出嗎?")
									 .setPositiveButton("確定", new DialogInterface.OnClickListener(){

			    								@Override
			    								public void onClick(DialogInterface dialog,	int which) {
			    									SetQFormAsyncTask setSubmitAT = new SetQFormAsyncTask();
			    									setSubmitAT.execute();
			    								} }).show();
								} else {
									SetQFormAsyncTask setSubmitAT = new SetQFormAsyncTask();
									setSubmitAT.execute();
								}
						}
					});

	}
		
        @Override
		protected void onResume(){
        	super.onResume();
           // The lists are public static and may have changed while this activity was paused, so
           // the list is redrawn from them.
           viewAdapter.notifyDataSetChanged();
			
	   }

        public class SetQFormAsyncTask extends AsyncTask<Void, Void, String>{
			
			private static final String TAG = "SetQFormAsyncTask";
			
			ProgressFragment progressDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();		
				// Covers the screen with a progress fragment until onPostExecute dismisses it.
				progressDialog = ProgressFragment.newInstance(false, getString(R.string.first_loading), null);
				progressDialog.show(getFragmentManager(), TAG);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				postContentxml = new ArrayList<String>();
				String encodeContent = "";
				// The first fragment opens the root element and carries the chart number and birth
				// value; the closing tag is added only in the call below, so every later fragment
				// sits inside it. For FR "0" with the answer abc, the body is the opening tag, the
				// chart and birth pairs, a space, then <tagn>V</tagn><data>abc</data>, then the
				// closing tag, where V is the question's value string.
				postContentxml.add("<WritePatientSelfInformation xmlns=\"http://tempuri.org\">"
						+ "<tagn>"+ strChartNo +"</tagn>"
						+ "<data>"+ strLoginBirth + "</data>");
				
				for(int i=0;i < groupsArray.size();i++){
					String dataStr = groupsArray.get(i).get("data").toString();
					// This placeholder text is sent as an empty answer, not literally.
					if( dataStr.equals("已輸入")){
						dataStr = "";
					}
					String content = "<tagn>" + groupsArray.get(i).get("value") + "</tagn>"
							+ "<data>" + TextUtils.htmlEncode(dataStr)   + "</data>"; 
					postContentxml.add(content);

				}
				
				// dataArray starts empty in onCreate; any entries other code adds are sent after
				// the question answers, each with its own value tag.
				for(int i=0;i < dataArray.size();i++){
					String content = "<tagn>" + dataArray.get(i).get("value") + "</tagn>"
							+ "<data>" + TextUtils.htmlEncode(dataArray.get(i).get("data").toString())  + "</data>"; 
					postContentxml.add(content);
				}

				// Joins the fragments with a space between them; answers keep their own "[", "]"
				// and "," characters.
				encodeContent = TextUtils.join(" ", postContentxml);
																		
				System.out.println("groupsArray" + groupsArray);
				System.out.println("postContentxml" + encodeContent);
					
				// Answers are escaped (htmlEncode), so a "<" or "&" in an answer stays text.
				return skhWebReference.setWritePatientSelfInfomation(strChartNo, strLoginBirth, encodeContent+"</WritePatientSelfInformation>");
			}
			
			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
				
				// Dismissed before parsing so the progress fragment goes away on both the success
				// and failure paths.
				progressDialog.dismiss();
				
				String resultStr = "";
				System.out.println("checkin"+result);
				AlertDialog.Builder builder;
				try {
					// 創建一個Document物件
					Document document = DocumentHelper.parseText(result);
					// 創建一個根節點獲取該xml的根元素
					Element app_xml = document.getRootElement();
                          // Expects Output/DetailInformation/result under the root; if any of
                          // these is missing, the chained call throws and the catch shows the
                          // exception message instead.
                          resultStr = app_xml.element("Output").element("DetailInformation").elementText("result");
					error = app_xml.elementText("Error");
					Log.v("FQ resultStr", resultStr);
					
					// Only the exact success word from the server shows the local success text;
					// any other value shows the Error element's text, which may be null.
					if(resultStr.equals("成功")){
						resultStr = "已送出成功";
					} else {
						resultStr = error;
					}
						

					builder = new AlertDialog.Builder(FirstQuestionActivity.this);
					builder.setMessage(resultStr);
					
		               // Include a title for your popup.
					builder.setTitle("通知");
					

					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int id) {
	
									dialog.dismiss();
									Intent intent = new Intent(
											FirstQuestionActivity.this, MainMenu.class);
									// CLEAR_TOP removes activities above an existing MainMenu, and
									// finish() closes this form so Back does not return to a
									// submitted questionnaire.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
	
								}
	
							});
					AlertDialog dialog = builder.create();
					dialog.show();
					
				} catch (Throwable e) {
					// Catching Throwable keeps a malformed or missing reply from crashing the app;
					// the user stays on the form and can submit again.
					builder = new AlertDialog.Builder(FirstQuestionActivity.this);
					builder.setTitle("通知");
					builder.setMessage(e.getMessage());
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int id) {
	
									dialog.dismiss();
	
								}
	
							});
					AlertDialog dialog = builder.create();
					dialog.show();
	
				}
				System.out.println("output" + resultStr + "/" + error);
				
				
			}
		}
		


}
