/*
 * Appends the number the user taps in the phone-number choice dialog to the scheduling screen's
 * recipient field.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class NumberPickListener implements DialogInterface.OnClickListener {
	final ScheduleSMSActivity activity;
	NumberPickListener(ScheduleSMSActivity act,ArrayAdapter<String> adp)
	{
		activity = act;
		adapter =  adp;
	}
	private final ArrayAdapter<String> adapter;
	public void onClick(DialogInterface dialog, int id) {
		// id is the tapped row position, so it indexes the same adapter that filled the dialog.
		activity.addRecipient(adapter.getItem(id));
	}
}
