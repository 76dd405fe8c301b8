/*
 * A month calendar widget whose grid is filled by the inner GridCellCalendarAdapter, which
 * rebuilds three parallel lists (cell text, a "day-month-year" value, a colour code) from its
 * calendar on each notifyDataSetChanged. The prev/next areas shift that same adapter calendar by
 * one month and trigger a rebuild. A cell click parses the cell's value, optionally toggles it in
 * selectedDateList, and reports the date to the registered listener. inti must have run before
 * selection or cleanup methods are called, since they use the adapter it creates.
 */
package tw.com.MireZo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.MireZo.R;

public class SimpleCalendar extends LinearLayout implements View.OnClickListener {
	private View view;
	private Context context;
    private GridCellCalendarAdapter adapter;
    private Calendar mcalendar; 
    private RelativeLayout relativeLayout_ToPrevMonth;
    private RelativeLayout relativeLayout_ToNextMonth;
	private TextView textview_currentMonthIndicator;
    private GridView GridView_calendar;
	private static final String TAG = "SimpleCalendar";
	
	public interface OnDateSelectedListener {
		public void onDateSelectedEvent(int day,int month,int Year,Calendar calendar);
	}
	/**
	 * Clicks are reported, and selection toggled, only while this is non-null.
	 */
	private OnDateSelectedListener mOnDateSelectedListener = null;
	
	private boolean selectionModeEnabled = false;
	private boolean selectionMode_SingleSelection = false;
	/**
	 * Stays null until enableSelectionMode(true, ...) or cleanAllDateSelection assigns a list;
	 * getView reads it only while selection mode is on.
	 */
	private ArrayList<String> selectedDateList = null;
	
	public SimpleCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root the layout is attached to this and the root itself is returned, so
        // view is this LinearLayout.
        view =inflater.inflate(R.layout.simple_calendar_layout, this);
        this.context = context;

