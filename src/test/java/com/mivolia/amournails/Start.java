/*
 * Prints a launch rather than asserting on it: it starts whichever activity the manifest names as
 * launcher, prints and clears the URLs Phone recorded, prints the REGISTER request, then feeds
 * GCMIntentService a made-up REGISTRATION answer and prints the URLs that follow.
 */
package com.mivolia.amournails;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric as a phone's launcher does, on a phone with Google's GCM
 * service package, and plays the GCM server's part: it answers the REGISTER request with an id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.class)
public class Start {

	@Test
	public void launch() throws Exception {
		Phone.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is found by the manifest's class name, so the run follows whatever activity
		// the launcher intent names.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).create().start().resume();
		printLoads();

		Intent register = shadowOf(app).getNextStartedService();
		System.out.println("GCM request sent: " + register.getAction() + " to " + register.getPackage()
				+ ", sender " + register.getStringExtra("sender"));

		Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "APA91-example-id");
		System.out.println("GCM server answers: registration_id " + answer.getStringExtra("registration_id"));
		IntentServiceController.of(new GCMIntentService(), answer).create().handleIntent();
		printLoads();
	}

	private static void printLoads() {
		for (String url : Phone.urls) {
			System.out.println("web view loaded: " + url);
		}
		// Clearing makes each call print only the loads since the one before.
		Phone.urls.clear();
	}
}
