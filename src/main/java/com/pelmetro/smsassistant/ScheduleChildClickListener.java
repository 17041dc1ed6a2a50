/*
 * Listens for clicks on child rows of the schedule's expandable list. It returns false, so the
 * click is not consumed and the list's default handling still runs.
 */
package com.pelmetro.smsassistant;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

class ScheduleChildClickListener implements ExpandableListView.OnChildClickListener {
	final ViewSchedule parent;
	
	ScheduleChildClickListener(ViewSchedule parentRef) 
	{
		parent = parentRef;
	}
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		Toast.makeText(this.parent.getContext(), "Click", Toast.LENGTH_LONG);
		return false;
	}

}
