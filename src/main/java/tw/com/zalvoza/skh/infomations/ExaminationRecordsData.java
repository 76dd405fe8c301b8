/*
 * Plain holder pairing a date string and a type string for one examination record, plus an error
 * text, each stored as given.
 */
package tw.com.zalvoza.skh.infomations;

public class ExaminationRecordsData {
	private String m_Date;
	private String m_Type;
	private String m_Error;
	
	public String getDate() {
		return m_Date;
	}

	public void setDate(String value) {
		m_Date = value;
	}
	
	public String getType() {
		return m_Type;
	}

	public void setType(String value) {
		m_Type = value;
	}

	public String getError() {
		return m_Error;
	}

	public void setError(String value) {
		m_Error = value;
	}
}
