/*
 * Stand-in written for this project: a small replacement for ksoap2's HttpsTransportSE (ksoap2 is not served by
 * any registry here). The same SOAP 1.1 call as HttpTransportSE, to https://host:port/file; the trust is
 * whatever HttpsURLConnection has by default (EdX509TrustManager.allowKnownSSL sets it).
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		// Adds a missing leading slash; ksoap2 appends file as given.
		super("https://" + host + ":" + port + (file.startsWith("/") ? "" : "/") + file, timeout);
	}
}
