/*
 * Stand-in written for this project: a small replacement for the KLog logging library (not served by any
 * registry here). e(...) writes through android.util.Log, tagged with the caller's class and place.
 */
package com.socks.library;

import android.util.Log;

public final class KLog {

	private KLog() {
	}

	public static void e(Object... messages) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
		StringBuilder sb = new StringBuilder("[").append(caller.getMethodName()).append(':')
				.append(caller.getLineNumber()).append("] ");
		if (messages.length == 0) {
			sb.append("execute");
		}
		for (Object message : messages) {
			sb.append(message).append(' ');
		}
		Log.e(tag, sb.toString().trim());
	}
}
