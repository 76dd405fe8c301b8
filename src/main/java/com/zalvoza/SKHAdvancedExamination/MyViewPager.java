/*
 * A ViewPager that takes over a drag only when the drag is clearly horizontal and did not start on
 * one of the child views registered through setViewNeedScrollHorizontal. onInterceptTouchEvent
 * resets its gesture fields on each ACTION_DOWN and updates them on each ACTION_MOVE, so it relies
 * on seeing the events of a gesture in order.
 */
package com.zalvoza.SKHAdvancedExamination;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager extends ViewPager
{
	static final String TAG = "MyViewPager";

	/**
	 * Path lengths along each axis since the last ACTION_DOWN, and the previous touch point that
	 * the next move is measured from.
	 */
	float xDistance, yDistance, lastX, lastY;
	/**
	 * Cleared for the whole gesture when its ACTION_DOWN lands inside a registered view, so later
	 * moves are never taken from that view.
	 */
	boolean intercept = true;

	/**
	 * View ids looked up with findViewById on each ACTION_DOWN; null means no view is exempt.
	 */
	int viewScrollHorizontal[];

	public MyViewPager(Context context)
	{
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setViewNeedScrollHorizontal(int scrollHorizontal[])
	{
		viewScrollHorizontal = scrollHorizontal;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean intercepted = false;
		// Called for every event so the base pager keeps its own drag tracking up to date, though
		// its answer is only logged.
		final boolean superIntercept = super.onInterceptTouchEvent(ev);
		View view = null;
		Log.d(TAG, "onInterceptTouchEvent:  " + superIntercept);

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "MotionEvent.ACTION_DOWN");

			yDistance = 0.0f;
			xDistance = 0.0f;
			lastX = ev.getX();
			lastY = ev.getY();
			intercept = true;

			// Touches starting on a horizontally scrolling child view are left to that view
			if (viewScrollHorizontal != null)
			{
				for (int i = 0; i < viewScrollHorizontal.length; i++)
				{
					view = findViewById(viewScrollHorizontal[i]);

					if (view != null)
					{
						Log.d(TAG, "  view.getLeft() " + view.getLeft() + "  view.getRight() " + view.getRight() + "  view.getTop() "
								+ view.getTop() + "   view.getBottom() " + view.getBottom() + " ev.getX()  " + ev.getX() + " ev.getY() "
								+ ev.getY() + " ev.getRawX()  " + ev.getRawX() + "  ev.getRawY() " + ev.getY());

						if (view.getLeft() <= ev.getX() && view.getRight() >= ev.getX() && view.getTop() <= ev.getY()
								&& view.getBottom() >= ev.getY())
						{
							intercept = false;
							break;
						}
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (intercept)
			{
				float curX = ev.getX();
				float curY = ev.getY();
				xDistance += Math.abs(curX - lastX);
				yDistance += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;

				// The sums are absolute, so back-and-forth motion counts in full. For example,
				// moves of (8,1) then (6,2) give 14 against 3, and since 14 > 13 the pager takes
				// over the gesture.
				if (xDistance > yDistance + 10)
				{
					Log.d(TAG, "MotionEvent.ACTION_MOVE intercepted");
					intercepted = true;
					break;
				}
			}
			intercepted = false;
			break;
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		final boolean onTouchEvent = super.onTouchEvent(ev);
		String eventtype = null;

		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			eventtype = "ACTION_DOWN";
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			eventtype = "ACTION_MOVE";
		}
		Log.d(TAG, " onTouchEvent eventtype: " + eventtype + "   onTouchEvent: " + onTouchEvent);

		return onTouchEvent;
	}
}
