/*
 * Carries one schedule or clinic-status record as a mutable bean of seventeen string fields, all
 * null until set. The two SAX handlers shown here create one instance per record element. They
 * fill their own subset of fields through the setters as child elements close, then add the
 * instance to their result list. Fields a handler does not read stay null, so a consumer must not
 * assume any field is present.
 */
package tw.com.zalvoza.skh.infomations;

public class ScheduleData {
    private String m_Week;
    /**
     * Set from trimmed element text by both handlers: from iNoon in the clinic-status reply and
     * from Noon in the department reply.
     */
    private String m_Noon;
    private String m_SectionNo;
    /**
     * Filled from iSection or SectionNo. The department handler derives m_SectionName from this
     * value right after storing it, so the number must be set before the name is looked up.
     */
    private String m_SectionName;
    private String m_DoctorNo;
    private String m_DoctorName;
    private String m_Memo;
    /**
     * Holds the trimmed iDate text from the clinic-status reply exactly as received; nothing here
     * parses or reformats it.
     */
    private String m_RegisterDate;
    private String m_RegisterDate2;
    private String m_DepartmentName;
    /**
     * Filled from iDepartmentNo in the clinic-status reply.
     */
    private String m_DepartmentNo;
    /**
     * Receives ClinicStatus text in one reply and ClinicalStatus text in the other; both land in
     * this same field.
     */
    private String m_ClinicalStatus;
    private String m_AgentDoctorNo;
    private String m_AgentDoctorName;
    private String m_RegisterAvailableFlag;
    private String m_Error;
    private String m_fg;

    public String getWeek() {
        return m_Week;
    }

    /**
     * Setters store the reference as given, with no trimming or null check; the handlers trim the
     * text before calling them.
     */
    public void setWeek(String aStr) {
        m_Week = aStr;
    }

    public String getNoon() {
        return m_Noon;
    }

    public void setNoon(String aStr) {
        m_Noon = aStr;
    }

    public String getSectionNo() {
        return m_SectionNo;
    }

    public void setSectionNo(String aStr) {
        m_SectionNo = aStr;
    }

    public String getSectionName() {
        return m_SectionName;
    }

    public void setSectionName(String aStr) {
        m_SectionName = aStr;
    }

    public String getDoctorNo() {
        return m_DoctorNo;
    }

    public void setDoctorNo(String aStr) {
        m_DoctorNo = aStr;
    }

    public String getDoctorName() {
        return m_DoctorName;
    }

    public void setDoctorName(String aStr) {
        m_DoctorName = aStr;
    }

    public String getMemo() {
        return m_Memo;
    }

    public void setMemo(String aStr) {
        m_Memo = aStr;
    }

    public String getRegisterDate() {
        return m_RegisterDate;
    }

    public void setRegisterDate(String aStr) {
        m_RegisterDate = aStr;
    }

    public String getRegisterDate2() {
        return m_RegisterDate2;
    }

    public void setRegisterDate2(String aStr) {
        m_RegisterDate2 = aStr;
    }

    public String getDepartmentName() {
        return m_DepartmentName;
    }

    public void setDepartmentName(String aStr) {
        m_DepartmentName = aStr;
    }

    public String getDepartmentNo() {
        return m_DepartmentNo;
    }

    public void setDepartmentNo(String aStr) {
        m_DepartmentNo = aStr;
    }

    public String getClinicalStatus() {
        return m_ClinicalStatus;
    }

    public void setClinicalStatus(String aStr) {
        m_ClinicalStatus = aStr;
    }

    public String getAgentDoctorNo() {
        return m_AgentDoctorNo;
    }

    public void setAgentDoctorNo(String aStr) {
        m_AgentDoctorNo = aStr;
    }

    public String getAgentDoctorName() {
        return m_AgentDoctorName;
    }

    public void setAgentDoctorName(String aStr) {
        m_AgentDoctorName = aStr;
    }

    public String getRegisterAvailableFlag() {
        return m_RegisterAvailableFlag;
    }

    public void setRegisterAvailableFlag(String aStr) {
        m_RegisterAvailableFlag = aStr;
    }


    public String getError() {
        return m_Error;
    }

    public void setError(String aStr) {
        m_Error = aStr;
    }

    public String getFg() {
        return m_fg;
    }

    public void setFg(String aStr) {
        m_fg = aStr;
    }
}
