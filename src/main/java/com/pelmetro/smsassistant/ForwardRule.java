/*
 * Holds one SMS forwarding target and its enabled flag, and relays an incoming message to that
 * number. forward puts the stored auto-forward prefix in front of the body and sends the result
 * through ScheduledSms. refreshFromDb reloads the enabled flag through DatabaseHelper.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.telephony.SmsMessage;
import android.util.Log;

public class ForwardRule {
	
	int ruleId;
	String forwardNumber;
	boolean enabled = true;
	
	public ForwardRule(int id, String forwardNumber, boolean enable)
	{
		ruleId = id;
		this.forwardNumber = forwardNumber;
		this.enabled = enable;
	}
	
	public void refreshFromDb(Context context)
	{
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			// The rule for this number is written before it is read back, so enabled ends up as
			// whatever the database then holds.
			dbHelper.updateForwardRule(forwardNumber);
			this.enabled = dbHelper.getForwardRule(forwardNumber).enabled;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void forward(SmsMessage msg,Context sourceContext)
	{
		// A disabled rule sends nothing; lookup or send failures are printed and swallowed, so the
		// caller can go on to other rules.
		if(enabled)
		{
			try {
				DatabaseHelper db = new DatabaseHelper(sourceContext);
				String prefix = db.getPrefix("AutoForwardPrefix");
				if(prefix != null)
				{
					// [I#] is replaced by the sender's number
					prefix = prefix.replace("[I#]", msg.getOriginatingAddress());
				}
				String messageBody = prefix+msg.getMessageBody();
				Log.i("AutoForward","Forwarding \""+messageBody+" to "+forwardNumber);
				new ScheduledSms(forwardNumber, messageBody,sourceContext).send();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
	}
	
}
