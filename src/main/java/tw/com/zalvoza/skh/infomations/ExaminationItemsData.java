/*
 * Plain holder for one examination item record; each of its nine String fields is stored by its
 * setter as given and returned by its getter unchanged.
 */
package tw.com.zalvoza.skh.infomations;

public class ExaminationItemsData {
	/**
	 * The type's code and name, and likewise the kind's, are set separately, so nothing keeps a
	 * code matched to its name.
	 */
	private String m_TypeCode;
	private String m_KindCode;
	private String m_TypeName;
	private String m_KindName;
	/**
	 * Cost is text, so any arithmetic needs the caller to parse it first, turning "1500" into
	 * 1500.
	 */
	private String m_Cost;
	private String m_Target;
	private String m_Characteristic;
	private String m_ICON;
	private String m_Error;
	
	public String getTypeCode() {
		return m_TypeCode;
	}
	
	public void setTypeCode(String value) {
		m_TypeCode = value;
	}
	
	public String getKindCode() {
		return m_KindCode;
	}
	
	public void setKindCode(String value) {
		m_KindCode = value;
	}
	
	public String getTypeName() {
		return m_TypeName;
	}
	
	public void setTypeName(String value) {
		m_TypeName = value;
	}
	
	public String getKindName() {
		return m_KindName;
	}
	
	public void setKindName(String value) {
		m_KindName = value;
	}
	
	public String getCost() {
		return m_Cost;
	}
	
	public void setCost(String value) {
		m_Cost = value;
	}
	
	public String getTarget() {
		return m_Target;
	}
	
	public void setTarget(String value) {
		m_Target = value;
	}
	
	public String getCharacteristic() {
		return m_Characteristic;
	}
	
	public void setCharacteristic(String value) {
		m_Characteristic = value;
	}
	
	public String getICON() {
		return m_ICON;
	}
	
	public void setICON(String value) {
		m_ICON = value;
	}
	
	public String getError() {
		return m_Error;
	}
	
	public void setError(String value) {
		m_Error = value;
	}
}
