/*
 * SAX handler that builds an ExaminationRecordsData with Date and Type from each DetailInformation
 * element. Each non-empty Error element becomes an extra record holding only that error. Records
 * from DetailInformation start with an empty error, so callers can tell the two kinds apart by it.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.ExaminationRecordsData;

public class ExaminationRecordsFromXML extends DefaultHandler {

    private ExaminationRecordsData aData;
    private List<ExaminationRecordsData> aList;
    private StringBuffer buffer = new StringBuffer();

    public ExaminationRecordsFromXML() {

    }

    public List<ExaminationRecordsData> getList() {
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
        if (localName.equals("DetailInformation")) {
            aList.add(aData);
        } else if (localName.equals("Date")) {
            // Takes the buffer since the last end tag with newlines dropped and ends trimmed; for
            // example, "\n  A1\n" becomes "A1".
            aData.setDate(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Type")) {
            aData.setType(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Error")) {
            String errorData = buffer.toString().replaceAll("\n", "").trim();
            // An empty or whitespace-only Error adds nothing.
            if (!errorData.equals("")) {
                aData = new ExaminationRecordsData();
                aData.setError(errorData);
                aList.add(aData);
            }
        }
        // Cleared at every end tag, so text before a child start tag joins that child's text, and
        // only the trim removes it.
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        aList = new ArrayList<ExaminationRecordsData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            aData = new ExaminationRecordsData();
            aData.setError("");
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
