/*
 * Holds one medicine's codes, names, dosing, icon, department and dates as Strings, plus an error
 * text. Setters store values as given, and getMedicineIcon substitutes the shared placeholder
 * image link from SkhUtilities when the icon is the empty string.
 */
package tw.com.zalvoza.skh.infomations;

import tw.com.zalvoza.skh.common.SkhUtilities;

public class MedicineData {
	private String m_PrescriptionDate2;  
	private String m_MedicineCode;
	private String m_MedicineName_C;
	private String m_MedicineName_E;
	private String m_RefillPrescriptions;
	/**
	 * Days and frequency are kept as text, so a caller computing with them must parse first,
	 * turning "28" into 28.
	 */
	private String m_PrescriptionsDays;
	private String m_PrescriptionsFrequency;
	private String m_Range;
	private String m_MedicineIcon;
	private String m_DepartmentName;
	private String m_PrescriptionDate;
	/**
	 * Kept apart from the other fields, so setting an error leaves any medicine data in place.
	 */
	private String m_Error;
	
	public String getMedicineName_C() {
		return m_MedicineName_C;
	}

	public void setMedicineName_C(String value) {
		m_MedicineName_C = value;
	}
	
	public String getMedicineName_E() {
		return m_MedicineName_E;
	}

	public void setMedicineName_E(String value) {
		m_MedicineName_E = value;
	}
	
	public String getDepartmentName() {
		return m_DepartmentName;
	}

	public void setDepartmentName(String value) {
		m_DepartmentName = value;
	}

	public String getPrescriptionDate() {
		return m_PrescriptionDate2;
	}

	public void setPrescriptionDate(String value) {
		m_PrescriptionDate2 = value;
	}
	
	public String getPrescriptionDate2() {
		return m_PrescriptionDate2;
	}

	public void setPrescriptionDate2(String value) {
		m_PrescriptionDate2 = value;
	}

	public String getMedicineIcon() {
		// Only the exact empty string is replaced: null fails "".equals and comes back as null,
		// and a blank " " is returned unchanged.
		return "".equals(m_MedicineIcon) ? 
				SkhUtilities.IMGE_EMPTY_SUBSTITUDE : m_MedicineIcon;
	}

	public void setMedicineIcon(String value) {
		m_MedicineIcon = value;
	}
	
	public String getMedicineCode() {
		return m_MedicineCode;
	}

	public void setMedicineCode(String value) {
		m_MedicineCode = value;
	}
	
	public String getRefillPrescriptions() {
		return m_RefillPrescriptions;
	}

	public void setRefillPrescriptions(String value) {
		m_RefillPrescriptions = value;
	}

	public String getPrescriptionsDays() {
		return m_PrescriptionsDays;
	}

	public void setPrescriptionsDays(String value) {
		m_PrescriptionsDays = value;
	}

	public String getPrescriptionsFrequency() {
		return m_PrescriptionsFrequency;
	}

	public void setPrescriptionsFrequency(String value) {
		m_PrescriptionsFrequency = value;
	}

	public String getRange() {
		return m_Range;
	}

	public void setRange(String value) {
		m_Range = value;
	}
	
	public String getError() {
		return m_Error;
	}

	public void setError(String value) {
		m_Error = value;
	}
}
