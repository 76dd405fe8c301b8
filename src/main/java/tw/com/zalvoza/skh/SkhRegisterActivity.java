/*
 * Serves as the app's menu screen, and without a network connection it only shows a dialog whose
 * button closes the screen. When online it downloads department data for code "99" on a background
 * thread, wires the menu buttons to launch other screens, and starts a second thread that fetches
 * breaking news. Both threads report to progressHandler on the UI thread. The news message makes
 * showBreakingNews load the saved reply into breakNewsItems and start updateTimer, which cycles
 * the title shown in txtBreakingNews. Tapping that title opens the current item in full, and the
 * two note texts open a map location or a phone call.
 */
package tw.com.zalvoza.skh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;
import tw.com.zalvoza.skh.infomations.NewsData;
import tw.com.zalvoza.skh.xml.GetNewsFromXML;

public class SkhRegisterActivity extends Activity implements View.OnClickListener {
    int m_myActive;
    Button btnOnline,btnMednews,btnUserlist,btnMedinfo,btnQuestion,btnNews,btnCheck,btnCancer,btnAbout;
    ImageView imgSKHLogo;
    TextView txtNote1,txtNote2;
    
    /**
     * Breaking news rows, one map per item keyed newstype, newstitle, feedname, pubdate, imgurl
     * and newscontent; filled on the UI thread by showBreakingNews and set to null in onDestroy.
     */
    List<Map<String, Object>> breakNewsItems = new ArrayList<Map<String, Object>>();  		  
    /**
     * Index of the title on display; -1 means none has been shown yet, and onBreakingNewsClick
     * ignores taps in that state.
     */
    int currentNewsIndex=-1;

