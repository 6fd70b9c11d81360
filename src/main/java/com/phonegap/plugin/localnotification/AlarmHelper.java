package com.phonegap.plugin.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the wake-up alarms whose broadcast AlarmReceiver turns into a notification. There is one
 * alarm per alarm id, so setting an id again replaces its earlier alarm.
 */
public class AlarmHelper {

	private final Context ctx;

	public AlarmHelper(Context context) {
		this.ctx = context;
	}

	public void addAlarm(boolean repeatDaily, String alarmTitle, String alarmSubTitle, String alarmTicker,
			String alarmId, String nServerEventID, Calendar cal, Calendar event_cal) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		// The action makes each alarm id's PendingIntent its own.
		intent.setAction(alarmId);
		intent.putExtra("NOTIFICATION_ID", alarmId);
		intent.putExtra("ALARM_TITLE", alarmTitle);
		intent.putExtra("ALARM_SUBTITLE", alarmSubTitle);
		intent.putExtra("ALARM_TICKER", alarmTicker);
		intent.putExtra("SERVEREVENTID", nServerEventID);
		intent.putExtra("E_MINUTES", event_cal.get(Calendar.MINUTE));
		intent.putExtra("E_HOUR_OF_DAY", event_cal.get(Calendar.HOUR_OF_DAY));
		intent.putExtra("E_DAY_OF_YEAR", event_cal.get(Calendar.DAY_OF_YEAR));
		intent.putExtra("E_YEAR", event_cal.get(Calendar.YEAR));

		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (repeatDaily) {
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}
}
