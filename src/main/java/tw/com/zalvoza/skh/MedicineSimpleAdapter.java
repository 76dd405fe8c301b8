/*
 * Builds each row of a medicine list from one map. Every from key fills the TextView with the
 * matching to id. When the map has a MedicineIcon URL and the PNG named by picFilename exists
 * under the shared path, that file becomes the row's picture, sized to a third of the screen width
 * with its height capped at 200 pixels.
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

public class MedicineSimpleAdapter extends SimpleAdapter {
	private final Context mycontext;
	/**
	 * The same list given to the superclass, cast so that each row's map can be read by key at
	 * getView's position.
	 */
	private List<Map<String, Object>> mydata;
	private int myresource;
	private String[] myfrom;
	private int[] myto;

	public MedicineSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		 mycontext = context;
		 mydata = (List<Map<String, Object>>) data;
		 myresource = resource;
		 myfrom = from;
		 myto = to;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, since its layout inflater is taken through a cast.
		LayoutInflater inflater = (( Activity ) mycontext).getLayoutInflater();
		View rowView = inflater.inflate(myresource, null, true);
//		myto 與myfrom的XMLID一對一
		
		Map<String, Object> medMap = this.mydata.get(position);
		TextView[] showTv = new TextView[myfrom.length];
		for (int i = 0; i < myfrom.length; i++) {
			// The picture slot is skipped here and filled below; every other to id must be a
			// TextView. A null map value shows as the text "null" because of the + ""
			// concatenation.
			if (myto[i] != R.id.imgMed) {
				showTv[i] = (TextView) rowView.findViewById(this.myto[i]);
				showTv[i].setText(medMap.get(myfrom[i]) + "");
			}
		}
		ImageView myImageView = (ImageView) rowView.findViewById(R.id.imgMed);
		//圖片網址
		String myImgUrl = (String) medMap.get("MedicineIcon");
		//螢幕的寬度比例
	    WindowManager mWinMgr = (WindowManager)mycontext.getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = mWinMgr.getDefaultDisplay().getWidth()/3;
		String picFilename= (String) medMap.get("picFilename"); 
		// 顯示圖片
		if (myImgUrl != null && !myImgUrl.equals("")) {
			try {
				// picFilename is appended to the path as it is, so it must begin with its own
				// separator.
				String filename = SkhWebReference.getFILE_PATH() + picFilename
						+ ".png";
				File imgFile = new File(filename);
				// If the picture has not been saved yet, the row simply shows no image.
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					// 動態縮放圖片尺寸+設定寬高
		float fRatio = (float) displayWidth;
		// Example: a 1080-pixel screen gives displayWidth 360; a 720x480 bitmap then gives fRatio
		// 2, fHight 240 and fWidth 360, and the height is capped at 200 while the width stays 360.
		fRatio = (myBitmap.getWidth() / fRatio);
		float fHight = (float) myBitmap.getHeight();			
		fHight = fHight/ fRatio;						
		float fWidth = (float)myBitmap.getWidth();
		fWidth = fWidth/ fRatio;	
		if (fHight < 200){
			myImageView.getLayoutParams().height =(int) fHight ;
		}
		else
		{
			myImageView.getLayoutParams().height = 200 ;
		}
		myImageView.getLayoutParams().width = (int) fWidth;
		myImageView.setImageBitmap(myBitmap);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return rowView;
	}
	
}
