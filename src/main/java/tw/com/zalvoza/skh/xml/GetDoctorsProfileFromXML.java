/*
 * SAX handler that builds a DoctorData from each DetailInformation element by copying nine child
 * element texts into its setters, and collects the records in document order for getList.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.DoctorData;

public class GetDoctorsProfileFromXML extends DefaultHandler {

    private DoctorData aData;
    private List<DoctorData> aList;
    /**
     * Text since the last end tag; it is cleared at every end tag, known or not.
     */
    private StringBuffer buffer = new StringBuffer();

    public GetDoctorsProfileFromXML() {

    }

    public List<DoctorData> getList() {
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
        // The record goes into the list at its closing tag; child elements close earlier and fill
        // it first.
        if (localName.equals("DetailInformation")) {
            aList.add(aData);
        } else if (localName.equals("DoctorDEPT")) {
            aData.setDoctorDEPT(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorTitles")) {
            aData.setDoctorTitles(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorExperience")) {
            // Newlines are removed, not turned into spaces, so "a\nb" is stored as "ab"; only the
            // ends are trimmed.
            aData.setDoctorExperience(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorDegree")) {
            aData.setDoctorDegree(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorSpecialty")) {
            aData.setDoctorSpecialty(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorCredentials")) {
            aData.setDoctorCredentials(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorHonorDeeds")) {
            aData.setDoctorHonorDeeds(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorTeach")) {
            aData.setDoctorTeach(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorIMG")) {
            aData.setDoctorIMG(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh list per parse; getList returns null before any document starts.
        aList = new ArrayList<DoctorData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            // Each record gets its own object, so a field absent in one element stays unset there
            // rather than copying the previous doctor's.
            aData = new DoctorData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
