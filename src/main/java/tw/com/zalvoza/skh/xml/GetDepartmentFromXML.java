/*
 * SAX handler that builds a DeptData from each DetailInformation element, filled from its
 * DepartmentNo and DepartmentName texts, and collects them in document order for getList.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.DeptData;

public class GetDepartmentFromXML extends DefaultHandler {

    private DeptData aData;
    private List<DeptData> aList;
    /**
     * Holds the text since the last end tag; each field takes it with newlines removed and ends
     * trimmed.
     */
    private StringBuffer buffer = new StringBuffer();

    public GetDepartmentFromXML() {

    }

    public List<DeptData> getList() {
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
            // Added at the closing tag, after its fields are set.
            aList.add(aData);
        } else if (localName.equals("DepartmentNo")) {
            aData.setDepartmentNo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DepartmentName")) {
            aData.setDepartmentName(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // Reset per parse, so getList is null until a document starts.
        aList = new ArrayList<DeptData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            // A new object per record, so list entries never share fields.
            aData = new DeptData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
