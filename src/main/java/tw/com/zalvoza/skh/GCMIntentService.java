/*
 * Receives push messages and registration callbacks through the GCM base service. Each message's
 * message extra becomes a system notification. The registration ID is kept in the skh_shared_prefs
 * preferences and set to an empty string on unregistration.
 */
package tw.com.zalvoza.skh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCMIntentService onError", "errorId: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("GCMIntentService onMessage", "context: " + context + ", intent: " + intent);
		
		Bundle extras = intent.getExtras();
		// A message without extras is only logged; a missing message extra is passed on as null
		// content text.
		if(extras != null){
			String msg = extras.getString("message");
			Log.d("GCMIntentService onMessage", "msg: " + msg);
			
			GCMIntentService.notificationAboutGCM(context, msg);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCMIntentService onRegistered", "regId: " + regId);
		
		SharedPreferences pref = this.getSharedPreferences("skh_shared_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("regId", regId);
		// commit() writes synchronously, so the ID is stored before this callback returns.
		editor.commit();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		
		SharedPreferences pref = this.getSharedPreferences("skh_shared_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// An empty string, not key removal, marks the device as unregistered, so readers must
		// treat empty as absent.
		editor.putString("regId", "");
		editor.commit();
	}
	
	
	
	
	public static void notificationAboutGCM(Context context,String msg){
		
		NotificationManager notificationManager 
		= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder notificationBuilder 
		= new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.app_icon_29)
		.setContentTitle(context.getResources().getString(R.string.gcmTitle))
		.setContentText(msg)
		.setVibrate(new long[] {0, 700, 300, 700, 300, 700})
		.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)
		.setContentIntent(
				PendingIntent.getActivity(context, 0
						, new Intent(context, SkhRegisterActivity.class)
						, PendingIntent.FLAG_UPDATE_CURRENT));
		
		
		Notification notification = notificationBuilder.build();
		// The fixed ID 0 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);


	}//end of notificationAboutGCM
}//end of GCMIntentService
