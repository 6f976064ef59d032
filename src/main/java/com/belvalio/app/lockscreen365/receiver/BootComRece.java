/*
 * At boot completion, loads the preferences and, depending on two settings, posts an ongoing
 * notification that opens HomeActivity and arms AppLockService's start alarm.
 */
package com.belvalio.app.lockscreen365.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.belvalio.app.lockscreen365.HomeActivity;
import com.belvalio.corelib.pref.AppPref;
import com.belvalio.corelib.tmtadlib.R;

public class BootComRece extends BroadcastReceiver {
	
	private static final int NOTIFICATION_ID = 2711;
	
	/**
	 * Ongoing and not auto-cancelled, so the user cannot swipe it away. Its fixed id means posting
	 * it again replaces it rather than adding another, and tapping it opens HomeActivity through
	 * request code 62.
	 */
	private void pinAppOnStatusBar(Context context) {

		Intent intent = new Intent(context, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 62, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Creating the notification object to be fired
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher);

		builder.setContentText(context.getString(com.edmodo.cropper.R.string.app_name));
		builder.setContentTitle(context
				.getString(com.zenvatra.app.screenlockphoto.R.string.notification_message));

		builder.setAutoCancel(false).setOngoing(true)
				.setContentIntent(pendingIntent);

		// Fire the notification
		final NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.notify(NOTIFICATION_ID, builder.build());
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			
			// Preferences are created before they are read, since this can run before any other
			// component has set them up.
			AppPref.getInstance().createAppPref(context);
			if(AppPref.getInstance().isShowInStatusBar()){
				pinAppOnStatusBar(context);
			}
			if(AppPref.getInstance().isAutoStartup()){
				// Only arms the repeating alarm, whose first tick starts the service.
				AppLockService.start(context);
			}
		}
	}
}
