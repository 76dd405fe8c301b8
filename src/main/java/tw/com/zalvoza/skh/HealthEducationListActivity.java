/*
 * Lists health-education items for one department and opens each as an article or a YouTube video.
 * onCreate starts a thread that calls GetHealthEducation and then posts message 2, so
 * SetListContent runs on the main thread. SetListContent parses GetHealthEducation.xml from the
 * file path, fills items and sets the adapter. For each item it also starts a thread that fetches
 * the image with GetHEPhoto and posts message 3, which reattaches the adapter so rows reload their
 * cached images.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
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
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetHealthEducationFromXML;

public class HealthEducationListActivity extends Activity {

	ListView deptListView;
	TextView deptListViewTitle;
	private CharSequence m_DeptID, m_DeptMode, m_DeptTitle;
	ProgressDialog myDialog ;
	int selectedHostIndex;
	HESimpleAdapter adapter;
	/**
	 * Shared by the click listener, the adapter and SetListContent; list row positions equal
	 * indexes here.
	 */
	final List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
	
	Handler progressHandler=new Handler(){
		  @Override
		  public void handleMessage(Message msg){
		   // Message 1 is sent before each download but has no case here, so it is ignored.
		   if(msg.what==2){
			   SetListContent(); 
		    }else if(msg.what==3){
		    	// Setting the adapter again redraws every row, so each row reloads its image file
		    	// after a download finishes; adapter is assigned only after all the per-item
		    	// threads are started.
		    	deptListView.setAdapter(adapter);
		    }
		  }
		 };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deptlist_view); 
        
        Bundle extras = getIntent().getExtras();
        // Without extras both values stay null; the title is then empty and the loader thread
        // throws inside its try, leaving the list empty.
        if (extras != null) {
             m_DeptTitle = extras.getCharSequence("DEPTNAME");
             m_DeptID = extras.getCharSequence("DEPTID");
        } 
		Resources res = getResources();
		
		deptListViewTitle = (TextView) findViewById(R.id.DeptListViewTitle);
		deptListViewTitle.setText(m_DeptTitle);   
		       
		deptListView = (ListView) findViewById(R.id.DeptListView);
		deptListView.setOnItemClickListener(deptItemClicked);   	
        deptListView.setDivider(res.getDrawable(R.color.GrayGreen2));
        deptListView.setDividerHeight(1);
        deptListView.setCacheColorHint(0);
        // Indeterminate dialog; the loader thread's finally block dismisses it whether or not the
        // fetch succeeded.
        myDialog = ProgressDialog.show(HealthEducationListActivity.this, null, "資料載入中", true);
        
		new Thread(){ public void run() { 
			try{
				SkhWebReference showWebReference = new SkhWebReference();
				 Message m1=new Message();
	              m1.what=1;
	              progressHandler.sendMessage(m1);
				// Runs on the background thread; message 2 is sent only if this returns without
				// throwing, so a failed fetch never builds the list.
				showWebReference.GetHealthEducation(m_DeptID.toString());
				
				Message m2=new Message();
	            m2.what=2;
	            progressHandler.sendMessage(m2);

		    } catch(Exception e) {
		    	e.printStackTrace();
		    } finally {
		    	myDialog.dismiss();
		    }
		}  }.start(); 
		     
    }
 
    AdapterView.OnItemClickListener deptItemClicked = new AdapterView.OnItemClickListener() 
    {
 		@Override
 		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){			
	
			// A null newstype also falls to the video branch, where a null imgurl throws and shows
			// the install prompt.
			if(items.get(arg2).get("newstype")!=null && !items.get(arg2).get("newstype").equals("影片"))
			{
				Intent intent = new Intent(HealthEducationListActivity.this, NewsContentView.class);
				Bundle extras = new Bundle();
				extras.putCharSequence("NewsCDTime", (CharSequence)items.get(arg2).get("pubdate"));
				extras.putCharSequence("NewsType", (CharSequence)items.get(arg2).get("newstype"));
				extras.putCharSequence("NewsTitle", (CharSequence)items.get(arg2).get("newstitle"));
				extras.putCharSequence("NewsContent", (CharSequence)items.get(arg2).get("newscontent"));
				extras.putCharSequence("NewsImgUrl", (CharSequence)items.get(arg2).get("imgurl"));
				extras.putCharSequence("NewsSource", (CharSequence)items.get(arg2).get("feedname"));
				intent.putExtras(extras);
		        // The layout ID is used only as the request code.
		        startActivityForResult(intent,R.layout.newscontent_view);
			}
					
			else{
				try{
					String myImgUrl=items.get(arg2).get("imgurl").toString();
					Log.i("hahaha", myImgUrl);
					if(myImgUrl.indexOf("y")==8){
						myImgUrl ="vnd.youtube:"+myImgUrl.replace("https://youtu.be/", "");
					}else{
						myImgUrl ="vnd.youtube:"+myImgUrl.replace("http://www.youtube.com/watch?v=", "");
					}
					Uri youtubeUri = Uri.parse(myImgUrl);
					Intent youtubeCall = new Intent(Intent.ACTION_VIEW, youtubeUri);
					startActivity(youtubeCall);	
				}catch (Exception e) {
					new AlertDialog.Builder(HealthEducationListActivity.this)
		    		.setMessage("必須安裝youtube app!")
		    		.setPositiveButton("確定", new DialogInterface.OnClickListener(){
		    			@Override
		    			public void onClick(DialogInterface dialog,int whichButton){}})
		    		.show();
					e.printStackTrace();
				}
			
			}
		}
    }; 
 
  
	protected void SetListContent()
	{

		// Clearing first makes a reload replace the rows instead of adding to them.
		items.clear();
		String filename = SkhWebReference.getFILE_PATH() + "/GetHealthEducation.xml";
		final SkhWebReference aWS= new SkhWebReference();
    	try {
    		FileInputStream fis = new FileInputStream(filename);
    		GetHealthEducationFromXML xml2Host = new GetHealthEducationFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host);				
			final List<NewsData> hosts = xml2Host.getList();
			
			for ( int i=0; i < hosts.size(); i++ ) 
		    {	
				final String imgUri=hosts.get(i).getNewsImgUrl();
				
				final String preString="HE_"+hosts.get(i).getNewsType();
				// items.size() is read before the add below and items was cleared, so picIndex
				// equals i; HESimpleAdapter looks for the file named with that same position.
				final String picIndex=Integer.toString(items.size());
				
				// Thread  using Handler
				new Thread(){ public void run() {
					 try{
						  Message m1=new Message();
			              m1.what=1;
			              progressHandler.sendMessage(m1);
			              
						  // Each image download runs on its own thread, all of them in parallel;
						  // message 3 follows only a download that did not throw.
						  aWS.GetHEPhoto(preString, picIndex, imgUri);  				
						  
						  Message m2=new Message();
				            m2.what=3;
				            progressHandler.sendMessage(m2);
				     } catch(Exception e) {
				             e.printStackTrace();
				     }
				  }  }.start(); 
				
				Map<String,Object> item2 = new HashMap<String,Object>();
		    	item2.put("newstype", hosts.get(i).getNewsType());
		    	item2.put("newstitle", hosts.get(i).getNewsTitle());
		    	item2.put("feedname", "");
		    	item2.put("pubdate",hosts.get(i).getNewsCDTime());
		    	item2.put("imgurl", hosts.get(i).getNewsImgUrl());
		    	item2.put("newscontent", hosts.get(i).getNewsContent());
		    	
		    	items.add(item2);
		    }
			
			// Only pubdate, newstitle and feedname are bound as text, and feedname is always empty
			// here.
			adapter= new HESimpleAdapter(HealthEducationListActivity.this,items, R.layout.list_item_he,
		    			new String[]{"pubdate","newstitle","feedname"},new int[]{ R.id.myNewsDate,R.id.myNewsTitle,R.id.myNewsFeed});		    	
			deptListView.setAdapter(adapter); 
    	} catch (FileNotFoundException e) {			
    		// On any of these errors the loop never runs, so items stays empty and no new adapter
    		// is created.
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		e.printStackTrace();
    	}	
	}


}
