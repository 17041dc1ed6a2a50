/*
 * Handles the schedule button. It checks the recipient and message fields, maps the spinner
 * position to an interval and the pickers to a start time in seconds, then inserts a new scheduled
 * SMS or updates the one being edited. Afterwards it pings the bound service, starts
 * ScheduledSMSService so alarms get rebuilt, and closes the activity with RESULT_OK. On invalid
 * input it shows a toast and leaves the screen open.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

class ScheduleClickListener implements View.OnClickListener {
	final ScheduleSMSActivity activity;
	ScheduleClickListener(ScheduleSMSActivity act)
	{
		activity = act;
	}
	public void onClick(View v) {
			// Needs a non-empty recipient list and a message of 1 to 160 characters, the length of
			// a single SMS.
			if (activity.toField.getText().toString().length() > 0 & activity.messageField.getText().toString().length() > 0 & activity.messageField.getText().toString().length() <= 160)
			{
				DatabaseHelper dbHelper = new DatabaseHelper(activity.getApplicationContext());
				ScheduleInterval interval = null;
				// Positions follow the recurrences array built in ScheduleSMSActivity.onCreate: 0
				// is Once, through 5 for Year.
				switch(activity.recurrenceSpinner.getSelectedItemPosition())
				{                            				
				case 0:
					{
						interval = ScheduleInterval.ONCE;
						break;
					}
				case 1:
					{
						interval = ScheduleInterval.HOUR;
						break;
					}
				case 2:
					{
						interval = ScheduleInterval.DAY;
						break;
					}
				case 3:
					{
						interval = ScheduleInterval.WEEK;
						break;
					}
				case 4:
					{
						interval = ScheduleInterval.MONTH;
						break;
					}
				case 5:
					{
						interval = ScheduleInterval.YEAR;
						break;
					}
				}
				Time t  = new Time();
				// Time.set takes second, minute, hour, day, month, year; seconds are zeroed, and
				// the month is zero-based, as DatePicker reports it.
				t.set(0, activity.timePicker.getCurrentMinute(),  activity.timePicker.getCurrentHour(),  activity.datePicker.getDayOfMonth(),  activity.datePicker.getMonth(), activity.datePicker.getYear());
				// normalize gives epoch milliseconds for the local wall-clock time; dividing by
				// 1000 below stores seconds, e.g. 1700000000000 ms becomes 1700000000.
				Long millis = t.normalize(false);
				try
				{
					// A blank or non-numeric repeat multiplier throws here and lands in the catch,
					// so nothing is saved.
					Long rMult = Long.parseLong(activity.repeatMultiplierField.getText().toString());
					// editID stays -1 unless onCreate received an EditID extra.
					if(activity.editID == -1)
					{
						dbHelper.addScheduledSms(activity.toField.getText().toString(), activity.messageField.getText().toString(), millis/1000, interval, rMult);
					}
					else
					{
						dbHelper.updateScheduledSms(activity.editID,activity.toField.getText().toString(), activity.messageField.getText().toString(), millis/1000, interval, rMult);
					}				
				} 
				catch (Exception e) 
				{
					SMSMainActivity.showToast(activity.getApplicationContext(), "Failed to add SMS to Schedule");
					Log.e("AddScheduledText", "Unable to add SMS to Schedule");
					e.printStackTrace();
				}
				// The service is pinged whether or not the save succeeded.
				activity.notifyService();
			}
			else
			{
				SMSMainActivity.showToast(activity.getApplicationContext(), "Invalid Input");
				return;
			}
		activity.setResult(Activity.RESULT_OK);
		Intent i = new Intent();
		i.setClass(activity, ScheduledSMSService.class);
		activity.startService(i);
		activity.finish();
	}
}
