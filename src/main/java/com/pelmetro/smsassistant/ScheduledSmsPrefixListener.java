/*
 * Writes the prefix field's text to the ScheduledSMSPrefix setting whenever a key event reaches
 * it. It returns false so the key still goes on to the field's own handling.
 */
package com.pelmetro.smsassistant;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class ScheduledSmsPrefixListener implements View.OnKeyListener {
	final SettingsActivity settings;
	
	ScheduledSmsPrefixListener(SettingsActivity settings) {
		this.settings = settings;
	}
	
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		TextView text = (TextView) view;
		try {
			DatabaseHelper helper = new DatabaseHelper(settings);
			helper.setSetting("ScheduledSMSPrefix", text.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
