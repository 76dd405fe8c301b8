/*
 * Stand-in written for this project: a small replacement for ksoap2's HttpResponseException (ksoap2 is not
 * served by any registry here). Thrown by HttpTransportSE.call when the server answers a status other than 200.
 */
package org.ksoap2.transport;

import java.io.IOException;

/**
 * Keeps no response headers, unlike ksoap2's, which has getResponseHeaders.
 */
public class HttpResponseException extends IOException {
	private final int statusCode;

	public HttpResponseException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
