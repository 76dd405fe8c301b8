/*
 * SAX handler that builds a MedicineDetailData from each DetailInformation element, taking its
 * MedicineIcon_a, MedicineIcon_b and MedicineDetail texts, and lists the records in document order
 * for getList.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.MedicineDetailData;

public class GetMedicineDetailFromXML extends DefaultHandler {

    private MedicineDetailData aData;
    private List<MedicineDetailData> aList;
    /**
     * Gathers character chunks, which SAX may split, until the next end tag clears it.
     */
    private StringBuffer buffer = new StringBuffer();

    public GetMedicineDetailFromXML() {

    }

    public List<MedicineDetailData> getList() {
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
            // Added at its closing tag, once the child elements have filled it.
            aList.add(aData);
        } else if (localName.equals("MedicineIcon_a")) {
            aData.setMedicineIcon_a(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("MedicineIcon_b")) {
            aData.setMedicineIcon_b(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("MedicineDetail")) {
            // Multi-line text is joined without a separator; for example, "a\nb" becomes "ab".
            aData.setMedicineDetail(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // Reset per parse; getList returns null before the first document starts.
        aList = new ArrayList<MedicineDetailData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            aData = new MedicineDetailData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
