/*
 * Shows a snooze picker for an alarm notification and schedules the snoozed alarm. onCreate reads
 * the alarm's fields from the nested "bundle" extra, opens the picker through manageSnooze, and
 * then cancels the notification by its id. When OK is pressed, the chosen offset is subtracted
 * from the event time stored in the bundle. If the result is already past, one second after now is
 * used instead, and the new alarm is handed to AlarmHelper before the activity finishes. The list
 * listener and the OK listener share the choice through the checkedItem field.
 */
package com.mivolia.amournails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.phonegap.plugin.localnotification.AlarmHelper;

import java.util.Calendar;

public class DialogActivity extends Activity {
	
	
	
	/**
	 * Kept as a field so the OK listener can dismiss the dialog that is only created at the end of
	 * manageSnooze.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * Index of the chosen option, written by the list listener and read on OK. Its default of 0
	 * matches the item checked at first, so OK pressed without touching the list picks "1 min
	 * before".
	 */
	private int checkedItem;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The blank view leaves nothing of the activity visible behind the dialog.
		View v = new View(DialogActivity.this);//create an empty View 
		setContentView(v); //set empty view as content view 
		
		try{
			Intent mIntent = getIntent();
			if(mIntent == null) return ;
			
			Bundle mBundle = mIntent.getExtras();
			// Without the nested "bundle" extra there is no alarm to snooze, so it returns before
			// any dialog appears.
			if(mBundle == null || !mBundle.containsKey("bundle"))  return ;
			
			
			mBundle  = mBundle.getBundle("bundle");
			

			// If NOTIFICATION_ID is missing or not an integer, the id stays 0 and only the raw
			// value is logged. That 0 is then used both to cancel the notification and as the
			// alarm id string "0".
			int mAlarmID = 0;
			try{
				mAlarmID = Integer.parseInt(mBundle.getString("NOTIFICATION_ID"));
			}catch(Exception e){
				Log.d("AlarmReceiver",""+mBundle.getString("NOTIFICATION_ID")); 
			}
			String title = mBundle.getString("ALARM_TITLE");
			String subTitle = mBundle.getString("ALARM_SUBTITLE");
			String ticker = mBundle.getString("ALARM_TICKER");
			String nServerEventID = mBundle.getString("SERVEREVENTID");
			
			try{
				//snooze notification.
				
				
		    	//show dialog to get appropriate time for snooze.
				 
			     manageSnooze(false,title, subTitle, ticker,""+mAlarmID,nServerEventID,mBundle);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			// manageSnooze returns as soon as the dialog is shown, so the notification is
			// cancelled at once, not when OK is pressed.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(mAlarmID);
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		
	}// End method 
	
	/**
	 * Offers fixed offsets before the event and, on OK, computes the new fire time from the E_*
	 * ints in the bundle and schedules it with addAlarm.
	 */
	private void manageSnooze(final boolean repeatDaily, final String alarmTitle,final String alarmSubTitle,final String alarmTicker,final String alarmId,final String nServerEventID,final Bundle bundle) {

		// Each label has the shape "<count> <unit> before". The OK handler takes the first word as
		// a number and matches the second by prefix (min, hour, day), so "mins", "hours" and
		// "days" also match, and any new label must keep this shape.
		String[] mValues = {"1 min before","5 mins before",
				"10 mins before",
				"15 mins before",
				"20 mins before",
				"25 mins before",
				"30 mins before",
				"45 mins before",
				"1 hour before",
				"2 hours before",
				"3 hours before",
				"12 hours before","1 day before",  "2 days before", };
		
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Snooze time");
        builder.setSingleChoiceItems(mValues , 0,new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
            
        	   checkedItem=which;
           }
       });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

		            	
		            	// Example: "45 mins before" splits into {"45","mins","before"}, giving
		            	// addVal 45 and the minute branch.
		            	String[] vals = mValues[checkedItem].split(" ");
					     int addVal = Integer.parseInt(vals[0]);
		            	 
					     // Bundle.getInt returns 0 for a key that is absent.
					     int event_alarm_Min =  bundle.getInt("E_MINUTES");
					     int event_alarm_Hour =  bundle.getInt("E_HOUR_OF_DAY");
					     int event_alarm_Day =   bundle.getInt("E_DAY_OF_YEAR");
					     int event_alarm_Year =  bundle.getInt("E_YEAR");
					     
