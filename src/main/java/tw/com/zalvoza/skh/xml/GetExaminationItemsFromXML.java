/*
 * Builds a list of ExaminationItemsData from an examination-items XML reply with SAX. There is no
 * wrapper element per item: a TypeCode start opens a new item and the ICON end appends it. Target
 * and Characteristic text is reflowed into a numbered, indented list.
 */
package tw.com.zalvoza.skh.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tw.com.zalvoza.skh.infomations.ExaminationItemsData;

public class GetExaminationItemsFromXML extends DefaultHandler {

    private ExaminationItemsData aData;
    private List<ExaminationItemsData> aList;
    private StringBuffer buffer = new StringBuffer();

    public GetExaminationItemsFromXML() {

    }

    public List<ExaminationItemsData> getList() {
        return aList;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        aList = new ArrayList<ExaminationItemsData>();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Because an item opens on TypeCode, an element that comes after ICON and before the next
        // TypeCode still writes into the item already appended.
        if (localName.equals("TypeCode")) {
            aData = new ExaminationItemsData();
        }
        super.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("TypeCode")) {
            aData.setTypeCode(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("KindCode")) {
            aData.setKindCode(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("TypeName")) {
            aData.setTypeName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("KindName")) {
            aData.setKindName(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Cost")) {
            aData.setCost(buffer.toString().replaceAll("\n", "").trim());
        } else if (localName.equals("Target")) {
            String[] sArray = buffer.toString().replaceAll("\n", "").trim()
                    .split("[0-9]+[.]");
            String result = "";
            for (int i = 0; i < sArray.length; i++) {
                // The text before the first number is kept without a number. When the text starts
                // with a number, that piece is empty and the result begins with a bare newline.
                if (i == 0) {
                    result += sArray[i] + "\n";
                } else {
                    result += "　　" + i + ". " + sArray[i] + "\n";
                }
            }
            aData.setTarget(result);
        } else if (localName.equals("Characteristic")) {
            // Applies the same reflow as Target to the characteristic text.
            String[] sArray = buffer.toString().replaceAll("\n", "").trim()
                    .split("[0-9]+[.]");
            String result = "";
            for (int i = 0; i < sArray.length; i++) {
                if (i == 0) {
                    result += sArray[i] + "\n";
                } else {
                    result += "　　" + i + ". " + sArray[i] + "\n";
                }
            }
            aData.setCharacteristic(result);
        } else if (localName.equals("ICON")) {
            aData.setICON(buffer.toString().replaceAll("\n", "").trim());
            // ICON must be the last field of an item, since the item is appended here.
            aList.add(aData);
        } else if (localName.equals("Error")) {
            // an error reply has no item: the error is kept in one of its own
            if (aData == null) {
                aData = new ExaminationItemsData();
                aList.add(aData);
            }
            // When an item is already open, the error is written onto it whether or not ICON has
            // appended it yet.
            aData.setError(buffer.toString().replaceAll("\n", "").trim());
        }
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }
}
