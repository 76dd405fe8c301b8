/*
 * A ViewPager that claims a touch gesture for paging only when it is mostly horizontal, and leaves
 * gestures that start over chosen child views to those children. setViewNeedScrollHorizontal
 * stores view ids. On each down event, onInterceptTouchEvent looks those ids up and sets
 * intercept, and later move events compare the accumulated horizontal and vertical travel.
 */
package tw.com.MireZo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalViewPager extends ViewPager {
	
	  /**
	   * Accumulated absolute travel and the last touch position since the latest down event.
	   */
	  float yDistance,lastY;
	  int[] viewScrollHorizontal;
	  
	  /**
	   * False for the rest of a gesture that began over a listed view; reset to true on every down
	   * event.
	   */
	  boolean intercept=true;
	  float xDistance;
	  float lastX;
	  static final String TAG="MyViewPager";
	
	public HorizontalViewPager(Context context) {
		super(context);
	}
	
	public HorizontalViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public void setViewNeedScrollHorizontal(int[] viewNeedScrollHorizontal){
		this.viewScrollHorizontal=viewNeedScrollHorizontal;
	}
	
	
	@Override
	public  boolean onInterceptTouchEvent(MotionEvent ev){
		// The base class's decision is only logged; the value returned below replaces it.
		boolean onInterceptTouchEvent = super.onInterceptTouchEvent(ev);
		Log.d(TAG, "onInterceptTouchEvent:  " + onInterceptTouchEvent);
		
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "MotionEvent.ACTION_DOWN");
				yDistance = xDistance = 0f;
				lastX = ev.getX(); 
				lastY = ev.getY();
				intercept=true;
				// Touches starting inside a horizontally scrolling child are left to that child
				if(viewScrollHorizontal!=null)
					for(int i=0;i < viewScrollHorizontal.length;i++){
						View v = findViewById(viewScrollHorizontal[i]);
						if(v != null)
							Log.d(TAG, "  view.getLeft() " + v.getLeft() +  
								         "  view.getRight() " + v.getRight() + 
								         "  view.getTop() " + v.getTop() + 
								         "   view.getBottom() " + v.getBottom() + 
									       " ev.getX()  " + ev.getX() +  
									       " ev.getY() " + ev.getY() +
									       " ev.getRawX()  " + ev.getRawX() +
									       "  ev.getRawY() " + ev.getY()
								    );
						
				    	// The child's edges, relative to its parent, are compared with the touch
				    	// point relative to this pager, and points on an edge count as inside.
				    	if( v != null &&
				    			v.getLeft() <= ev.getX() &&
				    			v.getRight() >= ev.getX() &&
				    			v.getTop() <= ev.getY() &&
				    			v.getBottom() >= ev.getY()
					    			){	    		
				    		intercept=false;
				    		break;
				    	}
					}
				break;
			case MotionEvent.ACTION_MOVE:
				if(intercept){
					float curX = ev.getX();
					float curY = ev.getY();
					xDistance += Math.abs(curX - lastX);
					yDistance += Math.abs(curY - lastY);
					lastX = curX;
					lastY = curY;
					// Travel adds up over all moves: after moves of (8,2) and (6,1), x is 14 and y
					// is 3, and 14 > 13, so the gesture is taken for paging. Down events and moves
					// that fail the test return false.
					if (xDistance > yDistance + 10) {
						Log.d(TAG, "MotionEvent.ACTION_MOVE intercepted");
						return true;
					}
				}
		}

		return false;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event){
		boolean handled =  super.onTouchEvent(event);
		String eventtype = null;
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			eventtype= "ACTION_DOWN";
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
			eventtype= "ACTION_MOVE";
		Log.d(TAG, " onTouchEvent eventtype: " + eventtype + "   onTouchEvent: " + handled);
		return handled;
	}
	
}
