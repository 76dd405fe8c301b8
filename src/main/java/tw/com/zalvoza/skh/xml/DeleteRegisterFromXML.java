/*
 * SAX handler that turns each Output element into a ScheduleData with its Memo text, and attaches
 * any later Error text to the most recent one; getList holds the result once parsing ends.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.ScheduleData;

public class DeleteRegisterFromXML extends DefaultHandler {

    private ScheduleData aData;
    private List<ScheduleData> aList;
    /**
     * Collects text since the previous end tag. For "<Output>\n <Memo>x</Memo>" it holds "\n x" at
     * </Memo>, which the newline removal and trim reduce to "x".
     */
    private StringBuffer buffer = new StringBuffer();

    public DeleteRegisterFromXML() {

    }

    public List<ScheduleData> getList() {
        return aList;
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
        if (localName.equals("Output")) {
            // The record is added at </Output> yet stays referenced, so a following Error still
            // edits it in the list.
            aList.add(aData);
        } else if (localName.equals("Memo")) {
            aData.setMemo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Error")) {
            // Error follows </Output>: it belongs to the last Output record, if any
            if (aData != null) {
                aData.setError(buffer.toString().replaceAll("\n", "").trim());
            }
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // A new list per parse, so a reused handler does not keep earlier results.
        aList = new ArrayList<ScheduleData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("Output")) {
            aData = new ScheduleData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
