/*
 * Builds a URL for a line-chart image from public fields the caller sets, with getUrl reading the
 * title, size, axis flags, labels, line names, colours and the integer series in LinesData and
 * joining them as query parameters. Each series is rescaled to 0..100 between a minimum and a
 * maximum bound, and the real bounds are shown on the y axis instead. Bounds left at -1 are
 * derived from the data during getUrl and written back into the fields.
 */
package tw.com.MireZo;

import android.net.Uri;

import java.util.ArrayList;

public class GooleLineChartHelper {
	/**
	 * Hex RGB colours handed out in order when no matching colour list is given, so only the first
	 * twelve lines can get one.
	 */
	static final String[] defaultColorNameArray={"FA8000","BE0200","BE005D","BE00BC","BCBE00","5DBE00","00BE02","00A052","009EA0","005DBE","0200BE","6100BE"};
	
	public String title=null;
	public String[] colorArrayOfLines =null;
	public String[] nameArrayOfLines =null;
	public boolean showXAxisUnit=true;
	public boolean showYAxisUnit=true;
	/**
	 * -1 means the bound is derived from the data in getUrl, so -1 itself cannot be used as an
	 * explicit bound.
	 */
	public int minValueBound=-1;
	public int maxValueBound=-1;
	public int height=400;
	public int width=700;
	public float upperBlankRatio=0.1f;
	public float lowerBlankRatio=0.1f;
	
	private final float defualtGridLineWidth=10f;
	private final float defaultGridLineHeight=20f;
	/**
	 * -1 means the default is used: a grid step height of 20, and a width of 10, or 100 divided by
	 * the x label count when labels are set.
	 */
	public float dottedLineWidth = -1;
	public float dottedLineHeight = -1;
	public String[] xAxisUnitNamesArray=null;
	
	/**
	 * One inner list per line; lines are separated by | in the data parameter and points by
	 * commas.
	 */
	public ArrayList<ArrayList<Integer>>LinesData=new ArrayList
			<ArrayList<Integer>>();
	
	public void clearLines(){
		LinesData=new ArrayList
				<ArrayList<Integer>>();
	}
	public String getUrl(){
		StringBuilder subfix = new StringBuilder();
		subfix.append("cht=lc");
		// Title
		if(title!=null){
			subfix.append("&chtt="+Uri.encode(title));
		}
		// Size
		subfix.append("&chs="+width+"x"+height);
		
		// Value bound
		if(minValueBound ==-1 || maxValueBound ==-1){
			// The smallest and largest values over all lines are found even when only one bound is
			// -1, and only the bound that is -1 is replaced.
			int maxValueInLine= Integer.MIN_VALUE;
			int minValueInLine=Integer.MAX_VALUE;
			for(int i=0;i<LinesData.size();i++){
				for(int j=0;j<LinesData.get(i).size();j++){
					if(LinesData.get(i).get(j) > maxValueInLine)
						maxValueInLine=LinesData.get(i).get(j);
					if(LinesData.get(i).get(j) < minValueInLine)
						minValueInLine=LinesData.get(i).get(j);
					
				}
			}
			// Padding is the data range times the blank ratio, truncated to int: data 20..120 with
			// ratios 0.1 gives a maximum of 130 and a minimum of 10. These results stay in the
			// fields, so later calls reuse them unless the fields are reset to -1.
			if(maxValueBound ==-1)
				maxValueBound = (int) (maxValueInLine + (upperBlankRatio * (maxValueInLine-minValueInLine)));
			if(minValueBound ==-1)
				minValueBound = (int) (minValueInLine - (lowerBlankRatio * (maxValueInLine-minValueInLine)));
		}
		// The y axis follows the x axis in chxt when both are shown (index 1, else 0), so the y
		// labels show the real bounds while the data below is sent as 0..100.
		if(showYAxisUnit)
			subfix.append("&chxr=" + (showXAxisUnit ? 1 : 0) + "," + minValueBound + "," +maxValueBound);
		// Labels
		if(xAxisUnitNamesArray!=null && showXAxisUnit){
			// Axis index 0 is the x axis here, which holds because chxt lists x first whenever it
			// is shown.
			subfix.append("&chxl=0:|");
			for(int i=0;i<xAxisUnitNamesArray.length;i++){
				subfix.append(Uri.encode(xAxisUnitNamesArray[i]));
				if(xAxisUnitNamesArray.length-1!=i)
					subfix.append("|");
			}
		}
		
		if(showXAxisUnit&&showYAxisUnit)
			subfix.append("&chxt=x,y");
		else if (showXAxisUnit){
			subfix.append("&chxt=x");
		}else if(showYAxisUnit){
			subfix.append("&chxt=y");
		}
		
		// data, scaled to 0..100 within the value bounds
		subfix.append("&chd=t:");
   		float convertedValue;
		for(int i=0;i<LinesData.size();i++){
			if(i!=0)
				subfix.append("|");
			for(int j=0;j<LinesData.get(i).size();j++){
				if(LinesData.get(i).get(j) > maxValueBound)
					convertedValue=100;
				else if(LinesData.get(i).get(j) < minValueBound)
					convertedValue=0;
				else{
					// Values are mapped linearly onto 0..100; with bounds 10..130, the value 70
					// becomes 50.0. Values outside the bounds are clamped to 0 or 100, and with
					// equal bounds (all values alike) a value is drawn at 50.
					float offsetValue= LinesData.get(i).get(j)-minValueBound;
					float rangeValue=maxValueBound-minValueBound;
					convertedValue=rangeValue==0 ? 50 : (offsetValue*100)/rangeValue;
				}
				subfix.append(convertedValue);
				if(j!= LinesData.get(i).size()-1)
					subfix.append(",");
			}
		}
		
		// Grid dotted lines
		float tempHeight=-1;
		if(dottedLineHeight==-1)
			tempHeight=defaultGridLineHeight;
		else
			tempHeight=dottedLineHeight;
		float tempWidth=-1;
		// Integer division: three labels give a step of 33, not 33.33.
		if(dottedLineWidth==-1)
			if(xAxisUnitNamesArray==null)
				tempWidth=defualtGridLineWidth;
			else
				tempWidth=100/xAxisUnitNamesArray.length;
		else
			tempWidth=dottedLineWidth;
		

		// line names
		if(nameArrayOfLines!=null){
			subfix.append("&chdl=");
			for(int i=0;i< nameArrayOfLines.length;i++){
				subfix.append(Uri.encode(nameArrayOfLines[i]));
				if(i!=nameArrayOfLines.length-1)
					subfix.append("|");
			}
		}
		// A colour list is used only when it has exactly one entry per line; otherwise the
		// defaults are applied.
		if(colorArrayOfLines != null && colorArrayOfLines.length ==LinesData.size()){
			subfix.append("&chco=");
	    for(int i=0;i< colorArrayOfLines.length;i++){
				subfix.append(colorArrayOfLines[i]);
				if(i!=colorArrayOfLines.length-1)
					subfix.append(",");
	    }
		}else{
			// give default colors
			subfix.append("&chco=");
			for(int i=0;i< LinesData.size() && i< defaultColorNameArray.length;i++){
				subfix.append(defaultColorNameArray[i]);
				if(i!=LinesData.size()-1 && i!=defaultColorNameArray.length-1)
					subfix.append(",");
				
			}
		}
		
		// The grid step comes from the values chosen above, width first and then height.
		subfix.append("&chg="+tempWidth+","+tempHeight);
		
		return "http://chart.apis.google.com/chart?"+subfix.toString();
	}
}
