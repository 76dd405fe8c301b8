/*
 * Parses a medicine reply into MedicineData records with SAX, one per DetailInformation element,
 * appended when that element closes. Each child element's trimmed text goes to the matching
 * setter. The prescription date is also rewritten into a second, slash-separated form, and a
 * non-empty Error element becomes a record of its own.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.MedicineData;

public class GetMedicineFromXML extends DefaultHandler {

    private MedicineData aData;
    private List<MedicineData> aList;
    private StringBuffer buffer = new StringBuffer();

    public GetMedicineFromXML() {

    }

    public List<MedicineData> getList() {
        return aList;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        buffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        aList = new ArrayList<MedicineData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            aData = new MedicineData();
        }
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Records are appended at the closing tag only, so the list holds complete
        // DetailInformation elements plus any error records.
        if (localName.equals("DetailInformation")) {
            aList.add(aData);
        } else if (localName.equals("MedicineName_C")) {
            aData.setMedicineName_C(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("MedicineName_E")) {
            aData.setMedicineName_E(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DepartmentName")) {
            aData.setDepartmentName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("PrescriptionDate")) {
            aData.setPrescriptionDate(buffer.toString().replaceAll("\n", "").trim());
            String date = aData.getPrescriptionDate();
            // The first three characters are read as a number and 1911 is added, so "1120315"
            // gives 112 + 1911 = 2023 and the second form "2023/03/15". Fewer than five characters
            // makes substring throw, and non-digits in the first three make parseInt throw
            // NumberFormatException; neither is caught, so parsing stops.
            int year = Integer.parseInt(date.substring(0, 3)) + 1911;
            // Characters 3 and 4 become the month and everything from position 5 on becomes the
            // day, with no range checks.
            String date2 = Integer.toString(year) + "/" + date.substring(3, 5) + "/" + date.substring(5);
            aData.setPrescriptionDate2(date2);
        } else if (localName.equals("MedicineIcon")) {
            aData.setMedicineIcon(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("MedicineCode")) {
            aData.setMedicineCode(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("RefillPrescriptions")) {
            aData.setRefillPrescriptions(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("PrescriptionsDays")) {
            aData.setPrescriptionsDays(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("PrescriptionsFrequency")) {
            aData.setPrescriptionsFrequency(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Range")) {
            aData.setRange(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Error")) {
            String errorData = buffer.toString().replaceAll("\n", "").trim();
            // An empty or whitespace-only Error element adds nothing, so a reply with an empty
            // error tag yields only its data records.
            if (errorData != null && !errorData.equals("")) {
                aData = new MedicineData();
                aData.setError(errorData);
                aList.add(aData);
            }
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }
}
