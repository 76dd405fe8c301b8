/*
 * Stand-in written for this project: a plain replacement for Google's GCM client library (not served by any
 * registry here; the push service is not rebuilt). No registration with Google happens: register() contacts
 * no one, and getRegistrationId() answers the id kept in this registrar's preferences ("" when none).
 */
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Push messages need no device feature in this stand-in, so every device passes. */
	public static void checkDevice(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "register: no push service here, no registration id is issued");
	}
}
