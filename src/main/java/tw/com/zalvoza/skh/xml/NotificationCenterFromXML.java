/*
 * Reads one notification reply into a NotificationCenterData through SAX callbacks. startDocument
 * creates the record and characters buffers text. The NotificationMsg and Error end tags store
 * their cleaned text in the record, and getData returns it, or null before any parse.
 */
package tw.com.zalvoza.skh.xml;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.NotificationCenterData;

public class NotificationCenterFromXML extends DefaultHandler {

    private NotificationCenterData aData;
    private StringBuffer buffer = new StringBuffer();

    public NotificationCenterFromXML() {

    }

    public NotificationCenterData getData() {
        return aData;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("NotificationMsg")) {
            aData.setNotificationMsg(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Error")) {
            aData.setError(buffer.toString().replaceAll("\n", "").trim());
        }
        // The buffer is emptied after every end tag, so a stored value holds only the text seen
        // since the previous end tag.
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        aData = new NotificationCenterData();
    }
}
