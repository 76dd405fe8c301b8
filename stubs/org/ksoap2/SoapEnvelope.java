/*
 * Stand-in written for this project: a small replacement for ksoap2's SoapEnvelope (ksoap2 is not served by
 * any registry here). It holds the outgoing and incoming body; SoapSerializationEnvelope writes and reads them.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ksoap2 writes to an XmlSerializer and parses an XmlPullParser; here it is a String and an
 * InputStream.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	/** The request body: a SoapObject naming the method, its namespace and its parameters. */
	public Object bodyOut;
	/** The answer's first body element (the method's response), after a call. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request as a SOAP 1.1 document. */
	public abstract String write();

	/** Reads a SOAP 1.1 answer into bodyIn. */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
