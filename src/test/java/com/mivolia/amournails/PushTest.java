/*
 * Checks the GCM path under Robolectric by starting MainActivity, feeding intents straight to
 * GCMIntentService through gcm, and reading the javascript: URLs that Phone records from the web
 * view. A registration id is stored by GCMRegistrar and reaches the page as onDeviceToken; a push
 * message becomes a notification, then PopUpNotification, then MainActivity, whose page receives
 * onPushMessage. Phone.start clears the URL list before each test, so indexes count from the
 * launch.
 */
package com.mivolia.amournails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;

/** GCM registration, push messages and the page they reach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Phone.start();
	}

	private ActivityController<MainActivity> launch(Intent intent) {
		// create, start and resume take the activity to where it loads the page and, without a
		// stored id, registers.
		return Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
	}

	private void gcm(Intent intent) {
		// Runs one intent through the service's onHandleIntent on the test thread, as the GCM
		// service would deliver it.
		IntentServiceController.of(new GCMIntentService(), intent).create().handleIntent();
	}

	private static Intent registration(String id) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
	}

	@Test
	public void launcherShowsThePage() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		launch(launch);
		// The first URL the web view loads is the bundled page.
		assertEquals("file:///android_asset/www/html/index.html", Phone.urls.get(0));
	}

	@Test
	public void newRegistrationReachesThePage() {
		launch(new Intent());
		// No id is stored yet, so the launch started a REGISTER request addressed to the GCM
		// service package.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals(GCMIntentService.GCM_SENDER_ID, register.getStringExtra("sender"));

		gcm(registration("reg-1"));
		// The base service stores the id before calling onRegistered, which passes it to the page.
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
		assertEquals("javascript:onDeviceToken('reg-1')", Phone.urls.get(Phone.urls.size() - 1));
	}

	/** With a stored id no request goes out; the page gets the id, and the message, once loaded. */
	private void launchRegistered(Intent intent) {
		// Storing reg-2 first makes the stored id non-empty, which is what stops the launch from
		// sending REGISTER.
		gcm(registration("reg-2"));
		MainActivity activity = launch(intent).get();
		assertNull(shadowOf(app).getNextStartedService());
		WebView webView = Phone.webView(activity);
		// At 50 percent the page counts as not loaded, so the token is held back; 100 below
		// releases it.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
		assertFalse(Phone.urls.contains("javascript:onDeviceToken('reg-2')"));
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
	}

	@Test
	public void storedRegistrationIsSentWhenThePageHasLoaded() {
		// The apostrophe must arrive as \' inside the single-quoted JavaScript argument.
		launchRegistered(new Intent().putExtra("pushmessage", "it's ready"));
		int n = Phone.urls.size();
		// Order matters: the token goes first, then the launch intent's message.
		assertEquals(Arrays.asList("javascript:onDeviceToken('reg-2')", "javascript:onPushMessage('it\\'s ready')"),
				Phone.urls.subList(n - 2, n));
	}

	@Test
	public void pushMessageOpensThePopupAndReachesThePage() {
		// A RECEIVE intent whose message extra is the text shown and passed on.
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your nails are done"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Amour Nails", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your nails are done", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(4, notification.vibrate.length);

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PopUpNotification.class.getName(), tap.getComponent().getClassName());
		// setup runs the whole start-up, so the popup's views are filled in.
		PopUpNotification popup = Robolectric.buildActivity(PopUpNotification.class, tap).setup().get();
		assertEquals("Amour Nails", ((TextView) popup.findViewById(R.id.txtHeading)).getText().toString());
		assertEquals("Your nails are done", ((TextView) popup.findViewById(R.id.txtMsg)).getText().toString());

		// OK finishes the popup and brings MainActivity to the front rather than stacking a new
		// one.
		popup.findViewById(R.id.btnOk).performClick();
		assertTrue(popup.isFinishing());
		Intent open = shadowOf(popup).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The reopening intent is launched as a registered phone would get it, and the page's last
		// call is the message.
		launchRegistered(open);
		assertEquals("javascript:onPushMessage('Your nails are done')", Phone.urls.get(Phone.urls.size() - 1));
	}

	@Test
	public void pushWithoutExtrasIsDropped() {
		// A RECEIVE intent without extras must post no notification.
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void clearPushMessageRemovesTheStoredMessage() {
		SharedPreferences prefs = app.getSharedPreferences("PushNotification", Context.MODE_PRIVATE);
		prefs.edit().putString("message", "old").commit();
		// The service is created with no intent only to reach clearPushMessage.
		GCMIntentService service = IntentServiceController.of(new GCMIntentService(), null).create().get();
		service.clearPushMessage();
		assertFalse(prefs.contains("message"));
	}
}
