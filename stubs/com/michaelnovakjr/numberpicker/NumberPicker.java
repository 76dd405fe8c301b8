/*
 * Stand-in written for this project: a small replacement for the michaelnovakjr NumberPicker widget (not
 * served by any registry here). A horizontal LinearLayout built in code: a "-" button, the value and a "+"
 * button. The value wraps around at both ends of the range; holding a button repeats every setSpeed ms.
 */
package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final Handler handler = new Handler();
	private final TextView text;
	private int start;
	private int end;
	private int current;
	private String[] displayedValues;
	private long speed = 300;
	private OnChangedListener listener;
	private int repeatStep;

	private final Runnable repeater = new Runnable() {
		public void run() {
			if (repeatStep != 0) {
				changeCurrent(current + repeatStep);
				handler.postDelayed(this, speed);
			}
		}
	};

	public NumberPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		text = new TextView(context);
		text.setTextSize(21);
		text.setGravity(Gravity.CENTER);
		text.setMinEms(2);
		addView(makeButton(context, "-", -1));
		addView(text);
		addView(makeButton(context, "+", 1));
		setRange(0, 100);
	}

	private Button makeButton(Context context, String label, final int step) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeCurrent(current + step);
			}
		});
		button.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				repeatStep = step;
				handler.post(repeater);
				return true;
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					repeatStep = 0;
					handler.removeCallbacks(repeater);
				}
				return false;
			}
		});
		return button;
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/** displayedValues[i] is shown for the value start + i. A current value outside the range moves into it. */
	public void setRange(int start, int end, String[] displayedValues) {
		this.start = start;
		this.end = end;
		this.displayedValues = displayedValues;
		current = Math.max(start, Math.min(end, current));
		updateView();
	}

	public void setCurrent(int current) {
		this.current = current;
		updateView();
	}

	public int getCurrent() {
		return current;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	private void changeCurrent(int value) {
		if (value > end) {
			value = start;
		} else if (value < start) {
			value = end;
		}
		int old = current;
		current = value;
		updateView();
		if (listener != null && old != value) {
			listener.onChanged(this, old, value);
		}
	}

	private void updateView() {
		int index = current - start;
		text.setText(displayedValues != null && index >= 0 && index < displayedValues.length
				? displayedValues[index] : String.valueOf(current));
	}
}
