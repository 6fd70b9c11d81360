package com.phonegap.plugin.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivolia.amournails.DialogActivity;
import com.mivolia.amournails.MainActivity;
import com.mivolia.amournails.R;

/**
 * Receives the alarm that AlarmHelper set and posts its notification under the alarm's id. A tap
 * opens MainActivity and Snooze opens DialogActivity, each with the alarm's extras under "bundle".
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int alarmId = 0;
		try {
			alarmId = Integer.parseInt(bundle.getString("NOTIFICATION_ID"));
		} catch (Exception e) {
			// Stays 0, as in DialogActivity, which cancels this notification.
		}

		Intent openIntent = new Intent(context, MainActivity.class).putExtra("bundle", bundle);
		Intent snoozeIntent = new Intent(context, DialogActivity.class).putExtra("bundle", bundle);

		Notification notification = new Notification.Builder(context)
				.setContentTitle(bundle.getString("ALARM_TITLE"))
				.setContentText(bundle.getString("ALARM_SUBTITLE"))
				.setTicker(bundle.getString("ALARM_TICKER"))
				.setSmallIcon(R.drawable.icon)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, alarmId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.addAction(R.drawable.icon, "Snooze",
						PendingIntent.getActivity(context, alarmId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(alarmId, notification);
	}
}
