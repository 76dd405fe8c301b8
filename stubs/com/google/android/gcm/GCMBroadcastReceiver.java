/*
 * Stand-in written for this project: the receiver of the GCM client replacement (Google's library is not
 * served by any registry here). A push broadcast that reaches it is handed to the app's GCMIntentService
 * (the app package + ".GCMIntentService").
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// No wake lock is held while the service starts, unlike the library's receiver.
		context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
