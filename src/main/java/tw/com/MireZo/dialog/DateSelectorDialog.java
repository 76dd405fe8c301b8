/*
 * A popup for picking either a calendar date, shown in Gregorian or ROC-era form, or a length of
 * time in years, months and days, using plus and minus buttons. Every step changes both
 * selectedCalendar and the year/month/days counters, then update() redraws the three labels and
 * the preview for the chosen mode. Holding a button starts a background thread that posts a
 * message every timeGap ms to handler, which applies the same step on the handler's thread until
 * the finger lifts. The static hasShown flag is set when a dialog is built and cleared in
 * dismiss(). Callers read the result through getSelectedCalander or getSelectedDateLength.
 */
package tw.com.MireZo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import tw.com.MireZo.R;

public class DateSelectorDialog extends Dialog {
	/**
	 * Mode codes passed as DialogType to the two-argument constructor; update and
	 * getSelectedCalander branch on them.
	 */
	public static int TYPE_CHINESE_ROC = 1;
	public static int TYPE_AD = 0;
	public static int TYPE_DATE_LENGTH=2;
	
	/**
	 * Defaults to AD when the one-argument constructor is used. Any value other than the three
	 * codes leaves the labels unset and the preview empty.
	 */
	int DialogTpye = TYPE_AD;
	private TextView textview_preview, textview_year, textview_month,
			textview_day, textView_hint;
	RelativeLayout confirm, cancel;
	/**
	 * Starts at the current time. Every step moves it, even in time-length mode.
	 */
	private Calendar selectedCalendar;
	private static boolean singleInstance = true;
	/**
	 * Static, so it is shared by all instances. It is set true by each construction and cleared by
	 * dismiss.
	 */
	private static boolean hasShown = false;

	@Override
	public void dismiss() {
		hasShown = false;
		super.dismiss();
	}

	public DateSelectorDialog(Context context) {
		super(context);
		inti();

	}
	public DateSelectorDialog(Context context, int DialogType) {
		super(context);
		DialogTpye = DialogType;
		inti();

	}

	/**
	 * requestWindowFeature must run before setContentView, because Android rejects feature
	 * requests once content is added. Views must be found before addListener, which attaches to
	 * confirm and cancel. update runs last so the labels show the start state.
	 */
	private void inti() {
		thread = new Thread();
		hasShown = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_selector);
		selectedCalendar = Calendar.getInstance();
		textview_day = (TextView) findViewById(R.id.day);
		textview_month = (TextView) findViewById(R.id.month);

		textview_year = (TextView) findViewById(R.id.year);

		textView_hint = (TextView) findViewById(R.id.textview_hint);

		textview_preview = (TextView) findViewById(R.id.textview_preview);

		confirm = (RelativeLayout) findViewById(R.id.confirm);

		cancel = (RelativeLayout) findViewById(R.id.cancel);

