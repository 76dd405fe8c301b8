/*
 * Stand-in written for this project: a small replacement for ksoap2's SoapSerializationEnvelope (ksoap2 is not
 * served by any registry here). It writes the request from the SoapObject in bodyOut and reads the answer:
 * bodyIn is the response element, getResponse() its first child (text only: a SoapPrimitive; with child
 * elements: a SoapObject).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: the method element carries its namespace as xmlns (the .NET form); false: as prefix n0. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		// When the response element holds several properties, this stub returns only the first,
		// while ksoap2's getResponse returns all of them in a Vector; a fault is thrown by parse
		// here, not by this method.
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		return ((SoapObject) bodyIn).getProperty(0);
	}

	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><soap:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject method = (SoapObject) bodyOut;
			String tag = dotNet ? method.getName() : "n0:" + method.getName();
			sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
					.append(escape(method.getNamespace())).append("\">");
			for (int i = 0; i < method.getPropertyCount(); i++) {
				String name = method.getPropertyName(i);
				Object value = method.getProperty(i);
				if (value == null) {
					sb.append('<').append(name).append(" i:nil=\"true\"/>");
				} else {
					sb.append('<').append(name).append('>').append(escape(value.toString()))
							.append("</").append(name).append('>');
				}
			}
			sb.append("</").append(tag).append('>');
		}
		return sb.append("</soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Element body = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList bodies = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body");
			body = (Element) bodies.item(0);
		} catch (SAXException e) {
			throw new XmlPullParserException(e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new XmlPullParserException(e.getMessage());
		}
		if (body == null) {
			throw new XmlPullParserException("no SOAP Body in the answer");
		}
		Element response = firstElement(body);
		if (response != null && ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
			// Here a SOAP Fault ends parse with a plain IOException, whereas ksoap2 keeps a
			// SoapFault in bodyIn and throws it from getResponse.
			throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		}
		bodyIn = response == null ? null : read(response);
	}

	private static Object read(Element element) {
		if (firstElement(element) == null) {
			if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
				return null;
			}
			return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				object.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
