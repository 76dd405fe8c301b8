/*
 * Plain holder for one news item's type, title, content, image link, source and time text, plus an
 * error text, each a String stored and returned unchanged.
 */
package tw.com.zalvoza.skh.infomations;

public class NewsData {
	private String m_NewsType;  
	private String m_NewsTitle;
	private String m_NewsContent;
	private String m_NewsImgUrl;
	private String m_NewsSource;
	/**
	 * The time is kept as the text it was set with; nothing here parses or orders it.
	 */
	private String m_NewsCDTime;
	private String m_Error;
	
	public String getNewsCDTime() {
		return m_NewsCDTime;
	}

	public void setNewsCDTime(String value) {
		m_NewsCDTime = value;
	}
	
	
	public String getNewsType() {
		return m_NewsType;
	}

	public void setNewsType(String value) {
		m_NewsType = value;
	}
	
	public String getNewsTitle() {
		return m_NewsTitle;
	}

	public void setNewsTitle(String value) {
		m_NewsTitle = value;
	}
	
	public String getNewsContent() {
		return m_NewsContent;
	}

	public void setNewsContent(String value) {
		m_NewsContent = value;
	}
	
	/**
	 * An empty link is returned as is, with no placeholder swapped in as
	 * MedicineData.getMedicineIcon does.
	 */
	public String getNewsImgUrl() {
		return m_NewsImgUrl;
	}

	public void setNewsImgUrl(String value) {
		m_NewsImgUrl = value;
	}
	
	public String getNewsSource() {
		return m_NewsSource;
	}

	public void setNewsSource(String value) {
		m_NewsSource = value;
	}
	
	public String getError() {
		return m_Error;
	}

	public void setError(String value) {
		m_Error = value;
	}
}
