/*
 * Saves a rule's enabled state when its row toggle is clicked, then refreshes the list from the
 * database.
 */
package com.pelmetro.smsassistant;

import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

class AutoReplyToggleListener implements View.OnClickListener{
	final AutoReplyAdapter adapter;
	
	AutoReplyToggleListener(AutoReplyAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		try {
			ToggleButton toggle = (ToggleButton) v;
			AutoReply rule = (AutoReply) toggle.getTag();
			DatabaseHelper helper = new DatabaseHelper(adapter.context);
			// ToggleButton flips its checked state before it calls the click listener, so
			// isChecked already holds the new value.
			rule.enabled = toggle.isChecked();
			Log.i("EnableAutoReply", "Setting AutoReply " + rule.uuid + " Enabled: " + rule.enabled);
			helper.saveAutoReply(rule);
			helper.close();
			adapter.reload();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
