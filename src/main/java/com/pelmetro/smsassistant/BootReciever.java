/*
 * Starts the scheduled-SMS service when a broadcast arrives, but only if the database holds at
 * least one schedule, so nothing runs when none are stored.
 */
package com.pelmetro.smsassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class BootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		//restart service if necessary
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		List<ScheduledSms> schedules = dbHelper.getScheduledMessages();
		
		if(schedules.size()>0)
		{
			Intent i = new Intent();
			i.setClass(context, ScheduledSMSService.class);
			context.startService(i);
		}
	}
    
}
