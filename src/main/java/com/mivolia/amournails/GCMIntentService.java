/*
 * Receives GCM pushes and registration callbacks. onMessage posts a notification whose tap opens
 * PopUpNotification with the text as "pushmessage". Below Jelly Bean it also stores the text in
 * the "PushNotification" preferences and fills a Notification by hand, calling setLatestEventInfo
 * by reflection. Newer systems build the notification with Notification.Builder and BigTextStyle.
 * onRegistered hands the new registration id to the live MainActivity, if there is one.
 */
package com.mivolia.amournails;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

//Gcm push service class
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService";
	/**
	 * Passed to the base class here and to GCMRegistrar.register in MainActivity, so registration
	 * and receipt use the same sender id.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public GCMIntentService() {
    	super(GCM_SENDER_ID);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		try {
			// An intent without extras throws here; the catch at the end swallows it and no
			// notification is shown.
			String message = intent.getExtras().getString("message");
			Log.i(TAG,"message: "+message);
			
			
			// SINGLE_TOP reuses a PopUpNotification already on top instead of stacking a new one.
			Intent mIntent = new Intent(context, PopUpNotification.class);
			
			mIntent.putExtra("pushmessage",message);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// A request code taken from the clock gives each notification its own PendingIntent.
			// With a repeated code and flags 0, the system would return an existing one still
			// carrying an earlier message.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent, 0);
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// Only this branch keeps the message in preferences.
				setPushMessage(message);
				NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				// vibrate
				long[] vibrate = new long[4];
	            // Vibration patterns alternate wait and vibrate in milliseconds, starting with a
	            // wait: 0 wait, 100 on, 200 off, 300 on, the same as the array in the other
	            // branch.
	            vibrate[1] = 100;
	            vibrate[2] = 200;
	            vibrate[3] = 300;
	            notification.vibrate = vibrate;
				
		    	notification.contentIntent = contentIntent;
		    	notification.icon = R.drawable.icon;
		
		    	notification.tickerText = context.getString(R.string.app_name);
				// setLatestEventInfo left the API at level 23, so it is called by reflection here.
				Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
						.invoke(notification, this, context.getString(R.string.app_name), message, contentIntent);
				// A clock-derived id makes each push a separate notification instead of replacing
				// the last; two pushes in the same millisecond would share an id.
				notificationMgr.notify((int) System.currentTimeMillis(), notification);
		    	
			} else {
				NotificationManager m_notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);   
			    Notification.Builder m_builder = new Notification.Builder(this);
			    m_builder.setContentTitle(context.getString(R.string.app_name))
				        .setContentText(message)
				        .setSmallIcon(R.drawable.icon)
				        .setContentIntent(contentIntent)
				        .setAutoCancel(true)
				        .setVibrate(new long[] {0l, 100l, 200l, 300l}) // vibrate
				        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
			    
			    // BigTextStyle lets the expanded notification show the whole message, not just the
			    // single collapsed line.
			    Notification m_notification = new Notification.BigTextStyle(m_builder).bigText(message).build();
			    
			    m_notificationManager.notify((int) System.currentTimeMillis(), m_notification);
			
			    
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	
	private void setPushMessage(String message)
	{
		// Shares the "PushNotification" file and "message" key with clearPushMessage.
		SharedPreferences mSharedPreferences = getSharedPreferences("PushNotification", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("message", message);
		mEditor.commit();
	}
	public void clearPushMessage()
	{
		SharedPreferences mSharedPreferences = getSharedPreferences("PushNotification", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// putString with null removes the key, and commit writes synchronously.
		mEditor.putString("message", null);
		mEditor.commit();
	}
	
	@Override
	protected void onRegistered(Context context, final String registrationId) {
		Log.i(TAG,"Device registered: regId = " + registrationId);
		
		// When no MainActivity is alive, the id is only logged here.
		MainActivity instance = MainActivity.getInstance();
		if(instance != null) {
			instance.onDeviceToken(registrationId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG,"unregistered = " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG,"Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}


}
