/*
 * Holds four String values for one doctor list entry and four public constants whose text matches
 * those field names.
 */
package tw.com.zalvoza.skh.infomations;

public class DoctorListItemData {
	/**
	 * Each constant's value is the same uppercase text as its own name; nothing in this class
	 * reads them.
	 */
	public final static String NAME =  "NAME";
	public final static String DINO =  "DINO";
	public final static String DTNO =  "DTNO";
	public final static String SNAM =  "SNAM";

	private String m_DTNO;
	private String m_DINO;
	private String m_NAME;
	private String m_SNAM;

	public String getDTNO(){
		return m_DTNO;
	}
	
	public void setDTNO(String value){
		m_DTNO = value;
	}
	
	public String getDINO(){
		return m_DINO;
	}
	
	public void setDINO(String value){
		m_DINO = value;
	}
	
	public String getNAME(){
		return m_NAME;
	}
	
	public void setNAME(String value){
		m_NAME = value;
	}
	
	public String getSNAM(){
		return m_SNAM;
	}
	
	public void setSNAM(String value){
		m_SNAM = value;
	}

}
