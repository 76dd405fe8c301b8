/*
 * Holds one notification message text and a separate error text, both stored as given with no
 * checks.
 */
package tw.com.zalvoza.skh.infomations;

public class NotificationCenterData {
	private String m_NotificationMsg;
	private String m_Error;
	
	public String getNotificationMsg() {
		return m_NotificationMsg;
	}
	
	public void setNotificationMsg(String value) {
		m_NotificationMsg = value;
	}
	
	public String getError() {
		return m_Error;
	}
	
	public void setError(String value) {
		m_Error = value;
	}
}
