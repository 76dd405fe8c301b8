/*
 * A ScrollView that takes over a touch gesture only when the gesture moves more vertically than
 * horizontally, so sideways swipes stay with its children. onInterceptTouchEvent combines the
 * ScrollView's own decision with a GestureDetector whose listener, YScrollDetector, judges each
 * scroll step.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	public static String TAG = "CustomScrollView";
	public CustomScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // The detector lives as long as the view and keeps gesture state across the events passed
	    // to it.
	    mGestureDetector = new GestureDetector(context, new YScrollDetector());
	    setFadingEdgeLength(0);
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		    // With &&, the detector is fed the event only when ScrollView itself would intercept
		    // it, and interception needs both to agree.
		    boolean res = super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
		    Log.d(TAG, "onInterceptTouchEvent: "+res);
		    return res;
	}
		
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		        // True when vertical movement is larger than horizontal; equal distances count as
		        // horizontal and go on to the children.
		        return Math.abs(distanceY) > Math.abs(distanceX);
	    }
	}   
}
