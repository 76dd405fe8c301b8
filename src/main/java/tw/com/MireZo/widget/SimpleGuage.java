/*
 * A horizontal bar gauge built from an inflated layout: three frame views, a content bar and a
 * value label. updateGauge writes the label according to displayMode and sets the bar width to
 * currentValue/total of the measured width less 8dp. onMeasure stores the offered size and calls
 * updateGauge, and setValue, setMaxValue and setDisplayMode call it too. inti must run after
 * inflation because it looks up the child views every other method uses.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.MireZo.R;

public class SimpleGuage extends RelativeLayout {
	View view;
	Context context;
	
	View frameLeft;
	View frameBottom;
	View frameRight;
	View contentBar;
	TextView textViewValue;
	/**
	 * Starts showing 60 of 100 until set otherwise.
	 */
	int currentValue=60;
	int total=100;
	/**
	 * Offered width and height, recorded in onMeasure; w is 0 until the first measure pass.
	 */
	int w,h;
	int displayMode = 0;
	String unitString = "";
	float density = 1;
	
	public SimpleGuage(Context context) {
		super(context);
		
		this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.simple_guage_layout, this);
		inti();
	}
	 
	
	public SimpleGuage(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // Reads the SimpleGuage styleable attributes from the XML; inti runs first so the frame
	    // views exist when colours are applied.
	    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleGuage,0, 0);
		this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.simple_guage_layout, this);
		inti();
		try {
			// Falls back to the fixed green when the layout gives no frameColor.
			int frameColor = a.getColor(R.styleable.SimpleGuage_frameColor,Color.parseColor("#20804D"));
			frameBottom.setBackgroundColor(frameColor);
			frameLeft.setBackgroundColor(frameColor);
			frameRight.setBackgroundColor(frameColor);
			int barColor =  a.getColor(R.styleable.SimpleGuage_frameColor,Color.parseColor("#7D0E0E"));
			contentBar.setBackgroundColor(barColor);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setFrameColor(int frameColor) {
		frameBottom.setBackgroundColor(frameColor);
		frameLeft.setBackgroundColor(frameColor);
		frameRight.setBackgroundColor(frameColor);
	}
	
	public void setBarColr(int barColor) {
		contentBar.setBackgroundColor(barColor);
	}
	
	public void setTextSize(int sizeInSp) {
		textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeInSp);
	}
	
	/**
	 * Display modes for updateGauge; any other value leaves the label text unchanged.
	 */
	static public int CurrentValueAndTotal = 0;
	static public int CurrentValueOnly = 1;
	static public int Hide = 2;
	
	void setDisplayMode(int mode) {
		displayMode = mode;
		updateGauge();
	}
	
	
	public void setMaxValue(int total) {
		this.total = total;
		updateGauge();
	}
	
	public int getMaxValue() {
		return total;
	}
	
	public int getCurrentValue() {
		return currentValue;	
	}
	
	public void setValue(int value) {
		currentValue = value;
		updateGauge();
	}
	
	/**
	 * Not redrawn here; the unit appears at the next updateGauge call.
	 */
	public void setUnit(String unit) {
		unitString = unit;
	}
	
	void updateGauge() {
		if (displayMode == CurrentValueAndTotal) {
			textViewValue.setText(currentValue + "/" + total+unitString);
		} else if (displayMode == CurrentValueOnly) {
			textViewValue.setText(currentValue + unitString);
		} else if (displayMode == Hide) {
			textViewValue.setText("");
		} 
	
		ViewGroup.LayoutParams barLayoutPrams = contentBar.getLayoutParams();
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Float division keeps fractions: 60/100 gives 0.6.
		float ratio = (float)currentValue/total;
		int w = view.getWidth();
		// Uses the measured width field: w=300 px at density 2 and ratio 0.6 gives (300-16)*0.6 =
		// 170.4, cut to 170 px.
		barLayoutPrams.width = (int)((this.w-8*density)*ratio);
		contentBar.setLayoutParams(barLayoutPrams);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        // Recomputes the bar on each measure pass so it follows the current size.
        updateGauge();
    }
    
	void inti() {
		// Pixels per dp, used to turn the 8dp inset into pixels.
		density = context.getResources().getDisplayMetrics().density;
		frameLeft =  view.findViewById(R.id.v_guage_frame1);
		frameBottom =  view.findViewById(R.id.v_guage_frame2);
		frameRight =  view.findViewById(R.id.v_guage_frame3);
		contentBar =  view.findViewById(R.id.v_guage_content);
		textViewValue = (TextView)findViewById(R.id.textView_guageValue );
	}
}