					     // Starts from the current moment, so its seconds and milliseconds remain;
					     // only minute, hour, day of year and year come from the event.
					     Calendar actual_alarm = Calendar.getInstance();
					     actual_alarm.set(Calendar.MINUTE,  event_alarm_Min);
					     actual_alarm.set(Calendar.HOUR_OF_DAY,   event_alarm_Hour);
					     actual_alarm.set(Calendar.DAY_OF_YEAR,  event_alarm_Day);
					     actual_alarm.set(Calendar.YEAR, event_alarm_Year);
					     
					     // The clone keeps actual_alarm as the unshifted event time passed to
					     // addAlarm while new_alarm is shifted.
					     Calendar new_alarm = (Calendar) actual_alarm.clone();
					     		
					     if(vals[1].startsWith("min")) {
					    	// The Calendar from getInstance is lenient, so a negative field rolls
					    	// back. For an event at 10:20 minus 45, MINUTE is set to -25, which
					    	// reads back as 9:35.
					    	new_alarm.set(Calendar.MINUTE,  (event_alarm_Min - addVal));
					     }else if(vals[1].startsWith("hour")){
					    	 new_alarm.set(Calendar.HOUR_OF_DAY, (event_alarm_Hour - addVal));
					     }else if(vals[1].startsWith("day")){
					    	 // A day offset that crosses January 1 lands in the previous year by
					    	 // the same rollover.
					    	 new_alarm.set(Calendar.DAY_OF_YEAR,(event_alarm_Day - addVal));
					     }
					     
					     int s1= new_alarm.get(Calendar.MINUTE);
					     int s2 = new_alarm.get(Calendar.HOUR_OF_DAY);
					     int s3= new_alarm.get(Calendar.DAY_OF_YEAR);
					     
					     
					     
					     
					     
					     Calendar current_time = Calendar.getInstance();
					     int c1= current_time.get(Calendar.MINUTE);
					     int c2= current_time.get(Calendar.HOUR_OF_DAY);
					     int c3 =current_time.get(Calendar.DAY_OF_YEAR);
					    
					     Log.e("event time","   e1 "+event_alarm_Min+"   e2 "+event_alarm_Hour+"   e3 "+ event_alarm_Day);
					     Log.e("select time","   s1 "+s1+"   s2 "+s2+"   s3 "+ s3);
					     Log.e("currnt time","   c1 "+c1+"   c2 "+c2+"   c3 "+ c3);   
					     Log.e("----","--------------------------------------------------"); 
					     
					  // if selected time is before current time, then increment current time. 
					     if(new_alarm.before(current_time) ) {
					    	  
					    	 // A time already in the past is replaced by one second after now, so
					    	 // the alarm fires almost at once rather than being set in the past;
					    	 // second 59 rolls into the next minute.
					    	 current_time.set(Calendar.SECOND, current_time.get(Calendar.SECOND)+1);
							 addAlarm(repeatDaily, alarmTitle, alarmSubTitle, alarmTicker, alarmId, nServerEventID, current_time,actual_alarm);
					     }else{
						  addAlarm(repeatDaily, alarmTitle, alarmSubTitle, alarmTicker, alarmId, nServerEventID, new_alarm,actual_alarm);
						     
					     }
					     
					     
					     // Dismissing and then finishing ends the blank activity together with its
					     // dialog.
					     alertDialog.dismiss();
					     finish();// stop dialog activity. 
					 	 
            }
        });
        
		alertDialog = builder.create();
		// With cancelling disabled, back and outside taps do not close the dialog, and OK is its
		// only button.
		alertDialog.setCancelable(false);
		alertDialog.show();
 }
   
    /**
    *
    * @param repeatDaily
    *            : Whether to repeat daily or not
    * @param alarmTitle
    *            : Title to be used when the notification appears
    * @param alarmSubTitle
    *            : Text to be used when the notification appears
    * @param alarmTicker
    *            : Set the introduction text for the Notification
    * @param alarmId
    *            : Id to tie to the alarm, used to later cancel the alarm
    * @param nServerEventID
    *            : Server side id of the event
    * @param cal
    *            : Time at which the alarm fires
    * @param event_cal
    *            : Time of the event itself
    */
   public void addAlarm(boolean repeatDaily, String alarmTitle,
           String alarmSubTitle, String alarmTicker, String alarmId,String nServerEventID,
            Calendar cal,Calendar event_cal) {

        Log.e("Sandy","next alaram"+cal.get(Calendar.MINUTE) + ":" +  cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.DAY_OF_YEAR));
        // The scheduling itself is done by AlarmHelper with this activity as its context; this
        // method only logs the fire time first.
        AlarmHelper alarm = new AlarmHelper(this);
        alarm.addAlarm(repeatDaily, alarmTitle, alarmSubTitle, alarmTicker, alarmId, nServerEventID, cal,event_cal);
    }
    
   
  
    
}
