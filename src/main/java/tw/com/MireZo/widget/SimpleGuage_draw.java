/*
 * Holds the state of a bar gauge, current value, total, unit, display mode and default frame and
 * bar colours, behind plain setters and getters. The setters only store values; none of them
 * redraws or notifies anything, and nothing is inflated.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.MireZo.R;

public class SimpleGuage_draw extends RelativeLayout {
	Context context;
	
	View frameLeft;
	View frameBottom;
	View frameRight;
	View contentBar;
	TextView textViewValue;
	/**
	 * Both start at zero, unlike SimpleGuage's 60 of 100.
	 */
	int currentValue=0;
	int total=0;
	int displayMode = 0;
	String unitString = "";
	float density = 1;
	/**
	 * Defaults matching SimpleGuage's fallback frame and bar colours.
	 */
	int frameColor=Color.parseColor("#20804D");
	int barColor=Color.parseColor("#7D0E0E");
	
	
	public SimpleGuage_draw(Context context) {
		super(context);
		
		this.context = context;
        inti();
	}
	 
	
	public SimpleGuage_draw(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // Reads the same styleable attributes as SimpleGuage.
	    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleGuage,0, 0);
		this.context = context;
		try {
			a.getColor(R.styleable.SimpleGuage_frameColor,Color.parseColor("#20804D"));
			a.getColor(R.styleable.SimpleGuage_frameColor,Color.parseColor("#7D0E0E"));
		} catch(Exception e) {
			e.printStackTrace();
		}
        inti();
		
	}
	
	/**
	 * Same display-mode codes as SimpleGuage: value and total, value only, or hidden.
	 */
	static public int CurrentValueAndTotal = 0;
	static public int CurrentValueOnly = 1;
	static public int Hide = 2;
	void setDisplayMode(int mode) {
		displayMode = mode;

	}
	
	/**
	 * Only stores the value; nothing is recomputed.
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	
	public int getTotal() {
		return total;
	}
	
	public int getCurrentValue() {
		return currentValue;	
	}
	
	public void setValue(int value) {
		currentValue = value;
	}
	
	public void setUnit(String unit) {
		unitString = unit;
	}
	
	void updateGauge() {
	}
	
	void inti() {

	}
}
