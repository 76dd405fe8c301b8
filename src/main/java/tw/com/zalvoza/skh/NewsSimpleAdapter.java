/*
 * Builds each news-list row by inflating a fresh layout and copying the row map's values, as text,
 * into the mapped TextViews. When the row has a non-empty "imgurl", it also loads a cached PNG
 * named by "picFilename" from the shared file path into the NewsImage view. The constructor keeps
 * its own copies of the data, layout id and key/view arrays because getView replaces
 * SimpleAdapter's binding and reads them directly.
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import tw.com.zalvoza.skh.common.SkhWebReference;

public class NewsSimpleAdapter extends SimpleAdapter{

	final SkhWebReference webReference = new SkhWebReference();
	
	private final Context mycontext;
	private List<Map<String, Object>> mydata;
	private int myresource;
	private String[] myfrom;
	private int[] myto;
	
	public NewsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, 
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mycontext = context;
		// The cast is unchecked; values are only ever read as Object and turned into text by
		// concatenation or a String cast.
		this.mydata = (List<Map<String, Object>>)data;
		this.myresource = resource;
		this.myfrom = from;
		this.myto = to;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//LayoutInflater: 一個從xml讀取程式碼，變成view的類別(雖然xml只是個定義檔，沒有程式碼，但再轉換以後的結果，參數仍然變成程式有處理的物件)
		//我們可以把自行定義的xml檔案(置於res->layout下)，透過LayoutInflater轉換成我們這次要使用的View
		
		//每次都重新產生列的View
		LayoutInflater inflater = ((Activity)mycontext).getLayoutInflater();
		// The context must be an Activity for the inflater cast; a new row is inflated on every
		// call, so convertView is never reused.
		View rowView = inflater.inflate(myresource, null, true);
		
		//取得這一列的資料，接著就可以使用Map.get()來取值
		Map<String, Object> map = mydata.get(position);
		TextView[] showTv = new TextView[myfrom.length];
		
		// Keys and view ids are paired by index, and concatenating with "" shows a missing key as
		// the text "null".
		for(int i=0; i<myto.length; i++){
			//取出要使用(並setText)的TextView。透過findViewById，表示去xml中，找一個(id="@+id/xx")的component
			showTv[i] = (TextView)rowView.findViewById(myto[i]);
			//要把文字設定進控制項內
			//map.get(myfrom[i])表示，取得map中，key是myfrom[i]的內容。
			showTv[i].setText("" + map.get(myfrom[i]));
		}
		
		//消息圖片取得
		ImageView myImageView = (ImageView)rowView.findViewById(R.id.NewsImage);
		String myImgUrl = (String)map.get("imgurl");
		
		//get display size
		WindowManager mWinMgr = (WindowManager) mycontext.getSystemService(Context.WINDOW_SERVICE);
		// The image target width is a third of the screen, e.g. 360 on a 1080-pixel display.
		int displayWidth = mWinMgr.getDefaultDisplay().getWidth() / 3;
		
		String picFilename = (String)map.get("picFilename");
		if(myImgUrl != null && !myImgUrl.equals("")){
			try{
	            // The URL only decides whether to look; the file read is picFilename plus ".png"
	            // under the shared file path.
	            String filename = SkhWebReference.getFILE_PATH() + picFilename + ".png";
	            File imgFile = new  File(filename);
	            /*
	             * 確認檔案存在與否
	             */
	            if(imgFile.exists()){
	                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	                /*
	                 * 設定LayoutParams中的height跟width
	                 * 圖片寬度縮放至螢幕寬度的三分之一, 高度等比例縮放, 最高200
	                 */
	                float fRatio = displayWidth;
	                // The ratio is bitmap width over target width: a 720x480 bitmap with target
	                // 360 gives ratio 2, so 360x240, then height is clamped to 200 while width
	                // stays 360.
	                fRatio = myBitmap.getWidth() / fRatio;
	                float fHight = myBitmap.getHeight(); fHight /= fRatio;
	                float fWidth = myBitmap.getWidth(); fWidth /= fRatio;
	                if(fHight < 200){
	                	myImageView.getLayoutParams().height = (int) fHight;
	                }else{
	                	myImageView.getLayoutParams().height = 200;
	                }
	                
	                myImageView.getLayoutParams().width = (int) fWidth;
	                /*
	                 * 設定ImageView中的圖片
	                 */
	                myImageView.setImageBitmap(myBitmap);
	            }
	            
	        }catch(Exception e){
	            // Any decode or layout failure is only logged, and the row is still returned with
	            // its text but no image.
	            e.printStackTrace();
	        }
		}
		
		return rowView;
	}
	
}
