/*
 * TimerTask that, each time it runs, logs and has the service rebuild its AlarmManager alarms.
 */
package com.pelmetro.smsassistant;

import android.util.Log;

import java.util.TimerTask;

class SchedulerTask extends TimerTask
{
	final ScheduledSMSService service;
	SchedulerTask(ScheduledSMSService serv)
	{
		service = serv;
	}
	@Override
	public void run() {
		Log.i("ScheduledSMSService.Timer","Elapsed");
		
		service.scheduleAlarms();
		
	}	
};
