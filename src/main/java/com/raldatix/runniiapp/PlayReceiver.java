/*
 * Posts a notification in the stored language when a broadcast carries the expected message and
 * notifications are turned on in the "db_runnii" preferences. Tapping the notification opens
 * runnii_main with its parent stack rebuilt. A bare notification with id 0 is posted first so the
 * default alerts fire, and then the titled one replaces it under the same id.
 */
package com.raldatix.runniiapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.raldatix.lookuptable.Lang;

public class PlayReceiver  extends BroadcastReceiver{
	private Lang lang;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Only a "msg" extra equal to "play_hskay" posts anything, and only while the notifications
		// are on in the settings. Any other value is ignored.
		if(intent.getExtras().get("msg").equals("play_hskay")
				&& context.getSharedPreferences("db_runnii", 0).getBoolean("isnotifi", true)){
			
			lang=new Lang();
			// The language index defaults to 0 when it is unset, and Lang uses it to pick the
			// title and text strings.
			int langis= context.getSharedPreferences("db_runnii", 0)
					.getInt("lang", 0);
			
			
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.noti_icon)
			        .setContentTitle(lang.finishCouple(langis))
			        .setContentText(lang.finishCouple1(langis))
			        .setAutoCancel(true);

			Intent resultIntent = new Intent(context, runnii_main.class);


			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds the declared parent activities of runnii_main, so Back from the opened screen
			// goes through them instead of leaving the app.
			stackBuilder.addParentStack(runnii_main.class);

			stackBuilder.addNextIntent(resultIntent);
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts
			// and refreshes it rather than creating another.
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            1,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
			
			mBuilder.setContentIntent(resultPendingIntent); 
			
			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationManager notificationManager = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			// empty notification that only plays the default sound, vibration and lights
			Notification notifDefaults = new Notification();
			notifDefaults.icon = R.drawable.noti_icon;
			notifDefaults.defaults =  Notification.DEFAULT_ALL;
			notificationManager.notify(0, notifDefaults);


			
			// It uses the same id 0 as the defaults notification, so it replaces that one in the
			// shade.
			mNotificationManager.notify(0, mBuilder.build());
			}
	}

}
