/*
 * Collects news records from a SAX parse of an XML reply. The parser drives the handler in this
 * order: startDocument creates an empty list, and each DetailInformation start opens a fresh
 * NewsData. Characters gathers text into one shared buffer, and each end tag copies that text into
 * the matching field of the open record before emptying the buffer. The closing DetailInformation
 * tag appends the record, so after parsing getList holds one entry per DetailInformation, in
 * document order.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.NewsData;

public class GetNewsFromXML extends DefaultHandler {

    /**
     * The record being filled is set only at a DetailInformation start, so field tags must sit
     * inside a DetailInformation element for aData to be non-null.
     */
    private NewsData aData;
    private List<NewsData> aList;
    private StringBuffer buffer = new StringBuffer();

    public GetNewsFromXML() {

    }

    public List<NewsData> getList() {
        return aList;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The parser may split one text node over several calls, so chunks are appended here and
        // read only at the end tag.
        buffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("DetailInformation")) {
            aList.add(aData);
        } else if (localName.equals("NewsCDTime")) {
            aData.setNewsCDTime(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("NewsType")) {
            aData.setNewsType(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("NewsTitle")) {
            aData.setNewsTitle(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("NewsContent")) {
            aData.setNewsContent(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("NewsImgUrl")) {
            aData.setNewsImgUrl(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("NewsSource")) {
            aData.setNewsSource(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        aList = new ArrayList<NewsData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            aData = new NewsData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
