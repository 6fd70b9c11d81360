package com.mivolia.amournails;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone the app runs on under Robolectric: it has Google's GCM service package, and its web
 * view keeps every URL that it is asked to load.
 */
@Implements(WebView.class)
public class Phone extends ShadowWebView {

	public static final List<String> urls = new ArrayList<>();

	/** A new phone with GCM, on which no MainActivity is alive yet. */
	public static void start() {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		urls.clear();
		MainActivity.mainActivity = null;
	}

	/** Cordova's web view, which Cordova gives the id 100. */
	public static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(100);
	}

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		urls.add(url);
		super.loadUrl(url, additionalHttpHeaders);
	}
}
