/*
 * Screen that lists scheduled messages in an expandable list backed by ScheduledSmsAdapter, with
 * group indicators hidden and child clicks handled by ScheduleChildClickListener.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ExpandableListView;

public class ViewSchedule extends Activity{
    ExpandableListView scheduleList;
    /**
     * Returns the base context, not the activity itself.
     */
    Context getContext()
    {
    	return this.getBaseContext();
    }
    /**
     * Created at construction and attached in onCreate once the list view exists.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ScheduleChildClickListener(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsschedule);
        scheduleList = (ExpandableListView) findViewById(R.id.ELView);
        scheduleList.setGroupIndicator(null);
        scheduleList.setOnChildClickListener(childClickListener);
        scheduleList.setClickable(true);
       ScheduledSmsAdapter ad = new ScheduledSmsAdapter(this);

        scheduleList.setAdapter(ad);
    }
}
