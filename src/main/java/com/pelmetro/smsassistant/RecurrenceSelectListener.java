/*
 * Selection listener for the recurrence spinner whose callbacks do nothing; the chosen position is
 * read only when the schedule button is pressed.
 */
package com.pelmetro.smsassistant;

import android.view.View;
import android.widget.AdapterView;

class RecurrenceSelectListener implements AdapterView.OnItemSelectedListener {

	final ScheduleSMSActivity activity;
	RecurrenceSelectListener(ScheduleSMSActivity act)
	{
		activity = act;
	}
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