		addListener();
		textView_hint.setVisibility(RelativeLayout.GONE);
		textview_preview.setVisibility(RelativeLayout.GONE);
		update();
	}
	/**
	 * A null Boolean throws here when unboxed.
	 */
	public void setIsToShowHint(Boolean isToShow){
		if(isToShow){ 
			textView_hint.setVisibility(RelativeLayout.VISIBLE);}
		else textView_hint.setVisibility(RelativeLayout.GONE);
	}
	public void setHint(String hintString){
		textView_hint.setText(hintString);
	}

	/**
	 * Rebuilds every label from the current state. Calendar.MONTH is zero-based, so a MONTH of 2
	 * shows as 3. In ROC mode the year is shifted by 1911, so a YEAR of 2000 shows 89.
	 */
	public void update() {
		String selectedDateString = "";

		if (DialogTpye == TYPE_AD) {
			selectedDateString = "西元" + selectedCalendar.get(Calendar.YEAR)
					+ "年" + (selectedCalendar.get(Calendar.MONTH) + 1) + "月"
					+ selectedCalendar.get(Calendar.DATE) + "日";
			textview_year.setText(selectedCalendar.get(Calendar.YEAR)+" 年");
			textview_day.setText(selectedCalendar.get(Calendar.DATE)+" 日");
			textview_month.setText((selectedCalendar.get(Calendar.MONTH) + 1)+" 月");

		} else if (DialogTpye == TYPE_CHINESE_ROC) {

			selectedDateString = "民國" + (selectedCalendar.get(Calendar.YEAR) - 1911)
					+ "年" + (selectedCalendar.get(Calendar.MONTH) + 1) + "月"
					+ selectedCalendar.get(Calendar.DATE) + "日";

			textview_year.setText((selectedCalendar.get(Calendar.YEAR) - 1911) + "");
			textview_day.setText("" + selectedCalendar.get(Calendar.DATE) );
			textview_month.setText("" + (selectedCalendar.get(Calendar.MONTH) + 1));
		}
		else if (DialogTpye == TYPE_DATE_LENGTH) { 
			// Days are shown only when non-zero or when both other parts are zero. For example
			// year=0, month=2, days=5 gives "2 月5 日", and all zeros give "0 日".
			if (year !=0) selectedDateString+=year+" 年";
			if (month !=0) selectedDateString+=month +" 月" ;
			if ((month ==0 && year ==0)||(days !=0))selectedDateString+= days +" 日";
			textview_year.setText(year+" 年");
			textview_day.setText(days+" 日");
			textview_month.setText(month+" 月");
		} 

		textview_preview.setText(selectedDateString);

	}
	/**
	 * Keeps the caller's Calendar object itself, so later button steps change that same instance.
	 */
	public void setDefaultCanlandar(Calendar defaultCalendar) {
		selectedCalendar = defaultCalendar;
		update();
	}
	/**
	 * Stores the values as given, with no range check. The minus buttons only count down while a
	 * value is above zero.
	 */
	public void setDefaultTimeLength(int year,int month,int days){
		this.year=year;
		this.month=month;
		this.days=days;
		update();
	}

	/**
	 * In length mode the calendar is rebuilt from now plus the offsets on each call, so earlier
	 * date steps are discarded. Adding years, then months, then days follows Calendar.add rules: a
	 * month add that lands past the month's end pins to its last day.
	 */
	public Calendar getSelectedCalander() { 
		if (DialogTpye == TYPE_DATE_LENGTH){
			selectedCalendar = Calendar.getInstance(); 
			selectedCalendar.add(Calendar.YEAR, year);
			selectedCalendar.add(Calendar.MONTH, month);
			selectedCalendar.add(Calendar.DATE, days); 
		}
		return selectedCalendar;
	}
	
	/**
	 * Returns a new array in the order year, month, days.
	 */
	public  int[] getSelectedDateLength(){
		int[] result={year,month,days};
		return result;
	}
	/**
	 * Replaces the default confirm listener, so the dialog no longer dismisses itself on confirm
	 * unless the given listener calls dismiss.
	 */
	public void setOnConfirmClickListener(View.OnClickListener onClickListener){
		confirm.setOnClickListener(onClickListener);
	}

	private void addListener() {
		ImageButton dayP = ((ImageButton) findViewById(R.id.dayP));
		ImageButton dayM = ((ImageButton) findViewById(R.id.dayM));

		ImageButton monthP = ((ImageButton) findViewById(R.id.monthP));
		ImageButton monthM = ((ImageButton) findViewById(R.id.monthM));

		ImageButton yearP = ((ImageButton) findViewById(R.id.yearP));
		ImageButton yearM = ((ImageButton) findViewById(R.id.yearM));

		// By default both confirm and cancel only dismiss.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

		dayP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				 
				// Calendar and counter move together, so whichever mode is active stays in step.
				selectedCalendar.add(Calendar.DAY_OF_YEAR, 1);			
				days++; 
				update();

			}
		});
		dayP.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Starts a repeat loop. Returning false leaves the long press unconsumed, so the
				// ordinary click still fires on release and adds one more step.
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_pDate;
							// Unlike the other buttons, each step is scheduled one gap ahead
							// rather than sent at once. removeMessages on release drops any still
							// pending.
							handler.sendMessageAtTime(msg,
									SystemClock.uptimeMillis() + timeGap);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		// On ACTION_UP it clears queued messages for this key, stops the loop, and interrupts the
		// sleeping thread so it exits promptly. Returning false lets the view still run its own
		// click handling.
		dayP.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_pDate);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});
		dayM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCalendar.add(Calendar.DAY_OF_YEAR, -1);
				// The counter stops at zero, but the calendar still goes back a day.
				if (days >0) days--; 
				update();
			}
		});
		dayM.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_mDate;
							// Posts the step at once, then sleeps timeGap before the next one.
							handler.sendMessage(msg);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		dayM.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_mDate);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});

		monthP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month steps use Calendar.add, so the day may be pinned to the last day of a
				// shorter month.
				selectedCalendar.add(Calendar.MONTH, 1);
				month++;
				update();
			}
		});
		monthP.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_pMonth;
							handler.sendMessage(msg);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		monthP.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_pMonth);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});

		monthM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCalendar.add(Calendar.MONTH, -1);
				// The counter floor is zero; the calendar keeps moving back a month.
				if (month>0)month--;
				update();
			}
		});
		monthM.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_mMonth;
							handler.sendMessage(msg);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		monthM.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_mMonth);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});

		yearP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The year counter and the calendar year rise together.
				selectedCalendar.add(Calendar.YEAR, 1);
				year++;
				update();
			}
		});
		yearP.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_pYear;
							handler.sendMessage(msg);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		yearP.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_pYear);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});

		yearM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCalendar.add(Calendar.YEAR, -1);
				// The year counter stays at zero or above; the calendar can still go back.
				if (year>0)year--;
				update();

			}
		});
		yearM.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				btnOnLongClick = true;
				thread = new Thread() {
					@Override
					public void run() {
						while (btnOnLongClick == true) {
							Message msg = new Message();
							msg.what = KEY_mYear;
							handler.sendMessage(msg);
							try {
								Thread.sleep(timeGap);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				thread.start();
				return false;
			}
		});
		yearM.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeMessages(KEY_mYear);
					btnOnLongClick = false;
					if (thread != null)
						thread.interrupt();
				}
				return false;
			}
		});

	}

	/**
	 * Delay in ms between repeated steps while a button is held, about five steps per second.
	 */
	final int timeGap = 200;
	/**
	 * Shared by all six buttons. It is written on the UI thread and read by the loop thread to
	 * decide whether to keep posting.
	 */
	boolean btnOnLongClick = false;

	Runnable runnable;
	// Applies the repeated steps posted while a +/- button is held down
	Handler handler = new Handler() {
		// Created with the field initializer, so it runs on the looper of the thread that built
		// the dialog. Each case repeats the matching tap listener, keeping the same zero floor for
		// the minus keys.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// DATE and DAY_OF_YEAR both move by one day under Calendar.add, so this matches the
			// tap on dayP.
			case KEY_pDate:
				selectedCalendar.add(Calendar.DATE, 1);
				days++;
				update();
				break;
			case KEY_mDate:
				selectedCalendar.add(Calendar.DATE, -1);
				if(days >0)days--;
				update();
				break;
			case KEY_pMonth:
				selectedCalendar.add(Calendar.MONTH, 1);
				month++;
				update();
				break;
			case KEY_mMonth:
				selectedCalendar.add(Calendar.MONTH, -1);
				if (month>0)month--;
				update();
				break;
			case KEY_pYear:
				selectedCalendar.add(Calendar.YEAR, 1);
				year++;
				update();
				break;
			case KEY_mYear:
				selectedCalendar.add(Calendar.YEAR, -1);
				if (year > 0 ) year--;
				update();
				break;
			}

		}
	};
	/**
	 * Holds only the most recent repeat thread. The touch listeners interrupt it on release.
	 */
	Thread thread;
	
	/**
	 * Counters for time-length mode. They start at zero and are changed together with
	 * selectedCalendar on each step.
	 */
	int year = 0;
	int month = 0;
	int days = 0;

	/**
	 * Message codes for handler, distinct values 0 to 5, one per button and direction.
	 */
	final static int KEY_pYear = 4;
	final static int KEY_mYear = 5;
	final static int KEY_pMonth = 2;
	final static int KEY_mMonth = 3;
	final static int KEY_pDate = 0;
	final static int KEY_mDate = 1;
}
