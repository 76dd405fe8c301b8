/*
 * Holds a reservation reply string and an error string as a mutable bean, each null until its
 * setter stores a value.
 */
package tw.com.zalvoza.skh.infomations;

public class PhysicalExaminationData {
    private String m_ReservationReply;
    private String m_Error;

    public String getReservationReply() {
        return m_ReservationReply;
    }

    public void setReservationReply(String aStr) {
        m_ReservationReply = aStr;
    }

    public String getError() {
        return m_Error;
    }

    public void setError(String aStr) {
        m_Error = aStr;
    }

}
