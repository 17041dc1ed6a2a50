/*
 * Settings screen that shows and edits the auto-reply, scheduled-SMS and auto-forward prefixes,
 * offers a reset-database link and starts a background license check. onCreate finds every view
 * and attaches DeleteAllClickListener plus one key listener per prefix field. It then calls
 * loadPrefixes, which fills the fields from DatabaseHelper settings and launches LicenseCheckTask.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends Activity {
	TextView resetDbView,autoReplyPrefixView;
	TextView licenseView,licenseStatusView;
	TextView scheduledPrefixView;
	EditText autoForwardField;
	/**
	 * Built at construction, before onCreate attaches it to the reset text view.
	 */
	View.OnClickListener resetClickListener = new DeleteAllClickListener(this);
	/**
	 * Must run after onCreate has found the views, since it writes into them.
	 */
	void loadPrefixes()
	{
		DatabaseHelper db = new DatabaseHelper(this);
		autoReplyPrefixView.setText(db.getSetting("AutoReplyPrefix"));
		scheduledPrefixView.setText(db.getSetting("ScheduledSMSPrefix"));
		autoForwardField.setText(db.getSetting("AutoForwardPrefix"));
		
		runBackgroundTask();
		return;
	}
	void runBackgroundTask()
	{
		// Runs LicenseCheckTask with this activity and a null parameter array.
		new LicenseCheckTask(this).execute((LicenseChecker[])null);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		Toast.makeText(this, "apkmania.com", Toast.LENGTH_LONG).show();
		
        super.onCreate(savedInstanceState);
	        setContentView(R.layout.settingslayout);
	        	// A missing view or failing listener setup is printed and leaves the screen partly
	        	// set up.
	        	try {
			        resetDbView = (TextView) findViewById(R.id.ResetDBTextView);
			        resetDbView.setClickable(true);
			        resetDbView.setOnClickListener(resetClickListener);
			        
			        licenseView = (TextView) findViewById(R.id.LicenseTextView);
			        licenseStatusView = (TextView) findViewById(R.id.LicenseStatusTextView);
			        autoReplyPrefixView = (TextView) findViewById(R.id.AutoReplyPrefixTextView);
			        autoForwardField = (EditText)findViewById(R.id.AutoForwardEditText);
			        autoForwardField.setOnKeyListener(new AutoForwardPrefixListener(this));
			        autoReplyPrefixView.setOnKeyListener(new AutoReplyPrefixListener(this));
			        scheduledPrefixView = (TextView) findViewById(R.id.ScheduledSMSPrefixTextView);
			        scheduledPrefixView.setOnKeyListener(new ScheduledSmsPrefixListener(this));
			        loadPrefixes();
			        // Clearing focus after filling leaves none of the prefix fields focused when
			        // the screen opens.
			        autoReplyPrefixView.clearFocus();
			        autoForwardField.clearFocus();
			        scheduledPrefixView.clearFocus();
		        } catch (Exception e) {
		        	e.printStackTrace();
				}
    }	
}
