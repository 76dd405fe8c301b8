/*
 * Holds two icon strings and a detail text for one medicine, each stored and returned unchanged.
 */
package tw.com.zalvoza.skh.infomations;

public class MedicineDetailData {
	private String m_MedicineIcon_a;  
	private String m_MedicineIcon_b;
	private String m_MedicineDetail;
	
	/**
	 * Unlike MedicineData.getMedicineIcon, an empty icon here is not replaced with a placeholder.
	 */
	public String getMedicineIcon_a() {
		return m_MedicineIcon_a;
	}

	public void setMedicineIcon_a(String value) {
		m_MedicineIcon_a = value;
	}
	
	public String getMedicineIcon_b() {
		return m_MedicineIcon_b;
	}

	public void setMedicineIcon_b(String value) {
		m_MedicineIcon_b = value;
	}
	
	public String getMedicineDetail() {
		return m_MedicineDetail;
	}

	public void setMedicineDetail(String value) {
		m_MedicineDetail = value;
	}
}
