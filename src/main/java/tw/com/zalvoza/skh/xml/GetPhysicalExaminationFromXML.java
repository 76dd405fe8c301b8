/*
 * Reads a reservation reply from a SAX parse into a single PhysicalExaminationData. startDocument
 * creates the list with its one record already in it. The text of every ReservationReply or Error
 * end tag therefore lands in that record, wherever the tag appears, and any other tag only clears
 * the text buffer.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.PhysicalExaminationData;

public class GetPhysicalExaminationFromXML extends DefaultHandler {

    private PhysicalExaminationData aData;
    private List<PhysicalExaminationData> aList;
    private StringBuffer buffer = new StringBuffer();

    public GetPhysicalExaminationFromXML() {

    }

    public List<PhysicalExaminationData> getList() {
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
        // Tags are matched on localName, which SAX leaves empty unless namespace processing is on,
        // so a namespace-aware parser is needed for any field to be set.
        if (localName.equals("ReservationReply")) {
            aData.setReservationReply(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Error")) {
            aData.setError(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // one reply per document
        aList = new ArrayList<PhysicalExaminationData>();
        aData = new PhysicalExaminationData();
        aList.add(aData);
    }
}
