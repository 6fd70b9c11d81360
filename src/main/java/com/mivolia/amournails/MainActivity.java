/*
 * Hosts the Cordova web app from the bundled index page and passes native events into its
 * JavaScript. The device token goes to onDeviceToken. A tapped alarm goes to onCalanderEvent,
 * deferred until onMessage sees "onPageFinished". A push text from the launching intent goes to
 * onPushMessage. The static mainActivity is set in onCreate and onResume and cleared in onDestroy,
 * which lets GCMIntentService reach the live instance. Every value placed in a script passes
 * through escapeForJs.
 */
package com.mivolia.amournails;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;
import org.apache.cordova.CordovaInterface;

public class MainActivity extends DroidGap 
{
	private String regId;
	// An alarm's event, kept for the page until it has loaded.
	private Runnable pendingEvent;
	/**
	 * Null whenever no instance is alive; GCMIntentService reads it through getInstance.
	 */
	public static MainActivity mainActivity  ;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mainActivity = this;
        
        super.loadUrl("file:///android_asset/www/html/index.html", 3000);
        super.setIntegerProperty("loadUrlTimeoutValue", 80000);
        super.setIntegerProperty("splashscreen", R.drawable.splash_screen);
        appView.loadUrl("javascript:android.selection.longTouch();");
        
        // Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		
		regId = GCMRegistrar.getRegistrationId(this);
		
		// Without a stored id, registration starts and the id arrives later through
		// GCMIntentService.onRegistered. MyChromeClient is only installed when an id already
		// exists, so only then is a "pushmessage" extra forwarded.
		if (TextUtils.isEmpty(regId))
		{
			 GCMRegistrar.register(this,GCMIntentService.GCM_SENDER_ID);
		}
		else
		{
			 appView.setWebChromeClient(new MyChromeClient(this,regId));
		}
		Intent mIntent = getIntent();
		if(mIntent == null) return ;
		
		Bundle mBundle = mIntent.getExtras();
		// Only alarm launches carry "bundle"; any other launch stops here.
		if(mBundle == null || !mBundle.containsKey("bundle"))  return ;
		
		
		mBundle  = mBundle.getBundle("bundle");
		
		String cal_event_id = mBundle.getString("NOTIFICATION_ID");
		String title = mBundle.getString("ALARM_TITLE");
		String nServerEventID = mBundle.getString("SERVEREVENTID");
		
		// The page defines onCalanderEvent only once it has loaded: onMessage sends the event then.
		pendingEvent = new Runnable() {
			public void run() 
			{
				onEventArise(cal_event_id, title, nServerEventID);
			}
		};
    }
    
    @Override
    public Object onMessage(String id, Object data)
    {
    	// Cleared after running, so later page loads do not deliver the same event again.
    	if("onPageFinished".equals(id) && pendingEvent != null)
    	{
    		pendingEvent.run();
    		pendingEvent = null;
    	}
    	return super.onMessage(id, data);
    }
    public static MainActivity getInstance()
    {
    	return mainActivity;
    }
    
    @Override
    protected void onResume() {
    	mainActivity = this;
    	super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
    	mainActivity = null;
    	super.onDestroy();
    }
    public void onDeviceToken(final String deviceToken)
    {
    	// onRegistered calls this from the GCM service rather than the UI thread, so the WebView
    	// call is posted to the UI thread.
    	runOnUiThread(new Runnable() {
			public void run() 
			{
				appView.loadUrl("javascript:onDeviceToken('"+escapeForJs(deviceToken)+"')");
			}
		});
    }
    public void onEventArise(String id,String message,String nServerEventID)
    {
    	appView.loadUrl("javascript:onCalanderEvent('"+escapeForJs(id)+"','"+escapeForJs(message)+"','"+escapeForJs(nServerEventID)+"')");
    }
   
   
    public void onPushMessage(String mMessage)
    {
    	appView.loadUrl("javascript:onPushMessage('"+escapeForJs(mMessage)+"')");
    }
    
    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeForJs(String value)
    {
    	// A null value becomes the JavaScript string 'null'. Backslashes are replaced first so the
    	// escapes added afterwards are not doubled; for example, it's becomes it\'s.
    	if(value == null) return "null";
    	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    public class MyChromeClient extends CordovaChromeClient 
    {
    	private String registerToken = "";
    	
    	public MyChromeClient(CordovaInterface mContext,String registerToken)
    	{
    		super(mContext);
    		this.registerToken = registerToken;
    	}

		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
			
			// Runs each time a load reaches 100, resending the token and any "pushmessage" extra
			// of the launching intent.
			if(newProgress == 100)
			{
				onDeviceToken(registerToken);
				Bundle data = getIntent().getExtras();
				if(data != null && data.containsKey("pushmessage"))
				{
				   onPushMessage(data.getString("pushmessage"));
				}
			}
		}
    }    
}
