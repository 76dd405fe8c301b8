/*
 * Holds one date as a string, empty by default, and is the element type of
 * CalendarDialog.dateStrList.
 */
package com.zalvoza.SKHAdvancedExamination;

public class DateObj {
	private String _date = "";

	public DateObj() {

	}

	public DateObj(String dateStr) {
		_date = dateStr;
	}

	public String getDateStr() {
		return _date;
	}

	public void setDateStr(String dateStr) {
		_date = dateStr;
	}

}
