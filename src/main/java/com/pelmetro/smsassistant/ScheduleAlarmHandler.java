/*
 * When a message whose what is 1 arrives, runs ScheduledSMSService.scheduleAlarms on the handler's
 * thread; any other message goes to Handler's default handling.
 */
package com.pelmetro.smsassistant;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ScheduleAlarmHandler extends Handler {
	final ScheduledSMSService service;
	
	ScheduleAlarmHandler(ScheduledSMSService serviceRef)
	{
		service = serviceRef;
	}
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Log.i("MessageReceived", "Schedule Alarms");
            	service.scheduleAlarms();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
