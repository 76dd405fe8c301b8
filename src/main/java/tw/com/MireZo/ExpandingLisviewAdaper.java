/*
 * Extends the map-binding adapter with rows that fold open. A click on the trigger layout plays a
 * translate animation on the expand layout and flips that row's flag in isExpanded, and each bind
 * sets the expand layout's visibility from that array, so the state survives view reuse. When a
 * ListView is handed over with setListviewWhenInScrollview, the adapter also sizes that ListView
 * itself. LoadTask sets a base height from the row count, each row's expand height is recorded
 * once after layout and added, and later opens and closes add or subtract it. setTextReference and
 * setLayoutToExpand must be called before the first getView, because the per-row arrays and the
 * view ids come from them.
 */
package tw.com.MireZo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandingLisviewAdaper extends EazyAdapter {
	/**
	 * One flag per row of the text list, sized in setTextReference; true means the row is open.
	 */
	private boolean[] isExpanded; 
	private int expandItemIndex  = -1;
	private ListView listView = null;
	/**
	 * Measured height of each row's expand layout. It stays 0 until a layout pass after listView
	 * is set records it, and it is used to grow and shrink the ListView.
	 */
	private int[] itemHeights;
	int idTrigerExpand;
	int idToExpand;
	/**
	 * -1 means no toggle image, and getView then wires the click handler without any image swaps.
	 */
	int toggleImgID = -1;
	int expandedToggleImg;
	int foldedToggleImg;
	/**
	 * One of the KEY_ constants; any other value falls through to the left-to-right default in
	 * getView.
	 */
	int animationType = KEY_UP2DOWN;
	/**
	 * Duration of both the show and hide animations, in milliseconds.
	 */
	int animationDuration = 500;
	int noItemLayout;
	public static final String TAG = "ExpandingListAdapter";
	

	//For Animation setting
	public static final int KEY_UP2DOWN = 0;
	public static final int KEY_DOWN2OUP = 1;
	public static final int KEY_LEFT2RIGHT = 2;
	public static final int KEY_RIGHT2LEFT = 3;
	
	public ExpandingLisviewAdaper(Activity activity,int ItemsLayoutId) {
		super(activity, ItemsLayoutId);
	}
	
	/**
	 * set the toggle image view and its images
	 * @param idOfImageview the imageview inside the layout to toggle
	 * @param expandedImg resource id for expanded image
	 * @param foldedImg resource id for folded image
	 */
	public void setToggleImag(int idOfImageview, int expandedImg, int foldedImg){
		this.toggleImgID = idOfImageview;
		this.expandedToggleImg = expandedImg;
		this.foldedToggleImg = foldedImg;
	}
	/**
	 * set triger and expand reference id
	 * @param idToTriggerExpand id of view/ layout to trigger expand
	 * @param idToExpand id of the layout to expand
	 */
	public void setLayoutToExpand(int idToTriggerExpand, int idToExpand){
		this.idTrigerExpand = idToTriggerExpand;
		this.idToExpand = idToExpand;
	}
	
	@Override
	public void setTextReference(ArrayList<HashMap<String, String>> arrayListOfValue, String[] KEYs, int[] intOfLayout) {
		
		// Both arrays are rebuilt at the new list size, so passing a new list closes every row and
		// forgets all measured heights. arrayListOfValue must not be null, since its size is read
		// here.
		isExpanded = new boolean[arrayListOfValue.size()];
		itemHeights = new int[arrayListOfValue.size()];
		for(int i = 0;i<itemHeights.length;i++){
			itemHeights[i] = 0;
		}
		super.setTextReference(arrayListOfValue, KEYs, intOfLayout);
	}
	
	public void setAnimationType(int type){
		animationType = type;
	}
	
	public void setAnimationDuration(int mSec){
		animationDuration = mSec;
	}
	
	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	@Override
	public void setLayoutOfItem(int layoutId) {
		this.layoutID = layoutId;
	}

	/**
	 * Only the first ListView given is kept, and LoadTask sizes it once; later calls do nothing.
	 */
	public void setListviewWhenInScrollview(ListView listView){
		
		if(this.listView == null){
			this.listView = listView;
			new LoadTask().execute();
		}
	}

	/**
	 * Removes a layout listener using the method name the running platform has:
	 * removeGlobalOnLayoutListener below API 16 and removeOnGlobalLayoutListener from 16 on.
	 */
	@SuppressLint("NewApi")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
	    if (Build.VERSION.SDK_INT < 16) {
	        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    } else {
	        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	    }
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = null;
	        if(convertView==null)
	            view = layoutInflater.inflate(layoutID, null);
	        else{
	            view = convertView;
	        }
	        
	        // Every row layout needs both ids as RelativeLayouts; if a view is missing, the
	        // listener setup below throws, and a view of another type throws ClassCastException
	        // here.
	        final RelativeLayout viewTriger = (RelativeLayout)view.findViewById(idTrigerExpand);
	        final RelativeLayout viewExpand = (RelativeLayout)view.findViewById(idToExpand);
	        
	        ViewTreeObserver vto = viewExpand.getViewTreeObserver(); 
	        // A new one-shot listener is attached on every bind and removes itself on its first
	        // call. The itemHeights check keeps each row from adding its height to the list more
	        // than once. For example, a 120 px expand layout on row 2 grows a 600 px list to 720
	        // px and stores 120.
	        vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// grow the list by the expand view's height the first time it is measured
					int height = viewExpand.getMeasuredHeight();
					ViewTreeObserver vto = viewExpand.getViewTreeObserver(); 
					vto.removeGlobalOnLayoutListener(this);
					if(height!=0 && itemHeights[position]==0 && listView!=null){
						ViewGroup.LayoutParams params = listView.getLayoutParams();
						params.height += height;
						listView.setLayoutParams(params);
						itemHeights[position] = height;
					}
				}
			});
	        
	        
	        
	        Animation temp_showAction = null;
	        Animation temp_hideAction = null;
	        // Offsets are fractions of the expand layout's own size. For KEY_UP2DOWN on a 200 px
	        // tall layout, showing slides it from 200 px above into place, and hiding slides it up
	        // about 194 px (0.97 of its height).
	        switch(animationType){
	        case KEY_UP2DOWN:
	        	temp_showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	                    															Animation.RELATIVE_TO_SELF, 0.0f, 
	                    															Animation.RELATIVE_TO_SELF, -1.0f, 
	                    															Animation.RELATIVE_TO_SELF, 0.0f);
	        	
	        	temp_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
	        															Animation.RELATIVE_TO_SELF, 0.0f, 
	        															Animation.RELATIVE_TO_SELF, 0.0f, 
	        															Animation.RELATIVE_TO_SELF, -0.97f);
	        	break;
	        case KEY_DOWN2OUP:
	        	
	        	temp_showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
							        						Animation.RELATIVE_TO_SELF, 0.0f, 
							        						Animation.RELATIVE_TO_SELF, 1.0f, 
							        						Animation.RELATIVE_TO_SELF, 0.0f);
	
				temp_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
															Animation.RELATIVE_TO_SELF, 0.0f, 
															Animation.RELATIVE_TO_SELF, 0.0f, 
															Animation.RELATIVE_TO_SELF, 0.97f);
				break;
	        case KEY_LEFT2RIGHT:
	        	temp_showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
						Animation.RELATIVE_TO_SELF, 0f, 
						Animation.RELATIVE_TO_SELF, 0f, 
						Animation.RELATIVE_TO_SELF, 0f);

				temp_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
														Animation.RELATIVE_TO_SELF, -0.97f, 
														Animation.RELATIVE_TO_SELF, 0.0f, 
														Animation.RELATIVE_TO_SELF, 0.0f);
				break;
	        case KEY_RIGHT2LEFT:
	        	temp_showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
						Animation.RELATIVE_TO_SELF, 0f, 
						Animation.RELATIVE_TO_SELF, 0f, 
						Animation.RELATIVE_TO_SELF, 0f);

				temp_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
														Animation.RELATIVE_TO_SELF, 0.97f, 
														Animation.RELATIVE_TO_SELF, 0.0f, 
														Animation.RELATIVE_TO_SELF, 0.0f);
				break;
	        default:
	        	
	        	temp_showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
	                    															Animation.RELATIVE_TO_SELF, 0f, 
	                    															Animation.RELATIVE_TO_SELF, 0f, 
	                    															Animation.RELATIVE_TO_SELF, 0f);

	        	temp_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
																Animation.RELATIVE_TO_SELF, -0.97f, 
																Animation.RELATIVE_TO_SELF, 0.0f, 
																Animation.RELATIVE_TO_SELF, 0.0f);
	        }
        	
        	final Animation showAction = temp_showAction;
        	final Animation hideAction = temp_hideAction;
    		
    		showAction.setDuration(animationDuration);
    		hideAction.setDuration(animationDuration);
    		// With a sized ListView, the end of the hide only shrinks the list by the row's height
    		// plus one, undoing the grow done in the click handler. Without a ListView, it hides
    		// the layout itself once the animation ends.
    		hideAction.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				
    				if(listView!=null){
    					ViewGroup.LayoutParams params = listView.getLayoutParams();
    					params.height--;
    					params.height -= itemHeights[position];
    					listView.setLayoutParams(params);
    				}
    				else 
    				{
    					viewExpand.setVisibility(View.GONE);
    				}
    			}
    		});
    		// Reapplies the saved state, because convertView may come from another row that was
    		// open.
    		if(isExpanded[position]){
    			viewExpand.setVisibility(View.VISIBLE);
    		}else{
    			viewExpand.setVisibility(View.GONE);
    		}
    		
    		if(this.toggleImgID!=-1){
    			
            	final ImageView imageview_toogleImg = (ImageView)view.findViewById(this.toggleImgID);
    			// Opening starts the show animation, marks the row open, and then either grows the
    			// ListView by the stored height plus one pixel or makes the layout visible
    			// directly. Closing only starts the hide animation, and its listener finishes the
    			// work. With listView set, the open layout becomes visible only when getView next
    			// binds this row and reads isExpanded.
    			viewTriger.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if(viewExpand.getVisibility() == View.GONE){
    						viewExpand.startAnimation(showAction);
    						

    						isExpanded[position] = true;
    						imageview_toogleImg.setImageResource(expandedToggleImg);
    						if(listView!=null){
    							ViewGroup.LayoutParams params = listView.getLayoutParams();
    							params.height++;
    							params.height += itemHeights[position];
    							listView.setLayoutParams(params);
    						}else{
    							viewExpand.setVisibility(View.VISIBLE);
    						}
    						
    					}
    					
    					else{
    						viewExpand.startAnimation(hideAction);
    						
    						isExpanded[position] = false;
    						imageview_toogleImg.setImageResource(foldedToggleImg);
    					}
    				}
    			});
    			// Repeats the visibility step and also sets the toggle image, so the image matches
    			// isExpanded on reused views.
    			if(isExpanded[position]){
    				viewExpand.setVisibility(View.VISIBLE);
    				imageview_toogleImg.setImageResource(expandedToggleImg);
    			}else{
    				viewExpand.setVisibility(View.GONE);
    				imageview_toogleImg.setImageResource(foldedToggleImg);
    			}
	       		
    		}else{
    			
    			// Same open and close steps as the toggle branch, with no image to swap.
    			viewTriger.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					if(viewExpand.getVisibility() == View.GONE){
    						viewExpand.startAnimation(showAction);
    						if(listView!=null){
    							ViewGroup.LayoutParams params = listView.getLayoutParams();
    							params.height++;
    							params.height += itemHeights[position];
    							listView.setLayoutParams(params);
    						}else{
    							viewExpand.setVisibility(View.VISIBLE);
    						}
    						isExpanded[position] = true;
    					}
    					
    					else{
    						viewExpand.startAnimation(hideAction);
    						isExpanded[position] = false;
    					}
    				}
    			});
    		}
			
			if(noItemLayout!=-1 && ((textArrayList==null || textArrayList.size()==0) && (imgArrayList==null || imgArrayList.size()==0)) ){
				view = layoutInflater.inflate(noItemLayout, null);
			}else{
			

			TextView[] textViews = null;
			ImageView[] imageViews = null;
			if(textLayoutId!=null)
				textViews = new TextView[textLayoutId.length];
			if(imageViewLayoutId!=null)
				imageViews = new ImageView[imageViewLayoutId.length];
			
			
	        	
	        	// The text list is read for every row, so setTextReference is required even for
	        	// rows that only show images. Image values are looked up in this same map, not in
	        	// imgArrayList.
	        	HashMap<String,String> itemValueHM = new HashMap<String,String>();
	        	itemValueHM = textArrayList.get(position);
				
				if(textViews!=null && textLayoutId!=null)
					for(int i=0;i<textViews.length;i++){
						textViews[i] = (TextView)view.findViewById(textLayoutId[i]);
						textViews[i].setText(itemValueHM.get(TEXT_KEYs[i]));
					}
			

			// Same image rules as the superclass: hide when the key or value is missing, load
			// values containing "http" through the loader, and parse anything else as a resource
			// id.
			if(imageViewLayoutId!=null){

				for(int i=0;i<imageViews.length;i++){
					
					imageViews[i] = (ImageView)view.findViewById(imageViewLayoutId[i]);
					if(Img_KEYs!=null && Img_KEYs[i]!=null && itemValueHM.get(Img_KEYs[i])!=null){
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
	
	public ListView getListView(){
		
		return this.listView;
	}
	

	
	/**
	 * AsyncTask whose background step does nothing; it is used only to reach onPostExecute, which
	 * runs on the UI thread.
	 */
	class LoadTask extends AsyncTask<String,String,String>{
		
		ViewGroup.LayoutParams params;
		
		@Override
		protected void onPostExecute(String result) {
			// The list is measured and its params applied in onPostExecute because it runs on the
			// UI thread; a list that has no adapter yet keeps its height.
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null) {
				listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// Measuring with UNSPECIFIED makes the ListView report about one row's height,
				// which is multiplied by the row count, with a divider added between each pair of
				// rows. For example, 5 rows of 80 px with 2 px dividers give 80*5 + 4*2 = 408 px.
				int height  = (listView.getMeasuredHeight()* adapter.getCount())+((adapter.getCount()-1)*listView.getDividerHeight());
				
				params = listView.getLayoutParams();
				params.height = height;
				listView.setLayoutParams(params);
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg0) {

			return "";
		}
		
	}
	

	/**
	 * Animates a view's layout height linearly between 0 and targetHeight: when down is true it
	 * grows, otherwise it shrinks. With targetHeight 300, interpolatedTime 0.5 gives 150 either
	 * way, and 0.25 gives 75 when growing or 225 when shrinking.
	 */
	public class DropDownAnim extends Animation {
	    int targetHeight;
	    View view;
	    boolean down;

	    public DropDownAnim(View view, int targetHeight, boolean down) {
	        this.view = view;
	        this.targetHeight = targetHeight;
	        this.down = down;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        int newHeight;
	        if (down) {
	            newHeight = (int) (targetHeight * interpolatedTime);
	        } else {
	            newHeight = (int) (targetHeight * (1 - interpolatedTime));
	        }
	        // Writing the height into the layout params and requesting layout resizes the view on
	        // each frame, which is why willChangeBounds returns true.
	        view.getLayoutParams().height = newHeight;
	        view.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth,
	            int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    @Override
	    public boolean willChangeBounds() {
	        return true;
	    }
	}
	
}
