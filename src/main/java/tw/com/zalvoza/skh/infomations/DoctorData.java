/*
 * Plain holder for one doctor's profile texts, an image field and an error text; each of its
 * twelve String fields is stored by its setter as given, null included, and returned by its getter
 * unchanged.
 */
package tw.com.zalvoza.skh.infomations;

public class DoctorData {
	private String m_DoctorName;
	/**
	 * The department is kept as whatever text was set; nothing here checks it against a DeptData
	 * record.
	 */
	private String m_DoctorDEPT;
	private String m_DoctorTitles;
	private String m_DoctorExperience;
	private String m_DoctorDegree;
	private String m_DoctorSpecialty;
	private String m_DoctorCredentials;
	private String m_DoctorHonorDeeds;
	private String m_DoctorTeach;
	/**
	 * getDoctorIMG returns this as stored; unlike MedicineData.getMedicineIcon, an empty string is
	 * not swapped for a placeholder.
	 */
	private String m_DoctorIMG;
	private String m_DoctorDeparture;
	/**
	 * Kept apart from the other fields: setting it neither clears nor changes them, so one record
	 * can hold both data and an error text.
	 */
	private String m_Error;
	
	public String getDoctorName() {
		return m_DoctorName;
	}
	
	public void setDoctorName(String value) {
		m_DoctorName = value;
	}
	
	public String getDoctorDEPT() {
		return m_DoctorDEPT;
	}
	
	public void setDoctorDEPT(String value) {
		m_DoctorDEPT = value;
	}
	
	public String getDoctorTitles() {
		return m_DoctorTitles;
	}
	
	public void setDoctorTitles(String value) {
		m_DoctorTitles = value;
	}
	
	public String getDoctorExperience() {
		return m_DoctorExperience;
	}
	
	public void setDoctorExperience(String value) {
		m_DoctorExperience = value;
	}
	
	public String getDoctorDegree() {
		return m_DoctorDegree;
	}
	
	public void setDoctorDegree(String value) {
		m_DoctorDegree = value;
	}
	
	public String getDoctorSpecialty() {
		return m_DoctorSpecialty;
	}
	
	public void setDoctorSpecialty(String value) {
		m_DoctorSpecialty = value;
	}
	
	public String getDoctorCredentials() {
		return m_DoctorCredentials;
	}
	
	public void setDoctorCredentials(String value) {
		m_DoctorCredentials = value;
	}
	
	public String getDoctorHonorDeeds() {
		return m_DoctorHonorDeeds;
	}
	
	public void setDoctorHonorDeeds(String value) {
		m_DoctorHonorDeeds = value;
	}
	
	public String getDoctorTeach() {
		return m_DoctorTeach;
	}
	
	public void setDoctorTeach(String value) {
		m_DoctorTeach = value;
	}
	
	public String getDoctorIMG() {
		return m_DoctorIMG;
	}
	
	public void setDoctorIMG(String value) {
		m_DoctorIMG = value;
	}
	
	public String getDoctorDeparture() {
		return m_DoctorDeparture;
	}
	
	public void setDoctorDeparture(String value) {
		m_DoctorDeparture = value;
	}
	
	public String getError(){
		return m_Error;
	}
	
	public void setError(String value){
		m_Error = value;
	}

}