    /**
     * Handles only the two note texts; the buttons and logo go to the activity's own onClick.
     */
    public View.OnClickListener mocl = new View.OnClickListener() { 
        public void onClick(View v) { 
        	 
             switch(v.getId()){ 
               case R.id.txtNote1: {
            	   try{
            		   //google map
                       //geo:地圖中心lat,lng?z=地圖縮放大小&q=標記地點lat,標記地點lng(標記名稱)
                       String geoUriString = "geo:25.000000,121.500000?z=20&q=25.000100,121.500100(示範診所)";
                       Uri geoUri = Uri.parse(geoUriString);
                       Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);     
                       startActivity(mapCall);
            	   }catch(Exception e){
            		   e.printStackTrace();           		   
            	   }
            	   break;
               }
               case R.id.txtNote2:
            	   // Any exception in this block, such as having no app able to place calls, shows
            	   // a dialog instead of a call.
            	   try {
            		   //如果有打電話的功能
            		   String url = "tel:0200000000";
            		   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            		   // From Android 6 the call permission is granted at run time, so the call is
            		   // placed here only when it is already held.
            		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            			   int PERMISSION_REQUEST_CODE = 0; 
            			   // When the permission is not held, the system prompt is shown with
            			   // request code 0 and this tap places no call, so the user must tap
            			   // again after granting.
            			   if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            				   String[] permissions = new String[]{Manifest.permission.CALL_PHONE};
            				   requestPermissions(permissions, PERMISSION_REQUEST_CODE);             			   
            			   }else{
            				   startActivity(intent);
            			   }
            		   }else{
            			   startActivity(intent);
            		   }
            	   } catch (Exception e) {
            		   //沒有打電話功能
            		   new AlertDialog.Builder(SkhRegisterActivity.this)
	               		.setMessage("沒有撥打電話的功能")
	                   	.setPositiveButton("確定", null)
	               		.show();
                   }                  	  
            	   break;
               default: 
                    break; 
             } 
        } 
   }; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main2);  
        // Offline, no views are wired and no download starts.
        if (!isOnline()){
        	new AlertDialog.Builder(SkhRegisterActivity.this)
				.setTitle("沒有網路連線")
				.setMessage("必須在有網路連線的地方,才可以使用這個app!")
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}            		
				}).show();  
        }else{
        	//先下載全科別資料
        	Thread aThread1 = new Thread(){ 
        		@Override   
        		public void run(){ 
        			// Runs off the UI thread because the web call blocks. progressHandler ignores
        			// message 1 and only logs 99, and 99 is not sent if getDepartment throws.
        			try{        				
        				SkhWebReference showWebReference=new SkhWebReference();
        				Message m1 = new Message();
        				m1.what=1;
        				progressHandler.sendMessage(m1);
        				showWebReference.getDepartment("99");
        				Message m2 = new Message();
        				m2.what=99;
        				progressHandler.sendMessage(m2);       			
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
        	}; 
        	aThread1.start();
        	btnMednews=(Button)findViewById(R.id.btnMednews);
	        btnOnline=(Button) findViewById(R.id.btnOnline);
	        btnUserlist=(Button) findViewById(R.id.btnUserlist);
	        btnMedinfo=(Button) findViewById(R.id.btnMedinfo);	        
	        btnQuestion=(Button) findViewById(R.id.btnQuestion);   
	        btnNews=(Button) findViewById(R.id.btnNews);
	        btnCheck=(Button) findViewById(R.id.btnCheck);
	        btnCancer=(Button) findViewById(R.id.btnCancer);
	        btnAbout=(Button) findViewById(R.id.btnAbout);
	        
	        txtNote1=(TextView) findViewById(R.id.txtNote1);
	        txtNote2=(TextView) findViewById(R.id.txtNote2);
	        
	        btnOnline.setOnClickListener(this);
	        btnUserlist.setOnClickListener(this);
	        btnMednews.setOnClickListener(this);
	        btnMedinfo.setOnClickListener(this);
	        btnQuestion.setOnClickListener(this);
	        btnNews.setOnClickListener(this);
	        btnCheck.setOnClickListener(this);
	        btnCancer.setOnClickListener(this);
	        btnAbout.setOnClickListener(this);
	        
	        imgSKHLogo=(ImageView) findViewById(R.id.imgSKHLogo);
	        imgSKHLogo.setOnClickListener(this);
	        
	        txtNote1.setOnClickListener(mocl);
	        txtNote2.setOnClickListener(mocl);

	        getFilesDir();
	        TextView txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
	        txtBreakingNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBreakingNewsClick();
				}            	
            });
	        // Called after the views are wired, so showBreakingNews can find txtBreakingNews when
	        // the reply arrives.
	        getNews();

        }
    }
    
    @Override
    protected void onDestroy() {
    	// With the list null, a queued updateTimer run stops without reposting itself.
    	breakNewsItems = null;
    	super.onDestroy();
    	
    }
    
    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)
	    		getSystemService(Context.CONNECTIVITY_SERVICE); 
	    boolean hasNetwork=false;
	   
	    if (cm.getActiveNetworkInfo() != null){
	       if (cm.getActiveNetworkInfo().isConnectedOrConnecting())
	          hasNetwork=true;
	    }
	    
	    return hasNetwork;
	 } 

	/**
	 * Picks the target by comparing the clicked view with the stored fields. The request codes
	 * given to startActivityForResult are layout resource ids, and the Cancer and Userlist screens
	 * are started without a result.
	 */
	@Override
	public void onClick(View v) {
		 	
		if (v == btnOnline){
			
			Intent i = new Intent(SkhRegisterActivity.this, MainMenu.class); 
            m_myActive=1;
			startActivityForResult(i,R.layout.mainmenu_view); 
		}
		else if (v == btnNews){
			Intent i = new Intent(SkhRegisterActivity.this, HealthEducationTypeActivity.class); 
            m_myActive=1;
			startActivityForResult(i,R.layout.deptlist_view); 
	
		}
		else if (v == btnMedinfo){
			Intent i = new Intent(SkhRegisterActivity.this, MedicationActivity.class); 
            m_myActive=1;
            Bundle mBundle=new Bundle(); 
        	mBundle.putCharSequence("MODE","1");
        	i.putExtras(mBundle); 
			startActivityForResult(i,R.layout.news_view); 
		}
		else if (v==btnCancer){
			Intent i = new Intent(SkhRegisterActivity.this, CancerTestActivity.class); 
            m_myActive=1;
			startActivity(i); 
			
		}
		else if (v == btnMednews){

			Intent i = new Intent(SkhRegisterActivity.this, NewsActivity.class);
			startActivityForResult(i,R.layout.news_view_update);   

        }
		else if (v == btnQuestion){
			Intent i = new Intent(SkhRegisterActivity.this, OpdSQIndexActivity.class);
			startActivityForResult(i,R.layout.news_view_update); 
		}
		else if (v == btnUserlist ){
			Intent i = new Intent(SkhRegisterActivity.this, CommonUseIDsActivity.class);
			startActivity(i);
		}
		else if (v==btnCheck){
			Intent i=new Intent(SkhRegisterActivity.this,SKHAdvencedMainActivity.class);
			m_myActive=1;
			startActivityForResult(i, R.layout.examination_appointment_view);
		}
		else if (v==imgSKHLogo || v==btnAbout){
			Intent i=new Intent(SkhRegisterActivity.this,AboutActivity.class);
			m_myActive=1;
			startActivityForResult(i,R.layout.about_view);			
		}
         
	}	
    
    /**
     * GetNews is asked for NewsActivity.UPD_KIND_BREAKING_NEWS, and message 2 is sent only if it
     * returns without throwing, so a failed fetch leaves the ticker unchanged.
     */
    private void getNews(){
    	Thread aThread1 = new Thread(){ 
    		@Override   
    		public void run(){ 
    			try{        				
    				SkhWebReference showWebReference=new SkhWebReference();
    				Message m1 = new Message();
    				m1.what=1;
    				progressHandler.sendMessage(m1);
    				showWebReference.GetNews(NewsActivity.UPD_KIND_BREAKING_NEWS);
    				Message m2 = new Message();
    				m2.what=2;
    				progressHandler.sendMessage(m2);    				
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	}; 
    	aThread1.start();    	 	
    }
    
    /**
     * Created as a field while the activity is built on the UI thread, so its callback runs there
     * and may touch views. Returning false also lets the Handler's own handleMessage run.
     */
    Handler progressHandler = new Handler(new Handler.Callback(){ 
       	@Override 
       	public boolean handleMessage(Message msg){
       		
       		if (msg.what==2){
       			showBreakingNews();
       			
       		}else if (msg.what==99){
       			Log.d("SKH","全科別載入完成");
       		}
       		return false; 			
       	} 
    }); 
    /**
     * Reads GetNews3.xml from SkhWebReference.getFILE_PATH(), parses it as UTF-8 with
     * GetNewsFromXML, and appends one map per NewsData. If opening or parsing fails, the list
     * keeps what it had and the timer is still started.
     */
    protected void showBreakingNews() {
    	new SkhWebReference();
		String filename = SkhWebReference.getFILE_PATH()+"/GetNews3.xml";
		try{
			FileInputStream fis = new FileInputStream( filename );					
			//剖析xml,再呼叫GetNewsFromXML class來處理
			GetNewsFromXML xml2Host=new GetNewsFromXML();
			Xml.parse(fis, Xml.Encoding.UTF_8, xml2Host );
			List<NewsData> aList = xml2Host.getList();
			
			for(int i=0;i<aList.size();i++){									
				Map<String,Object> newsItem  = new HashMap<String,Object>();
							
				newsItem.put("newstype", aList.get(i).getNewsType());
				newsItem.put("newstitle", aList.get(i).getNewsTitle());
				newsItem.put("feedname",aList.get(i).getNewsSource());
				newsItem.put("pubdate", aList.get(i).getNewsCDTime());
				newsItem.put("imgurl", aList.get(i).getNewsImgUrl() );
				newsItem.put("newscontent", aList.get(i).getNewsContent());					
				breakNewsItems.add(newsItem);									
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}    
		// Removing any queued run before posting keeps one rotation loop, so the title never
		// advances twice per period.
		timerHandler.removeCallbacks(updateTimer);
		timerHandler.post(updateTimer);
	}
    
    Handler timerHandler = new Handler();
    
    /**
     * Advances currentNewsIndex and wraps at the end: with three items it goes -1, 0, 1, 2, then 3
     * becomes 0. It reposts itself every 3000 ms only while the list is non-null and non-empty, so
     * an empty reply never starts the loop.
     */
    private Runnable updateTimer = new Runnable() {
        public void run() {
        	//每3秒輪流顯示下一則新聞標題
        	if (breakNewsItems!=null && breakNewsItems.size()>0){
        		currentNewsIndex ++;
        		if (currentNewsIndex >= breakNewsItems.size()){
        			currentNewsIndex = 0;
        		}
        		
        		TextView txtBreakingNews = (TextView) findViewById(R.id.txtBreakingNews);
        		txtBreakingNews.setText(breakNewsItems.get(currentNewsIndex).get("newstitle").toString());
        		timerHandler.postDelayed(this, 3000);
        	}     
        }
    };
    
    /**
     * Copies every field of the item whose title is on screen into CharSequence extras for
     * NewsContentView.
     */
    private void onBreakingNewsClick() {
		if (currentNewsIndex >=0){
			Intent intent = new Intent(this,NewsContentView.class);
			Bundle extras= new Bundle();
			extras.putCharSequence("NewsCDTime", (CharSequence) breakNewsItems.get(currentNewsIndex).get("pubdate"));
			extras.putCharSequence("NewsType", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newstype"));
			extras.putCharSequence("NewsTitle", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newstitle"));
			extras.putCharSequence("NewsContent", (CharSequence) breakNewsItems.get(currentNewsIndex).get("newscontent"));
			extras.putCharSequence("NewsImgUrl", (CharSequence) breakNewsItems.get(currentNewsIndex).get("imgurl"));
			extras.putCharSequence("NewsSource", (CharSequence) breakNewsItems.get(currentNewsIndex).get("feedname"));
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

}
