/*
 * Binds rows of string maps to views in a list. Callers give a list of maps plus parallel arrays
 * of keys and view ids, and getView copies each key's value into the view with the matching index.
 * Text comes in through setTextReference and images through setImgReference, which also starts the
 * shared Universal Image Loader on first use. Image values containing "http" are fetched and
 * cached by the loader, and other values are read as drawable resource ids. Inflated rows are
 * reused through convertView.
 */
package tw.com.MireZo;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EazyAdapter extends BaseAdapter {

	protected static final String TAG = "EazyAdapter";
	
	protected ArrayList<HashMap<String,String>> textArrayList;
	protected ArrayList<HashMap<String,String>> imgArrayList;
	protected Activity activity;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor replaces it with
     * the one from its own activity.
     */
    protected static LayoutInflater layoutInflater=null;
    protected int layoutID;
	String[] TEXT_KEYs;
	String[] Img_KEYs;
	int[] textLayoutId;
	int[] imageViewLayoutId;
	protected ImageLoader imageLoader;

	int noItemLayout;
	
	public EazyAdapter(Activity activity, int ItemsLayoutId){
		this.activity = activity;
		layoutInflater = this.activity.getLayoutInflater();
		this.layoutID = ItemsLayoutId;
	}
	/**
	 * Gets the process-wide ImageLoader singleton and configures it only when no earlier caller
	 * has. The setup uses three loader threads, a memory cache limited by use frequency, and an
	 * unlimited disk cache in an app-owned directory whose files are named by the MD5 hash of the
	 * image URL.
	 */
	void initImageLoader(){
		
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			File cacheDir = StorageUtils.getOwnCacheDirectory(activity, "sampleapp/Cache");
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
																								.threadPoolSize(3)
																								.threadPriority(3)
																								.memoryCache(new UsingFreqLimitedMemoryCache(2000000))
																								.memoryCacheSize(1500000)
																								.denyCacheImageMultipleSizesInMemory()
																								.discCache(new UnlimitedDiscCache(cacheDir))
																								.discCacheFileNameGenerator(new Md5FileNameGenerator())
																								.build();
			imageLoader.init(config);
		}

	}
	
	/**
	 * The arguments are read by index together: TEXT_KEYs[i] names the map entry shown in the
	 * TextView with id intOfLayout[i]. If the keys array is shorter than the ids array, getView
	 * runs past its end.
	 */
	public void setTextReference(ArrayList<HashMap<String,String>> arrayListOfValue, String[] KEYs,int[] intOfLayout){
		this.textArrayList = arrayListOfValue;
		this.TEXT_KEYs = KEYs;
		this.textLayoutId = intOfLayout;
	}
	
	/**
	 * Uses the same index pairing as setTextReference and creates the image loader the first time
	 * an image list is given, so an adapter that only shows text never touches the loader.
	 */
	public void setImgReference(ArrayList<HashMap<String,String>> arrayListOfValue, String[] KEYs,int[] intOfLayout){
		
		this.imgArrayList = arrayListOfValue;
		this.Img_KEYs = KEYs;
		this.imageViewLayoutId = intOfLayout;
		if(imageLoader==null)
			initImageLoader();
	}
	
	@Override
	public int getCount() {
		// The text list wins when both are set, so the two lists are expected to be the same
		// length. With neither set there are no rows.
		return textArrayList!=null?this.textArrayList.size():imgArrayList!=null?this.imgArrayList.size():0;
	}
	
	public void setNoItemLayout(int layout){
		this.noItemLayout = layout;
	}

	/**
	 * Returns the text-list map at position. An out-of-range position or an unset text list is
	 * caught and logged, and null is returned.
	 */
	@Override
	public Object getItem(int position) {
		
		Object item = null;
		try{
			item = this.textArrayList.get(position);
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "Faill to return object in adaptor.getItem()");
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	public void setLayoutOfItem(int layoutId){
		this.layoutID = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
	        if(convertView==null)
	            view = layoutInflater.inflate(layoutID, null);
	        
			if(noItemLayout!=-1 && ((textArrayList==null || textArrayList.size()==0) && (imgArrayList==null || imgArrayList.size()==0)) ){
				view = layoutInflater.inflate(noItemLayout, null);
			}else{
			
			TextView[] textViews = null;
			ImageView[] imageViews = null;
			if(textLayoutId!=null)
				textViews = new TextView[textLayoutId.length];
			if(imageViewLayoutId!=null)
				imageViews = new ImageView[imageViewLayoutId.length];
			
			if(textArrayList!=null){
				HashMap<String,String> itemValueHM = textArrayList.get(position);
				if(textViews!=null && textLayoutId!=null)
					for(int i=0;i<textViews.length;i++){
						textViews[i] = (TextView)view.findViewById(textLayoutId[i]);
						textViews[i].setText(itemValueHM.get(TEXT_KEYs[i]));
					}
			}
			// For each image slot, a missing key or value hides the ImageView with GONE. A value
			// containing "http" goes to the loader, which shows the platform gallery stub until
			// the download finishes and caches the image in memory and on disk. Any other value
			// must be a decimal resource id, so a value such as "icon" throws
			// NumberFormatException.
			if(imageViewLayoutId!=null && imgArrayList!=null && Img_KEYs!=null){
				HashMap<String,String> itemValueHM = imgArrayList.get(position);
				for(int i=0;i<imageViews.length;i++){
					
					imageViews[i] = (ImageView)view.findViewById(imageViewLayoutId[i]);
					if(Img_KEYs[i]!=null && itemValueHM.get(Img_KEYs[i])!=null){
						imageViews[i].setVisibility(View.VISIBLE);
						if(itemValueHM.get(Img_KEYs[i]).contains("http")){
		
					        DisplayImageOptions options = new DisplayImageOptions.Builder()
					        													.showStubImage(android.R.drawable.gallery_thumb)
					        													.cacheInMemory()
					        													.cacheOnDisc()
					        													.build();
					        imageLoader.displayImage(itemValueHM.get(Img_KEYs[i]), imageViews[i], options);
						}
						else{
							imageViews[i].setImageResource(Integer.parseInt(itemValueHM.get(Img_KEYs[i])));
						}
					}else{
						imageViews[i].setVisibility(View.GONE);
					}
				}
			}
			}
		return view;
	}
	
	/**
	 * Returns true only when neither the text list nor the image list has any rows, the same test
	 * getView uses to choose the empty layout.
	 */
	public boolean hasItem(){
		
		return (textArrayList==null || textArrayList.size()==0) && (imgArrayList==null || imgArrayList.size()==0);
	}

}
