/*
 * Shows the health-education categories as a list. onCreate sets up the list view and a progress
 * dialog, then starts a worker thread that calls SkhWebReference.GetHealthEducationType and posts
 * messages to progressHandler. When the message with arg1 2 reaches the UI thread, SetListContent
 * parses GetHealthEducationType.xml from SkhWebReference's file path into DeptData entries and
 * fills items, which backs the adapter. Tapping a row passes that row's id and name to
 * HealthEducationListActivity.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import tw.com.zalvoza.skh.xml.GetHealthEducationTypeFromXML;

public class HealthEducationTypeActivity extends Activity {
   ProgressDialog myDialog;
   TextView deptListViewTitle;
   ListView deptListView;
   private CharSequence m_DeptMode;
   private CharSequence m_DeptTitle;
   private CharSequence m_DeptID;
   int selectedHostIndex;
   /**
    * One map per category. SetListContent refills it and deptItemClicked reads it by row index, so
    * list positions must stay equal to indexes in this list.
    */
   final List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
   
   protected void onCreate(Bundle savedInstanceState){
           super.onCreate(savedInstanceState);
           requestWindowFeature(Window.FEATURE_NO_TITLE);
           setContentView(R.layout.deptlist_view);

           m_DeptTitle = "衛教天地";
           //取得現在的資源
           Resources res = getResources();
           
           //設定畫面標題文字    
           deptListViewTitle = (TextView)findViewById(R.id.DeptListViewTitle);
           deptListViewTitle.setText(m_DeptTitle);
           
           deptListView = (ListView)findViewById(R.id.DeptListView);
           deptListView.setOnItemClickListener(deptItemClicked);
           deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
           deptListView.setDividerHeight(1);
           // A zero cache colour hint makes the list draw without a solid scroll cache, so its
           // background stays visible while scrolling.
           deptListView.setCacheColorHint(0);
           //開啟Progress Dialog
           myDialog = ProgressDialog.show(HealthEducationTypeActivity.this, null,"資料載入中",true);
           //啟動Thread以取得資料
           new Thread() {
               public void run() {
                 try{
                   SkhWebReference showWebReference = new SkhWebReference();
                   Message m = new Message();
                   // The message with arg1 1 only marks the start; progressHandler acts on arg1 2
                   // alone.
                   m.what = 0x01;
                   m.arg1 = 1;                   
                   progressHandler.sendMessage(m);
                   // Runs on the worker thread so the blocking call stays off the UI thread. If it
                   // throws, m2 is never sent and the list stays empty, but the finally block
                   // still closes the dialog.
                   showWebReference.GetHealthEducationType();
                   Message m2 = new Message();
                   m2.what = 0x02;
                   m2.arg1 = 2;                   
                   progressHandler.sendMessage(m2);
                 }
                 catch (Exception e){
                         e.printStackTrace();
                 }                
                 finally{
                         myDialog.dismiss();
                 }
               }
           }.start();
   }  
   
   /**
    * Created while the activity is constructed on the main thread, so handleMessage runs there and
    * may touch the views that the worker thread must not.
    */
   Handler progressHandler = new Handler()
   {
           public void handleMessage(Message msg)
           {
                   //設定ListView內容
                   if (msg.arg1 == 2){       
                    SetListContent();
                   }
           }
   };
   
   
   /**
    * Clears items first, so a second call replaces the rows instead of appending duplicates.
    */
   protected void SetListContent(){
           //清除list中的資料
           items.clear();
           
           // Reads the XML from local storage, so it must run after GetHealthEducationType; the
           // handler's arg1 2 message ensures that order.
           String filename = SkhWebReference.getFILE_PATH() + "/GetHealthEducationType.xml";
           //取出XML資料
            try {
                   FileInputStream fis = new FileInputStream(filename);
                   //建立剖析用class
                   GetHealthEducationTypeFromXML xml2Host = new GetHealthEducationTypeFromXML();
                   //剖析XML檔
                   Xml.parse(fis, Xml.Encoding.UTF_8,xml2Host);
                   //取得衛教分類的資料
                   List<DeptData> hosts = xml2Host.getList();
                   
                   //依取得的衛教分類資料來設定adapter的內容
                   for (int i = 0;i < hosts.size();i++){
                           Map<String,Object> item = new HashMap<String,Object>();
                           // The key "deptid" is the one the click listener reads back as DEPTID.
                           item.put("deptid",hosts.get(i).getDepartmentNo());
                           item.put("text1",hosts.get(i).getDepartmentName());
                           item.put("hostDeptName",hosts.get(i).getDepartmentName());
                           items.add(item);
                   }                
                   
                   //設定adapter
                   SimpleAdapter adapter = new SimpleAdapter(this,items,R.layout.list_item_onetext,
                                   new String[]{"text1"},
                                   new int[]{R.id.itemTitle1});
                   // If opening or parsing the file fails, the exception is only printed and the
                   // list keeps its previous adapter, or none.
                   deptListView.setAdapter(adapter);
           }
           catch (FileNotFoundException e1) {
                   e1.printStackTrace();
           }
           catch (IOException e1){
                   e1.printStackTrace();
           }
           catch (SAXException e1){
                   e1.printStackTrace();
           }
   }
   
   AdapterView.OnItemClickListener deptItemClicked = new AdapterView.OnItemClickListener(){
           public void onItemClick(AdapterView<?> av,View v,int index,long id){
            	   Intent intent = new Intent(HealthEducationTypeActivity.this, HealthEducationListActivity.class);
                   Bundle bundle = new Bundle();
                   // Because the adapter is built straight from items, the clicked index is also
                   // the items index; tapping the third row sends the values of items.get(2).
                   bundle.putCharSequence("DEPTID", (CharSequence)items.get(index).get("deptid"));
                   bundle.putCharSequence("DEPTNAME", (CharSequence)items.get(index).get("text1"));
                   intent.putExtras(bundle);
                   // The layout resource id is reused as the request code.
                   startActivityForResult(intent, R.layout.deptlist_view);
           }
   };

}
