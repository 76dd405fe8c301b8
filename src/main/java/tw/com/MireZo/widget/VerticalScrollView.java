/*
 * A ScrollView that decides for each gesture whether to take touch events from its children. On
 * ACTION_DOWN it checks whether the touch falls inside any view whose id was passed to
 * setViewNeedScrollVertical. If it does, the whole gesture is left to the children. Otherwise,
 * during ACTION_MOVE it adds up horizontal and vertical travel and intercepts once vertical travel
 * exceeds horizontal travel by more than 20 pixels. From then on, ScrollView's own onTouchEvent
 * does the scrolling.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 處理滑動衝突
 * <p/>
 * 修復滑動事件
 * a1 繼承ScrollView 的效能,控制垂直滑動
 * a2 繼承方法 onInterceptTouchEvent (ViewGroup)的 return true 將阻斷事件
 * a3 繼承方法 onTouchEvent(ViewGroup)的 return true 處理事件
 * a4 給顯示scrollview 可以允許上下移動的區域
 * a5 點擊指定區域 把ViewGroup Intercept 為 false
 * <p/>
 */
public class VerticalScrollView extends ScrollView {

    public static final String TAG = "VerticalScrollView";


    private float lastX;
    private float lastY;

    private float curX;
    private float curY;

    private float xDistance;
    private float yDistance;
    /**
     * Reset to true on each ACTION_DOWN; false means the current gesture began over a listed view
     * and will not be intercepted.
     */
    boolean intercept = true;

    /**
     * View ids looked up with findViewById among this view's descendants on every ACTION_DOWN;
     * when null, the hit test is skipped.
     */
    int viewScrollVertical[];

    public void setViewNeedScrollVertical(int viewScrollVertical[]) {
        this.viewScrollVertical = viewScrollVertical;
    }


    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d(TAG, " onInterceptTouchEvent invoke");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "MotionEvent.ACTION_DOWN");
                // Travel is summed from zero for each gesture, starting at the down point.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                intercept = true;
                if (viewScrollVertical != null)
                    // 指定關鍵物件
                    for (int i = 0; i < viewScrollVertical.length; i++) {
                        View view = findViewById(viewScrollVertical[i]);
                        // 物件在內容中的範圍, 與加上捲動量的觸控點比較
                        Rect bounds = new Rect();
                        if (view != null) {
                            // The drawing rect is in the child's own coordinates; offsetting it
                            // into this view's coordinates puts it in content space, so the touch
                            // point is compared after adding the scroll offset, with inclusive
                            // edges. Example: scrollY 300 and touch y 50 give content y 350, a hit
                            // if top <= 350 <= bottom.
                            view.getDrawingRect(bounds);
                            offsetDescendantRectToMyCoords(view, bounds);
                            Log.d(TAG, "  view.getLeft() " + view.getLeft()
                                    + "  view.getRight() " + view.getRight()
                                    + "  view.getTop() " + view.getTop()
                                    + "   view.getBottom() " + view.getBottom()
                                    + " ev.getX()  " + ev.getX()
                                    + "  ev.getY() " + ev.getY()
                                    + " ev.getRawX()  " + ev.getRawX()
                                    + "  ev.getRawY() " + ev.getRawY());
                        }
                        if (view != null
                                && bounds.left <= ev.getX() + getScrollX() &&
                                bounds.right >=
                                        ev.getX() + getScrollX() &&
                                bounds.top <= ev.getY() + getScrollY() &&
                                bounds.bottom >= ev.getY() + getScrollY()) {
                            // The first matching view decides, and later ids are not checked.
                            intercept = false;
                            break;
                        }

                    }

                break;

            case MotionEvent.ACTION_MOVE:
                // When intercept is false, ACTION_MOVE falls through to default and the method
                // returns false.
                if (intercept) {
                    Log.d(TAG, "MotionEvent.ACTION_MOVE");
                    float curX = ev.getX();
                    float curY = ev.getY();
                    // Absolute deltas are summed, so back-and-forth motion counts as well.
                    // Example: moves of (3,10) and (2,15) give x 5 and y 25; 5 < 5 fails, but a
                    // further (0,5) makes y 30, and 5 < 10 intercepts.
                    xDistance += Math.abs(curX - lastX);
                    yDistance += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;
                    // 垂直移動量明顯大於水平移動量時攔截事件
                    if (xDistance < yDistance - 20) {
                        // Returning true makes the framework cancel the child's gesture and send
                        // the remaining events to onTouchEvent.
                        return true;
                    }
                    break;
                }
            default:
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent p_event) {

        // Scrolling is done entirely by ScrollView; the result is only logged and returned
        // unchanged, and eventtype stays null for actions other than down and move.
        boolean handled=super.onTouchEvent(p_event);

        String eventtype=null;
        if (p_event.getAction() == MotionEvent.ACTION_DOWN) {
            eventtype= "ACTION_DOWN";
        } else if (p_event.getAction() == MotionEvent.ACTION_MOVE) {
            eventtype="ACTION_MOVE";
        }





        Log.d(TAG," onTouchEvent"
        +" eventtype: "+eventtype+"   onTouchEvent: "+handled);
        return handled;
    }


}
