/*
 * Dialog button handler that removes one forwarding rule through the main activity's auto-forward
 * adapter and ignores any failure.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final SMSMainActivity activity;
	private final ForwardRule rule;
	DeleteClickListener(SMSMainActivity act,ForwardRule r)
	{
		activity = act;
		rule = r;
	}
	public void onClick(DialogInterface dialog, int id) {
		try
		{
			activity.autoForwardAdapter.deleteRule(rule);
		}
		catch(Exception ex)
		{
			
		}
	}
}
