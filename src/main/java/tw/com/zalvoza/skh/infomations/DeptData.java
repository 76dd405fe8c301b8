/*
 * Plain holder for one department record, plus an error text; each of its four String fields is
 * stored as given and returned unchanged.
 */
package tw.com.zalvoza.skh.infomations;

public class DeptData {
	/**
	 * The display order is text, so sorting on it would compare strings, with "10" before "9".
	 */
	private String m_Display_Seq;
	private String m_DepartmentName;
	private String m_DepartmentNo;
	private String m_Error;
	
	public String getDisplay_Seq() 
	{
		return m_Display_Seq;
	}
	
	public void setDisplay_Seq(String value) 
	{
		 m_Display_Seq = value;
	}
	
	public String getDepartmentName() 
	{
		return m_DepartmentName;
	}
	
	public void setDepartmentName(String value) 
	{
		m_DepartmentName = value;
	}
	
	public String getDepartmentNo() 
	{
		return m_DepartmentNo;
	}
	
	public void setDepartmentNo(String value) 
	{
		m_DepartmentNo = value;
	}
	
	public String getError() 
	{
		return m_Error;
	}
	
	public void setError(String value) 
	{
		m_Error = value;
	}
}
