/*
 * Shows a full-screen, title-less panel with the app name and the pushed message taken from the
 * "pushmessage" extra. OK brings MainActivity forward with the same message under "pushmessage"
 * and closes this panel.
 */
package com.mivolia.amournails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

//PopUpNotification Class display messages on activity.
public class PopUpNotification extends Activity 
{
	private TextView txtHeading = null;
	private TextView txtMsg= null;
	private Button btnOk= null;
	private String appName;
	private String strMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_notification);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	   
	    appName = getResources().getString(R.string.app_name);
	    // Requires the launching intent to carry a non-null "pushmessage" extra, as the one built
	    // by GCMIntentService does.
	    strMsg = getIntent().getExtras().getString("pushmessage").toString();
	    
	    System.out.println("Message===="+strMsg);
	    System.out.println("appName===="+appName);
        
	    txtHeading = (TextView)findViewById(R.id.txtHeading);
	    txtHeading.setText(appName);
	    
	    txtMsg = (TextView)findViewById(R.id.txtMsg);
	    txtMsg.setText(strMsg);
	    
	    btnOk = (Button)findViewById(R.id.btnOk);
	    btnOk.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				Intent mIntent = new Intent(PopUpNotification.this,MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of
				// starting another.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mIntent.putExtra("pushmessage", strMsg);
				PopUpNotification.this.startActivity(mIntent);
				
				// Finishing keeps the panel out of the back stack once MainActivity is shown.
				finish();
				
			}
		});
	    
	}
}
