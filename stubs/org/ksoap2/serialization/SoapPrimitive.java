/*
 * Stand-in written for this project: a small replacement for ksoap2's SoapPrimitive (ksoap2 is not served by
 * any registry here). A text-only answer element; toString() gives its text.
 */
package org.ksoap2.serialization;

/**
 * Has no getName or getNamespace, unlike ksoap2's SoapPrimitive.
 */
public class SoapPrimitive {
	protected String namespace;
	protected String name;
	protected String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
