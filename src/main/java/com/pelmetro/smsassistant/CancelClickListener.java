/*
 * Dialog button handler that just cancels its dialog; onClick never uses the stored activity.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final SMSMainActivity activity;
	CancelClickListener(SMSMainActivity act)
	{
		activity = act;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
