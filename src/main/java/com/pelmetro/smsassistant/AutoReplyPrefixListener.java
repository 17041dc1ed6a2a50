/*
 * Stores the prefix field's text as the AutoReplyPrefix setting on each key event. The listener
 * runs before the field handles the key, so a key-down saves the text without the typed character
 * and the key-up saves it with that character.
 */
package com.pelmetro.smsassistant;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class AutoReplyPrefixListener implements View.OnKeyListener {
	final SettingsActivity settings;
	
	AutoReplyPrefixListener(SettingsActivity settings)
	{
		this.settings = settings;
	}
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		TextView text = (TextView) view;
		try {
			DatabaseHelper helper = new DatabaseHelper(settings);
			helper.setSetting("AutoReplyPrefix", text.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