		// The layout editor preview skips wiring, so no adapter or listeners exist there.
		if (!this.isInEditMode()) {
			inti();
		}
	}
	
	/**
	 * Enabling starts a fresh empty selection; disabling clears the selection and redraws the
	 * grid. Returns the mode flag just set.
	 */
	public boolean enableSelectionMode(boolean isToShow , boolean isSingleSelection) {
		selectionModeEnabled = isToShow;
		selectionMode_SingleSelection = isSingleSelection;
		if (!selectionModeEnabled) {
			cleanAllDateSelection();
		} else {
			selectedDateList = new ArrayList<String>();
		}
		return selectionModeEnabled;
	}
	
	/**
	 * notifyDataSetChanged here also rebuilds the adapter's lists from its calendar before the
	 * grid redraws without highlights.
	 */
	public void cleanAllDateSelection() {
			selectedDateList = new ArrayList<String>();
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list; entries use the cell value format, day-month-year with a 1-based
	 * month and no zero padding, such as 5-3- followed by the year.
	 */
	public ArrayList<String> getSelectedDateList(){
		return selectedDateList;
	}
	
	public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) 
	{		
		mOnDateSelectedListener = onDateSelectedListener;
	}	
	void inti() {
        // Header shows the month the calendar starts on; Calendar.MONTH is zero-based, hence the
        // +1.
        mcalendar = Calendar.getInstance(Locale.getDefault());
        relativeLayout_ToPrevMonth = (RelativeLayout) view.findViewById(R.id.prevMonth);
        relativeLayout_ToPrevMonth.setOnClickListener(this);

        textview_currentMonthIndicator = (TextView) view.findViewById(R.id.currentMonth);
        textview_currentMonthIndicator.setText(mcalendar.get(Calendar.YEAR)+"年"+(mcalendar.get(Calendar.MONTH)+1)+"月");

        relativeLayout_ToNextMonth = (RelativeLayout) view.findViewById(R.id.nextMonth);
        relativeLayout_ToNextMonth.setOnClickListener(this);

        GridView_calendar = (GridView) view.findViewById(R.id.calendar);
        
        // Initialize calendar adapter
        adapter = new GridCellCalendarAdapter(context,R.id.textview_dateIndiator,Calendar.getInstance());
        adapter.notifyDataSetChanged();
        GridView_calendar.setAdapter(adapter);

        //GridView listener for clicked on a day
        GridView_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Local copy of the listener field, checked once for null before use.
                OnDateSelectedListener OnDateSelectedListener = mOnDateSelectedListener;
                 try {
					if(OnDateSelectedListener!=null) {
						// arg2 is the grid position, which indexes the parallel lists; a weekday
						// header holds "title", whose parseInt throws and lands in the catch, so
						// header clicks do nothing.
						String clickedCellString = adapter.cellFullValueList.get(arg2);
						String[] tempString =clickedCellString.split("-");
						
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.DATE, Integer.parseInt(tempString[0]));
						// Cell values store a 1-based month, Calendar wants it 0-based.
						calendar.set(Calendar.MONTH, Integer.parseInt(tempString[1])-1);
						calendar.set(Calendar.YEAR, Integer.parseInt(tempString[2]));
						// Selection is toggled only inside the listener check, so with no listener
						// set a click changes no selection.
						if (selectionModeEnabled) {
							TextView textView = (TextView) arg1.findViewById(R.id.textview_dateIndiator);
							if (selectedDateList.contains(clickedCellString)) {
								selectedDateList.remove(clickedCellString);
								textView.setBackgroundResource(CELL_BG);
							} else {
								// Clearing comes before adding, otherwise the date just picked
								// would be wiped with the rest; the clear also redraws the grid.
								if (selectionMode_SingleSelection) {
									cleanAllDateSelection();
								}
								textView.setBackgroundResource(CELL_BG_PRESSED);
								selectedDateList.add(clickedCellString);
							}	
						}
						// The listener gets the 1-based month from the string, while calendar
						// holds it 0-based.
						mOnDateSelectedListener.onDateSelectedEvent(Integer.parseInt(tempString[0]), Integer.parseInt(tempString[1]), Integer.parseInt(tempString[2]),calendar);	
					}
                 }catch (NumberFormatException e) {
                	 Log.d(TAG,"Invaild date: Click on title of calendar!");
                 }
            }
        });

    }
    
    
    
    @Override
    public void onClick(View v) {
        // getSelectedCalendar returns the adapter's own object, so adding a month here moves the
        // adapter too; from January, add(-1) rolls to December of the year before.
        if (v == relativeLayout_ToPrevMonth) {
            mcalendar = adapter.getSelectedCalendar();
            mcalendar.add(Calendar.MONTH, -1);
            textview_currentMonthIndicator.setText(mcalendar.get(Calendar.YEAR)+"年"+(mcalendar.get(Calendar.MONTH)+1)+"月");
            // Rebuilds the lists for the new month, then invalidateViews redraws cells the grid
            // already holds.
            adapter.notifyDataSetChanged();
            GridView_calendar.invalidateViews();
        }
        if (v == relativeLayout_ToNextMonth) {
            mcalendar = adapter.getSelectedCalendar();
            mcalendar.add(Calendar.MONTH, +1);
            textview_currentMonthIndicator.setText(mcalendar.get(Calendar.YEAR)+"年"+(mcalendar.get(Calendar.MONTH)+1)+"月");
            adapter.notifyDataSetChanged();
            GridView_calendar.invalidateViews();
       }   
    }
       
    /**
     * Builds and renders the grid cells: an optional weekday row, trailing days of the previous
     * month, every day of the shown month, and leading days of the next month to finish the last
     * row of seven.
     */
    public class GridCellCalendarAdapter extends BaseAdapter {
        private static final String tag = "GridCellAdapter";
        private final Context _context;

        /**
         * textviewStringList, cellFullValueList and cellTextColorList are always rebuilt together
         * and share one index per grid position.
         */
        private List<String> textviewStringList; // Days and Value of the cell 
        public List<String> cellFullValueList; // Day (Date_month_year) 
        private List<Integer> cellTextColorList; // Color of the cell 
        
        /**
         * The shown month; rebuilding leaves it set to day 1 of that month.
         */
        private Calendar selectedCalendar;
        /**
         * Now, used only to mark today's cell.
         */
        private Calendar currentCalendar;
        
        private final String[] weekdays = new String[]{
        		   "Sun", "Mon", "Tue", "Wed",
        		    "Thu", "Fri", "Sat"
        	};
        private final String[] months = new String[] { 
        		"January", "February", 
        		"March", "April", "May", 
        		"June", "July", "August", "September", 
        		"October", "November", "December" 
        		};
 
        int prevMonthDays;
        private int prevMonthSpaces;
        
        private String KEY_title ="title";
        
        /**
         * 1-based month and year of the shown month, set on each rebuild.
         */
        public int currentMonth = -1;
        public int currentYear= -1;
        
        private boolean showTitleOfCalender = true;
        
        /**
         * Codes stored in cellTextColorList; getView maps each to one of the outer colour fields.
         */
        public final static int COLOR_NOT_THIS_MONTH = 0;
        public final static int COLOR_TEXT = 1;
        public final static int COLOR_VACATION = 2;
        public final static int COLOR_TITLE = 3;
        public final static int BLUE = 4;
        
        /***
         * Constructor
         * 
         * @param context
         * @param textViewResourceId
         * @param selectedCalendar
         */
        public GridCellCalendarAdapter(Context context, int textViewResourceId,Calendar selectedCalendar) {
            this._context = context;
            this.selectedCalendar = selectedCalendar;
            this.currentCalendar = Calendar.getInstance();
            updateCalendarWithCurrentMonth(); 	
        }
       
        /**
         * Takes effect only at the next rebuild through notifyDataSetChanged.
         */
        public void showTitleOfCalendar(boolean isToShow) {
        	showTitleOfCalender = isToShow;
        }
 
        @Override
        public String getItem(int position) {
            return textviewStringList.get(position);
        }
 
        public int getPrevMonthSpaces() {
            return prevMonthSpaces;
        }
        
        /**
         * The lists are rebuilt before observers are told, so the grid reads the new count.
         */
        @Override
        public void notifyDataSetChanged() {
            updateCalendarWithCurrentMonth();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return textviewStringList.size();
        }
        
        public Calendar getSelectedCalendar() {
			return selectedCalendar;
        	
        }
        
        /**
         * Clears all three lists, then appends cells in grid order; the calendar is stepped back
         * one month to read the previous month's length and forward again.
         */
        private void updateCalendarWithCurrentMonth() {
            textviewStringList = new ArrayList<String>();
            cellFullValueList = new ArrayList<String>();
            cellTextColorList = new ArrayList<Integer>();
            prevMonthSpaces = 0;

            int thisMonthSpaces;
            thisMonthSpaces = this.selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            this.selectedCalendar.add(Calendar.MONTH, -1);
            int daysInPrevMonth = this.selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            this.selectedCalendar.add(Calendar.MONTH, +1);
            currentMonth = this.selectedCalendar.get(Calendar.MONTH)+1;
            currentYear = this.selectedCalendar.get(Calendar.YEAR);
            
 
            // Find the first weekday of the current month
            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
 
            // DAY_OF_WEEK is 1 for Sunday to 7 for Saturday, so a month starting Wednesday (4)
            // gets 3 leading cells.
            prevMonthSpaces =   selectedCalendar.get(Calendar.DAY_OF_WEEK)-1;
 
            // Add  days to the GridView 
            if (showTitleOfCalender) { 
	            for (int i = 0; i < 7; i++) {
	                textviewStringList.add(weekdays[i]);
	                // Index 0 (Sun) and 6 (Sat) get the weekend colour.
	                if (i==0||i==6) {
	                	cellTextColorList.add(COLOR_VACATION);
	                } else {
	                	cellTextColorList.add(COLOR_TITLE);
	                }
	                cellFullValueList.add(KEY_title);
	            }
            }
            
            
            // Days from previous month     
           
            for (int i = 0; i < prevMonthSpaces; i++) {
            	// Continuing the Wednesday example with a 30-day previous month: 30-3+1 = 28,
            	// giving cells 28, 29 and 30.
            	textviewStringList.add(String.valueOf((daysInPrevMonth-prevMonthSpaces+1)+i));
            	cellTextColorList.add(COLOR_NOT_THIS_MONTH);
            	// For January this writes December of the year before in the cell value.
            	cellFullValueList.add((daysInPrevMonth-prevMonthSpaces+1)+i + "-" + (currentMonth==1?12:currentMonth-1) + "-" + (currentMonth==1?currentYear-1:currentYear));
            }
            
            //Day from this month
            for (int i = 1; i <= thisMonthSpaces; i++) {
                textviewStringList.add(String.valueOf(i));
                cellTextColorList.add(COLOR_TEXT);
                cellFullValueList.add(i + "-" + currentMonth + "-" + currentYear);
            }
            
            //Day days from next moanth to complete table
            for (int i = 0; i < textviewStringList.size()%7; i++) {
            	textviewStringList.add(String.valueOf(i+1));
            	// For December this writes January of the year after.
            	cellFullValueList.add((i+1) + "-" + (currentMonth==12?1:currentMonth+1) + "-" + (currentMonth==12?currentYear+1:currentYear));
            	cellTextColorList.add(COLOR_NOT_THIS_MONTH);
            }
            
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        //Cells indexes and styles
        private TextView textview_dateIndicator;
          
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells may be recycled, so background, typeface and colour are reset on every call
            // before the cell's own styling.
            Log.d(tag,"getView ...");
            View cellView = convertView; 
            // Add gridcell  
            if (cellView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cellView = inflater.inflate(R.layout.gridcell_calendar, parent, false);
            }
            
            textview_dateIndicator = (TextView) cellView.findViewById(R.id.textview_dateIndiator);
            textview_dateIndicator.setBackgroundResource(CELL_BG);
            String[] day_Color = textviewStringList.get(position).split("-");
            textview_dateIndicator.setText(textviewStringList.get(position));
            textview_dateIndicator.setTypeface(null, Typeface.NORMAL);
            
            // A code outside the four handled ones leaves whatever colour the recycled view had.
            if (cellTextColorList.get(position)==COLOR_NOT_THIS_MONTH) {
    			 textview_dateIndicator.setTextColor(textColorNotThisMonth); 
    		 } else if (cellTextColorList.get(position)==COLOR_TEXT) {
    			 textview_dateIndicator.setTextColor(textColorCellText);
    		 } else if (cellTextColorList.get(position)==COLOR_VACATION) {
    			 textview_dateIndicator.setTextColor(textColorVactaion);
    		 } else if (cellTextColorList.get(position)==COLOR_TITLE) {
    			 textview_dateIndicator.setTextColor(textColorTitle);
    		 }
            
			 try {
				 // Highlights the cell when its day-month-year value equals any selected entry.
				 if (selectionModeEnabled) {
					boolean contain = false;
					for(int i = 0 ; i<selectedDateList.size() ; i++) {
						Log.d("postion:" + position +"  selectedDateList size"+ selectedDateList.size(), selectedDateList.get(i) + "  " +cellFullValueList.get(position));
						if(selectedDateList.get(i).equals(cellFullValueList.get(position))) {
							contain = true;
							break;
						}
					}
					if(contain) {
						textview_dateIndicator.setBackgroundResource(CELL_BG_PRESSED);
					}	
				}
				 // Title cells throw here from parseInt and get the title background. Only the
				 // shown month's own day with today's number, month and year is marked as today.
				 if (currentCalendar.get(Calendar.MONTH)==selectedCalendar.get(Calendar.MONTH) && Integer.parseInt(textviewStringList.get(position)) == this.currentCalendar.get(Calendar.DATE) && currentCalendar.get(Calendar.YEAR)==selectedCalendar.get(Calendar.YEAR) && cellTextColorList.get(position)==COLOR_TEXT) {
					 textview_dateIndicator.setTypeface(null, Typeface.BOLD);
					 textview_dateIndicator.setTextColor(textColorToday);
				 }	
			 } catch (NumberFormatException e) {
				 textview_dateIndicator.setBackgroundResource(CELL_TITLE_BG);
			 }
			 
        	return cellView;
        }
    }
	/**
	 * Drawables and colours read by getView on each draw; changing one shows at the next redraw.
	 */
	public int CELL_TITLE_BG  = R.drawable.cell_title_bg;
	public int CELL_BG_PRESSED = R.drawable.cell_bg_pressed;
	public int CELL_BG = R.drawable.calendar_button_bg_selector;
	public int textColorTitle = Color.parseColor("#FF3F4543");
	public int textColorCellText = Color.parseColor("#000000");
	public int textColorNotThisMonth = Color.LTGRAY;
	public int textColorToday = Color.BLUE;
	public int textColorVactaion = Color.parseColor("#ff0000");
        
}
