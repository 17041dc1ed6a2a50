/*
 * Saves a toggle's checked state as the enable flag of the schedule stored in the button's tag,
 * keyed by its sendTime. It then reloads the adapter's list so the list reflects the change.
 */
package com.pelmetro.smsassistant;

import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

class ToggleScheduleClickListener implements View.OnClickListener {
  
	final ScheduledSmsAdapter adapter;

	  ToggleScheduleClickListener(ScheduledSmsAdapter adapter) {
	    this.adapter = adapter;
	  }
	  
	  public void onClick(View v) {
		  DatabaseHelper dbh = new DatabaseHelper(adapter.context);
		  ToggleButton tb = (ToggleButton)v;
		  dbh.setScheduleEnabled(((ScheduledSms)v.getTag()).sendTime, tb.isChecked());
		  Log.i("Enabled", "E: " + tb.isChecked());
		  adapter.reload();
	  }
  }
