/*
 * Binds news rows for a SimpleAdapter list, writing each from key into its matching to view as
 * text. When the row has an image URL, it shows a locally cached PNG scaled to a third of the
 * screen width. The cache file name is built from the row's newstype and position, the same scheme
 * HealthEducationListActivity uses when it downloads the images.
 */
package tw.com.zalvoza.skh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;

public class HESimpleAdapter extends SimpleAdapter{

	 private final Context mycontext; 
	 private List<Map<String,Object>> mydata;
	 private int myresource;
	 private String[] myfrom;
	 private int[] myto;
	 
	public HESimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to){
		super(context, data, resource, from, to);
			 mycontext=context;
			 // The unchecked cast keeps the caller's list itself, so later changes to it show up
			 // here.
			 mydata = (List<Map<String,Object>>) data;
			 myresource=resource;
			 myfrom=from;
			 myto=to;
		}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The context must be an Activity for this cast; a fresh row is inflated on every call and
		// convertView is not reused.
		LayoutInflater inflater = ((Activity)mycontext).getLayoutInflater();
				View rowView= inflater.inflate(myresource, null, true);
				Map<String,Object> medMap=mydata.get(position);
				TextView[] showTv = new TextView[myfrom.length];
				for(int i=0;i < myfrom.length;i++){
					showTv[i] = (TextView)rowView.findViewById(myto[i]);
					// Concatenating with an empty string turns a missing key into the text null
					// instead of throwing.
					showTv[i].setText("" + medMap.get(myfrom[i]));
				}
				
				// load the cached image of this row, if any
			    ImageView myImageView=(ImageView) rowView.findViewById(R.id.NewsImage);
			    WebView myWebView=(WebView) rowView.findViewById(R.id.WebView01);
			    String myImgUrl=(String)medMap.get("imgurl");
			    String newstype=(String) medMap.get("newstype");
			    Bitmap myBitmap = null;
			   
			    // The web view is hidden on every row; only the image view is used.
			    myWebView.setVisibility(WebView.GONE);
			    myImageView.setVisibility(ImageView.VISIBLE);
			    
			    //================== 圖片縮放 ===========
				float fRatio;
				
				//取得螢幕的寬度
				WindowManager mWinMgr = (WindowManager) mycontext.getSystemService(Context.WINDOW_SERVICE);
				int displayWidth = mWinMgr.getDefaultDisplay().getWidth() / 3;
			    
				//==========================================

				if ( myImgUrl!= null  && !myImgUrl.equals("")){
					
				             try {
				            	 String filename = SkhWebReference.getFILE_PATH() +"/HE_"+ newstype + "_" + Integer.toString(position) + ".png";
									
									File imgFile = new  File(filename);
	
									if(imgFile.exists()){
						
										myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				                        // Scales the bitmap so its width equals displayWidth while
				                        // keeping the aspect ratio, then caps the height at 200
				                        // px. For example, a screen width of 1080 gives 360; a
				                        // 720x480 image has a ratio of 2 and becomes 360x240, and
				                        // its height is then capped to 200 while the width stays
				                        // 360.
				                        fRatio  = (float)myBitmap.getWidth() / (float)displayWidth;
				                        float fHight = myBitmap.getHeight();
				                        fHight = fHight / fRatio;
				                        float fWidth = myBitmap.getWidth();
				                        fWidth = fWidth / fRatio;
				                        if (fHight < 200.0f){
				                        	myImageView.getLayoutParams().height = (int) fHight;
				                        } else {
				                        	myImageView.getLayoutParams().height = 200;
				                        }
	                                    myImageView.getLayoutParams().width = (int) fWidth;
	                                    myImageView.setImageBitmap(myBitmap);
									}
					            
								} catch (Exception e) {
									
									// An undecodable file gives a null bitmap, which throws above
									// and leaves the row's image view unchanged.
									e.printStackTrace();
								}
		    }
	    return rowView;		
	}	

	

    
}
