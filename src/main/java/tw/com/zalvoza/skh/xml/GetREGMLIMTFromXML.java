/*
 * Turns a schedule reply into a list of ScheduleData, one per DetailInformation element, through
 * SAX callbacks. startDocument resets the list, a DetailInformation start opens a new record, and
 * characters collects text in one buffer. Each end tag stores the cleaned text in the record and
 * clears the buffer. Two tags also fill a second field: RegisterDate sets RegisterDate2 through
 * SkhUtilities.rocDateToWestern, and SectionNo sets SectionName through
 * SkhUtilities.GetSectionName.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.common.SkhUtilities;
import tw.com.zalvoza.skh.infomations.ScheduleData;

public class GetREGMLIMTFromXML extends DefaultHandler {

    private ScheduleData aData;
    private List<ScheduleData> aList;
    /**
     * The buffer is shared by all tags and cleared only after end tags, so it also picks up the
     * whitespace between tags, which the trim in endElement drops.
     */
    private StringBuffer buffer = new StringBuffer();

    public GetREGMLIMTFromXML() {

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
        if (localName.equals("DetailInformation")) {
            // A record joins the list only when its element closes, so a record whose end tag
            // never comes is not listed.
            aList.add(aData);
        } else if (localName.equals("RegisterDate")) {
            // Newlines inside the text are removed, not replaced, so text wrapped over lines is
            // joined without a space; trim then drops the surrounding whitespace.
            aData.setRegisterDate(buffer.toString().replaceAll("\n", "").trim());
            // This must stay after the setter above, because the derived value is read back from
            // the field just set.
            aData.setRegisterDate2(SkhUtilities.rocDateToWestern(aData.getRegisterDate()));
        } else if (localName.equals("Week")) {
            aData.setWeek(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Noon")) {
            aData.setNoon(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DepartmentNo")) {
            aData.setDepartmentNo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DepartmentName")) {
            aData.setDepartmentName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("SectionNo")) {
            aData.setSectionNo(buffer.toString().replaceAll("\n", "").trim());
            aData.setSectionName(SkhUtilities.GetSectionName(aData.getSectionNo()));
        } else if (localName.equals("DoctorNo")) {
            aData.setDoctorNo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("DoctorName")) {
            aData.setDoctorName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("ClinicalStatus")) {
            aData.setClinicalStatus(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("AgentDoctorNo")) {
            aData.setAgentDoctorNo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("AgentDoctorName")) {
            aData.setAgentDoctorName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Memo")) {
            aData.setMemo(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("RegisterAvailableFlag")) {
            aData.setRegisterAvailableFlag(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        aList = new ArrayList<ScheduleData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (localName.equals("DetailInformation")) {
            aData = new ScheduleData();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
