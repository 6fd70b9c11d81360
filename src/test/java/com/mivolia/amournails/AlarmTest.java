/*
 * Drives the alarm path end to end under Robolectric: AlarmHelper sets an alarm, fireAlarm sends
 * its PendingIntent and idles the main looper so AlarmReceiver posts the notification, and the
 * tests then start the activities that the notification's intents name. snooze goes from the
 * Snooze action into DialogActivity, picks a list item and presses OK, and the tests then inspect
 * the alarm left scheduled. Each test starts from Phone.start and an event two hours from now, and
 * times are compared within a few seconds.
 */
package com.mivolia.amournails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.phonegap.plugin.localnotification.AlarmHelper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Alarm reminders: the alarm's notification, the snooze picker and the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.class)
public class AlarmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The event the reminder is about; setUp puts it two hours ahead, so snooze offsets of up to
	 * two hours still land in the future.
	 */
	private Calendar event;

	@Before
	public void setUp() {
		Phone.start();
		event = Calendar.getInstance();
		event.add(Calendar.HOUR_OF_DAY, 2);
	}

	/** Sets an alarm for the event, lets it fire now, and gives its notification. */
	private Notification fireAlarm(String id) throws Exception {
		Calendar now = Calendar.getInstance();
		// The alarm time is now, so the alarm is due at once; the event calendar only supplies the
		// E_ extras.
		new AlarmHelper(app).addAlarm(false, "Ann's manicure", "Salon 2", "Manicure soon", id, "srv-9", now, event);
		// getNextScheduledAlarm also takes the alarm off the shadow's list, so later counts see
		// only alarms set after this.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		// The broadcast is delivered on the main looper; without idling, AlarmReceiver would not
		// have run and get(0) would fail.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	/** Opens the snooze picker from the notification's Snooze, chooses an item and presses OK. */
	private void snooze(Notification notification, int item) {
		// The intent saved in the Snooze PendingIntent carries the alarm's extras under "bundle",
		// so DialogActivity starts as a tap on Snooze would start it.
		Intent snooze = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, snooze).create().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Select Snooze time", shadowOf(dialog).getTitle().toString());
		// The picker offers 14 snooze times with the first preselected; items 2, 9, 10 and 13 are
		// used below.
		assertEquals(14, dialog.getListView().getCount());
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firedAlarmPostsItsNotification() throws Exception {
		Notification notification = fireAlarm("7");
		assertEquals("Ann's manicure", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Salon 2", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Manicure soon", notification.tickerText.toString());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("7", tap.getBundleExtra("bundle").getString("NOTIFICATION_ID"));
		assertEquals("Snooze", notification.actions[0].title.toString());
		Intent snooze = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals(DialogActivity.class.getName(), snooze.getComponent().getClassName());
		assertEquals("srv-9", snooze.getBundleExtra("bundle").getString("SERVEREVENTID"));
	}

	@Test
	public void alarmOpensThePageWithItsEvent() throws Exception {
		Intent tap = shadowOf(fireAlarm("7").contentIntent).getSavedIntent();
		WebView webView = Phone.webView(Robolectric.buildActivity(MainActivity.class, tap).create().get());
		// The apostrophe in the title comes through escaped as \' so the JavaScript string literal
		// is not cut short.
		String call = "javascript:onCalanderEvent('7','Ann\\'s manicure','srv-9')";
		assertFalse(Phone.urls.contains(call)); // the page and its handler are not loaded yet
		String page = "file:///android_asset/www/html/index.html";
		// Playing the page's start and finish on the activity's web view client is what lets the
		// event call go out.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
		assertEquals(call, Phone.urls.get(Phone.urls.size() - 1));
	}

	@Test
	public void snoozeReschedulesBeforeTheEvent() throws Exception {
		Notification notification = fireAlarm("7");
		snooze(notification, 2); // 10 mins before
		assertNull(shadowOf(notifications).getNotification(7));
		// Only the snooze alarm remains, the fired one having been consumed in fireAlarm.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// With the event at 14:00, 10 minutes before gives 13:50, that is 600000 ms less.
		long expected = event.getTimeInMillis() - 10 * 60 * 1000;
		// The extras keep only minute, hour, day and year, so the trigger need not match the
		// event's seconds exactly; 5 seconds allows for that.
		assertTrue(Math.abs(alarm.triggerAtTime - expected) < 5000);

		// The new alarm repeats every extra of the first, so it can fire and be snoozed again the
		// same way.
		Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
		assertEquals("7", extras.getString("NOTIFICATION_ID"));
		assertEquals("Ann's manicure", extras.getString("ALARM_TITLE"));
		assertEquals("Salon 2", extras.getString("ALARM_SUBTITLE"));
		assertEquals("Manicure soon", extras.getString("ALARM_TICKER"));
		assertEquals("srv-9", extras.getString("SERVEREVENTID"));
		assertEquals(event.get(Calendar.MINUTE), extras.getInt("E_MINUTES"));
		assertEquals(event.get(Calendar.HOUR_OF_DAY), extras.getInt("E_HOUR_OF_DAY"));
		assertEquals(event.get(Calendar.DAY_OF_YEAR), extras.getInt("E_DAY_OF_YEAR"));
		assertEquals(event.get(Calendar.YEAR), extras.getInt("E_YEAR"));
	}

	@Test
	public void snoozeHoursAndDaysBeforeTheEvent() throws Exception {
		// Three days ahead, so even the 2-day snooze lands in the future.
		event.add(Calendar.DAY_OF_YEAR, 3);
		Notification notification = fireAlarm("7");
		snooze(notification, 9); // 2 hours before
		long hours = event.getTimeInMillis() - 2 * 3600 * 1000;
		assertTrue(Math.abs(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - hours) < 5000);
		snooze(notification, 13); // 2 days before
		long days = event.getTimeInMillis() - 2 * 24 * 3600 * 1000L;
		assertTrue(Math.abs(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - days) < 5000);
	}

	@Test
	public void pastSnoozeAndUnreadableIdFallBack() throws Exception {
		// An id that does not parse as a number.
		Notification notification = fireAlarm("seven");
		snooze(notification, 10); // 3 hours before an event two hours ahead
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// A snooze time already past is replaced by one about a second from now.
		assertTrue(Math.abs(alarm.triggerAtTime - (System.currentTimeMillis() + 1000)) < 2000);
		// The rescheduled alarm carries the id as "0", the value AlarmReceiver also falls back to.
		assertEquals("0", shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID"));
	}
}
