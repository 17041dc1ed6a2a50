/*
 * Receives the service's alarm broadcasts; each one sends whatever messages are due and then
 * re-arms alarms for what remains.
 */
package com.pelmetro.smsassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class MessageBroadcastReceiver extends BroadcastReceiver 
	{
		final ScheduledSMSService service;
		MessageBroadcastReceiver(ScheduledSMSService serv)
		{
			service = serv;
		}
        public void onReceive(Context c, Intent i) {
            Log.i("ARReciever","Broadcast Received "+ i.getDataString());
            // Sending runs first, so one-time messages deleted during sending get no new alarm.
            service.processDueMessages();
            service.scheduleAlarms();
            Log.i("ARReciever","Messages Processed");
        }
    }
