/*
 * Shows the third part of an outpatient questionnaire as an expandable list of four groups,
 * collects its answers and submits the whole questionnaire to a web service. onCreate either
 * reuses the static group and row lists, when earlier answers are held in
 * OpdSQuestionActivity.opdsq3Array, or builds them from string resources, and hands them to the
 * adapter. Pressing back flattens every row into opdsq3Array as value/data pairs. The button runs
 * SetOpdSqAsyncTask, which flattens the rows again, wraps the answers of opdsqArray and
 * opdsq3Array in XML, posts them through SkhWebReference and shows the reply in a dialog.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.zalvoza.skh.common.SkhWebReference;

public class OpdSQuestionPart3Activity extends Activity {
	
	
	Resources res;
	/**
	 * One map per group, holding its heading under "group"; entry i here must line up with list i
	 * in childArray, since both loops over answers index them together.
	 */
	public static List<HashMap<String, String>> groups3Array;
	public  static   List<HashMap<String, Object>> child1Array ;
    public  static   List<HashMap<String, Object>> child2Array ;
    public  static   List<HashMap<String, Object>> child3Array ;
    public  static   List<HashMap<String, Object>> child4Array ;
    /**
     * Holds child1Array to child4Array in group order. Each row map carries childTitle,
     * childTitleV (the chosen value, the first option at start), data, childTitleP and the option
     * array under childTitle1Data. Being static, these lists outlive the activity, and they are
     * what the reuse branch in onCreate shows again.
     */
    public  static   List<List<HashMap<String, Object>>> childArray ;
	ExpandableListView expandableListView3 ;
	SkhWebReference skhWebReference = new SkhWebReference();
	Button button1;
	/**
	 * Filled from the reply in onPostExecute; resultStr is read again later by the dialog's OK
	 * listener.
	 */
	String resultStr,error,no;
	/**
	 * Rebuilt on each submit: the opening element first, then one tagn/data pair per answer, in
	 * order.
	 */
	public static ArrayList<String> postXml;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opdsq_self3);
		res = this.getResources();
		button1 = (Button)findViewById(R.id.schedule_search);
		expandableListView3 = (ExpandableListView)findViewById(R.id.expandableListView3);
		// Lets views inside the rows take focus before the list itself, so inputs in a row can
		// receive typing.
		expandableListView3.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS) ;
		//列表滾動時收起軟鍵盤
		expandableListView3.setOnScrollListener(new AbsListView.OnScrollListener() {
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        InputMethodManager inputManager = (InputMethodManager) OpdSQuestionPart3Activity.this
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
		        // With nothing focused getCurrentFocus returns null, so asking it for a window
		        // token would throw.
		        if(OpdSQuestionPart3Activity.this.getWindow().getCurrentFocus() != null) {
		            inputManager.hideSoftInputFromWindow(
		                    OpdSQuestionPart3Activity.this.getWindow().getCurrentFocus()
		                            .getWindowToken(), 0);
		        }
		    }

		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    }
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetOpdSqAsyncTask setOpdSqAsyncTask = new SetOpdSqAsyncTask();
				// A fresh task on every click, because an AsyncTask instance can be executed only
				// once.
				setOpdSqAsyncTask.execute();
			}
		});
		
		// Reusing relies on groups3Array and childArray still holding the lists built on an
		// earlier visit, since they are passed to the adapter as they are, answers included.
		if (OpdSQuestionActivity.opdsq3Array.size() > 0) {
			OpdSq3ExpandableAdapter adapter = new OpdSq3ExpandableAdapter(OpdSQuestionPart3Activity.this, groups3Array, childArray);
			expandableListView3.setAdapter(adapter);
			adapter.notifyDataSetChanged();
						
		} else { 
		
			//大項分類標題
			String[] title = {
					res.getString(R.string.opd3Q1),
					res.getString(R.string.opd3Q2),
					res.getString(R.string.opd3Q3),
					res.getString(R.string.opd3Q4)};

			//子項分類標題
			String[] childTitle1 = {
					res.getString(R.string.opd3Q1_1),
					res.getString(R.string.opd3Q1_2),
					res.getString(R.string.opd3Q1_3),
					res.getString(R.string.opd3Q1_4),
					res.getString(R.string.opd3Q1_5),
					res.getString(R.string.opd3Q1_6),
					res.getString(R.string.opd3Q1_7),
					res.getString(R.string.opd3Q1_8),
					res.getString(R.string.opd3Q1_9),
					res.getString(R.string.opd3Q1_10)};
			//選單選項
			String[][] childTitle1Data = {
					res.getStringArray(R.array.opd3Q1_1_d),res.getStringArray(R.array.opd3Q1_2_d), 
					res.getStringArray(R.array.opd3Q1_3_d),res.getStringArray(R.array.opd3Q1_4_d), 
					res.getStringArray(R.array.opd3Q1_5_d),res.getStringArray(R.array.opd3Q1_6_d),
					res.getStringArray(R.array.opd3Q1_7_d),res.getStringArray(R.array.opd3Q1_8d), 
					res.getStringArray(R.array.opd3Q1_9d),res.getStringArray(R.array.opd3Q1_10d)
					};	
				
			String[] childTitle2 = {
					res.getString(R.string.opd3Q2_1),
					res.getString(R.string.opd3Q2_2),
					res.getString(R.string.opd3Q2_3),
					res.getString(R.string.opd3Q2_4),
					res.getString(R.string.opd3Q2_5),
					res.getString(R.string.opd3Q2_6),
					res.getString(R.string.opd3Q2_7),
					res.getString(R.string.opd3Q2_8),
					res.getString(R.string.opd3Q2_9)};
			//選單選項
			String[][] childTitle2Data = {
					res.getStringArray(R.array.opd3Q2_1d),res.getStringArray(R.array.opd3Q2_2d), 
					res.getStringArray(R.array.opd3Q2_3d),res.getStringArray(R.array.opd3Q2_4d), 
					res.getStringArray(R.array.opd3Q2_5d),res.getStringArray(R.array.opd3Q2_6d),
					res.getStringArray(R.array.opd3Q2_7d),res.getStringArray(R.array.opd3Q2_8d), 
					res.getStringArray(R.array.opd3Q2_9d)
					};
			
			//子項分類標題
			String[] childTitle3 = {
					res.getString(R.string.opd3Q3_1),res.getString(R.string.opd3Q3_2),
					res.getString(R.string.opd3Q3_3),res.getString(R.string.opd3Q3_4),
					res.getString(R.string.opd3Q3_5),res.getString(R.string.opd3Q3_6),
					res.getString(R.string.opd3Q3_7),res.getString(R.string.opd3Q3_8),
					res.getString(R.string.opd3Q3_9),res.getString(R.string.opd3Q3_10),
					res.getString(R.string.opd3Q3_11),res.getString(R.string.opd3Q3_12),
					res.getString(R.string.opd3Q3_13),res.getString(R.string.opd3Q3_14),
					res.getString(R.string.opd3Q3_15) };
			
			//選單選項
			String[][] childTitle3Data = {
					res.getStringArray(R.array.opd3Q3_1d),res.getStringArray(R.array.opd3Q3_2d), 
					res.getStringArray(R.array.opd3Q3_3d),res.getStringArray(R.array.opd3Q3_4d), 
					res.getStringArray(R.array.opd3Q3_5d),res.getStringArray(R.array.opd3Q3_6d),
					res.getStringArray(R.array.opd3Q3_7d),res.getStringArray(R.array.opd3Q3_8d), 
					res.getStringArray(R.array.opd3Q3_9d),res.getStringArray(R.array.opd3Q3_10d),
					res.getStringArray(R.array.opd3Q3_11d),res.getStringArray(R.array.opd3Q3_12d),
					res.getStringArray(R.array.opd3Q3_13d),res.getStringArray(R.array.opd3Q3_14d), 
					res.getStringArray(R.array.opd3Q3_15d)
					};
			String[] childTitle4 = {res.getString(R.string.opd3Q4_1),	res.getString(R.string.opd3Q4_2),
					res.getString(R.string.opd3Q4_3),res.getString(R.string.opd3Q4_4),res.getString(R.string.opd3Q4_5),
					res.getString(R.string.opd3Q4_6),res.getString(R.string.opd3Q4_7)};

			//選單選項
			String[][] childTitle4Data = {
					res.getStringArray(R.array.opd3Q4_1d),res.getStringArray(R.array.opd3Q4_2d), 
					res.getStringArray(R.array.opd3Q4_3d),res.getStringArray(R.array.opd3Q4_4d), 
					res.getStringArray(R.array.opd3Q4_5d),res.getStringArray(R.array.opd3Q4_6d),
					res.getStringArray(R.array.opd3Q4_7d)
					};
		
				// Four group maps, one per heading in title, in the same order as the four child
				// lists added below.
				groups3Array = new ArrayList<HashMap<String, String>>();			
				for(int i = 0; i< title.length; i++){
					HashMap<String, String> titleGroupMap = new HashMap<String, String>();
					titleGroupMap.put("group", title[i]);
					groups3Array.add(titleGroupMap);
				}
			
					child1Array = new ArrayList<HashMap<String, Object>>();
					child2Array = new ArrayList<HashMap<String, Object>>();
					child3Array = new ArrayList<HashMap<String, Object>>();
					child4Array = new ArrayList<HashMap<String, Object>>();
					childArray = new ArrayList<List<HashMap<String, Object>>>();
					// Group 1 gets 10 rows, group 2 gets 9, group 3 gets 15 and group 4 gets 7, 41
					// rows in all.
					for(int j = 0; j< childTitle1.length; j++){
						HashMap<String, Object> childMap = new HashMap<String, Object>();
						childMap.put("childTitle", childTitle1[j]);
						// Reading index 0 means each option array resource must hold at least one
						// entry, or this throws.
						childMap.put("childTitleV", childTitle1Data[j][0]);
						childMap.put("data", "");
						childMap.put("childTitleP", "0");
		   
						// Every pass stores the same whole option array; all four groups use the
						// key childTitle1Data for it.
						for(int i = 0; i< childTitle1Data[j].length; i++){
							childMap.put("childTitle1Data" , childTitle1Data[j]);
						}
						child1Array.add(childMap);
					} 
					
					for(int j = 0; j< childTitle2.length; j++){
						HashMap<String, Object> childMap = new HashMap<String, Object>();
						childMap.put("childTitle", childTitle2[j]);
						childMap.put("childTitleV", childTitle2Data[j][0]);
						childMap.put("data", "");
						childMap.put("childTitleP", "0");
		   
						for(int i = 0; i< childTitle2Data[j].length; i++){
							childMap.put("childTitle1Data" , childTitle2Data[j]);
						}
						child2Array.add(childMap);
					} 
					
					for(int j = 0; j< childTitle3.length; j++){
						HashMap<String, Object> childMap = new HashMap<String, Object>();
						childMap.put("childTitle", childTitle3[j]);
						childMap.put("childTitleV", childTitle3Data[j][0]);
						childMap.put("data", "");
						childMap.put("childTitleP", "0");
						for(int i = 0; i< childTitle3Data[j].length; i++){
							childMap.put("childTitle1Data" , childTitle3Data[j]);
						}
						child3Array.add(childMap);
					} 
					
					for(int j = 0; j< childTitle4.length; j++){
						HashMap<String, Object> childMap = new HashMap<String, Object>();
						childMap.put("childTitle", childTitle4[j]);
						childMap.put("childTitleV", childTitle4Data[j][0]);
						childMap.put("data", "");
						childMap.put("childTitleP", "0");
		   
						for(int i = 0; i< childTitle4Data[j].length; i++){
							childMap.put("childTitle1Data" , childTitle4Data[j]);
						}
						child4Array.add(childMap);
					} 		
				
					// The add order fixes which child list belongs to which heading in
					// groups3Array.
					childArray.add(child1Array);
					childArray.add(child2Array);
					childArray.add(child3Array);
					childArray.add(child4Array);
		
				OpdSq3ExpandableAdapter adapter = new OpdSq3ExpandableAdapter(OpdSQuestionPart3Activity.this, groups3Array, childArray);
				expandableListView3.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			
		}//end else 
	}//end oncreate()
	
	@Override
	public void onBackPressed() {
		// Cleared first so that pressing back again replaces the saved answers instead of
		// appending a second copy.
		OpdSQuestionActivity.opdsq3Array.clear();
		for (int i=0;i<groups3Array.size();i++) {
			// Walks group by group, row by row, so with the four groups built here opdsq3Array
			// ends with 41 entries, group 1's rows first.
			for (int al2=0;al2<childArray.get(i).size();al2++) {
				HashMap<String, Object> submitMap = new HashMap<String, Object>();
				// A null under childTitleV or data would throw here, since toString is called on
				// both.
				submitMap.put("value", childArray.get(i).get(al2).get("childTitleV").toString());
				submitMap.put("data", childArray.get(i).get(al2).get("data").toString());
				OpdSQuestionActivity.opdsq3Array.add(submitMap);
			}
		}
		System.out.println("opdsq3Array=" + OpdSQuestionActivity.opdsq3Array);
		 this.finish();
	}

	/**
	 * Escapes the characters XML treats as markup, so "a<b&c" becomes "a&lt;b&amp;c"; a null value
	 * is written as the text "null".
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	//*****ＡsyncTask class(子執行緒) start*****//
	public class SetOpdSqAsyncTask extends AsyncTask<Void, Void, String> {
		private final static String TAG = "SetOpdSqAsyncTask";
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressFragment progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background work starts, so it stays up for the whole request.
			progressDialog = ProgressFragment.newInstance(false, getString(R.string.opdsq_loading), null);
			progressDialog.show(getFragmentManager(), TAG);
		}//end onPreExecute()
		
		@Override
		protected String doInBackground(Void... params) {		
			// A new list per run, so an earlier submit leaves no fragments behind.
			postXml = new ArrayList<String>();
			// Opens the request element and adds a fixed pair whose texts are TAG and DATA; the
			// closing tag is appended only when the fragments are joined.
			postXml.add("<WriteOpdSQ xmlns=\"http://tempuri.org\"><tagn>TAG</tagn><data>DATA</data>");

			// Filled from the list on screen, which holds the answers saved on back as well as any
			// changed since.
			OpdSQuestionActivity.opdsq3Array.clear();
			{
				for (int i=0;i<groups3Array.size();i++) {
					for (int al2=0;al2<childArray.get(i).size();al2++) {
						HashMap<String, Object> submitMap = new HashMap<String, Object>();
						submitMap.put("value", childArray.get(i).get(al2).get("childTitleV").toString());
						submitMap.put("data", childArray.get(i).get(al2).get("data").toString());
						OpdSQuestionActivity.opdsq3Array.add(submitMap);
					}
				}
			}
			// Answers held in opdsqArray are written before this part's answers, keeping their
			// order in the request.
			for (int al0=0;al0<OpdSQuestionActivity.opdsqArray.size();al0++) {
				String content = "<tagn>"+ xmlText(OpdSQuestionActivity.opdsqArray.get(al0).get("value")) + "</tagn><data>"+ xmlText(OpdSQuestionActivity.opdsqArray.get(al0).get("data")) + "</data>";
				postXml.add(content);
			}
			
			for (int al1=0;al1<OpdSQuestionActivity.opdsq3Array.size();al1++) {
				String content = "<tagn>"+ xmlText(OpdSQuestionActivity.opdsq3Array.get(al1).get("value")) + "</tagn><data>"+ xmlText(OpdSQuestionActivity.opdsq3Array.get(al1).get("data")) + "</data>";
				postXml.add(content);
			}
			System.out.println("postXml = "+  TextUtils.join(" ", postXml) + "</WriteOpdSQ>" );
			// The fragments are joined with a space between them. For example, ["<W>",
			// "<tagn>a</tagn>"] becomes "<W> <tagn>a</tagn>"; answers keep their "[", "]" and ",".
			return skhWebReference.sentWriteOpdSQ(TextUtils.join(" ", postXml) + "</WriteOpdSQ>" );
		}//end doInBackground()
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any parsing, so both the result dialog and the failure dialog
			// appear without the progress dialog behind them.
			progressDialog.dismiss();
			System.out.println("OpdSQ"  + result);
			try {
		        // Text that is not well-formed XML throws here and ends in the failure dialog
		        // below.
		        Document document = DocumentHelper.parseText(result);
		        Element app_xml = document.getRootElement();
		        // Any missing element along this path throws. The catch below then tells the user
		        // that the questionnaire was not sent.
		        resultStr = app_xml.element("Output").element("DetailInformation").elementText("result");
		        // The number is read from the same path as the result, while the error text is a
		        // direct child of the root and may be absent.
		        no = app_xml.element("Output").element("DetailInformation").elementText("no");
		        error = app_xml.elementText("Error");
		        
		        // On the service's success text the message becomes a fixed confirmation;
		        // otherwise the Error element's text is shown, which elementText returns as null
		        // when that element is missing.
		        if(resultStr.equals("成功")) {
		        	resultStr = "已送出成功";		        	
		        } else {
		        	resultStr = error;	        	
		        }
		        System.out.println("output" + resultStr + "/" + error);
				AlertDialog.Builder builder = new AlertDialog.Builder(OpdSQuestionPart3Activity.this);					
				// The message is the outcome text, a line break, then the questionnaire number
				// taken from the reply.
				builder.setMessage(resultStr+ "\n問卷編號: "+ no);
				builder.setTitle("通知");		
				builder.setPositiveButton( android.R.string.ok,
	                   new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int which) {
	                    		   
                           dialog.dismiss();
                           // CLEAR_TOP finishes any activities above an existing
                           // SkhRegisterActivity in the task, so the questionnaire screens are
                           // removed when the user confirms.
                           Intent intent = new Intent(OpdSQuestionPart3Activity.this, SkhRegisterActivity.class);
                   		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   		   startActivity(intent);
                   		   // This activity is finished as well, whether the service reported
                   		   // success or an error.
                   		   finish();                           
                           if(!resultStr.equals("成功")) {
                           	dialog.dismiss();
                           }
	                   }
	               });
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			} catch (Throwable e) {
        		e.printStackTrace();
        		// Any failure, from parsing to a missing element, shows a fixed message; the
        		// button only closes the dialog, so the user stays on the list with the answers as
        		// they were and can submit again.
        		new AlertDialog.Builder(OpdSQuestionPart3Activity.this).setTitle("通知").setMessage("送出失敗").setPositiveButton(android.R.string.ok, null).show();
        	}
		}//end onPostExecute
	}//end class SetOpdSqAsyncTask	
	//*****ＡsyncTask class(子執行緒) end*****//
}
