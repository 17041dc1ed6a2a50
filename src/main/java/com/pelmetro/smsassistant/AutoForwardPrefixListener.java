/*
 * Saves the prefix field's text as the AutoForwardPrefix setting on every key event it sees, down
 * or up, for any key. It returns false so the field still handles the key itself.
 */
package com.pelmetro.smsassistant;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class AutoForwardPrefixListener implements View.OnKeyListener {
	final SettingsActivity settings;
	
	AutoForwardPrefixListener(SettingsActivity settings)
	{
		this.settings = settings;
	}
	
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		TextView text = (TextView) view;
		try {
			DatabaseHelper helper = new DatabaseHelper(settings);
			helper.setSetting("AutoForwardPrefix", text.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
