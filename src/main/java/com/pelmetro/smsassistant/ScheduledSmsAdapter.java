/*
 * Feeds an expandable list in which each group is one scheduled SMS read from DatabaseHelper, and
 * each group has five fixed detail rows. The schedules list is reloaded on construction, on every
 * getGroupCount call, and by ToggleScheduleClickListener after it writes an enable flag. Group
 * rows show the recipient, the body, a timing summary and an enable toggle. Child rows are plain
 * text built on demand.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.TimeZone;

public class ScheduledSmsAdapter extends BaseExpandableListAdapter {

  DatabaseHelper database = null;
  ArrayList schedules = null;
  Context context = null;
  
  /**
   * One listener instance is shared by every toggle. It finds its schedule through the button's
   * tag.
   */
  View.OnClickListener toggleListener = new ToggleScheduleClickListener(this);
  
  
  public ScheduledSmsAdapter(Context context) {
    super();
    this.context = context;
    database = new DatabaseHelper(context);
    reload();
  }
  
  public void reload() {
    schedules = database.getScheduledMessages();    
  }

  public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  public View getChildView(int groupPosition, int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    
    // A new TextView is built on each call and convertView is ignored, so child rows are never
    // recycled.
    TextView textView = new TextView(parent.getContext(), null, android.R.attr.textAppearanceSmall);
    
    Time logTime = new Time();
    logTime.setToNow();
    
    ScheduledSms schedule = (ScheduledSms)schedules.get(groupPosition);
    
    switch(childPosition) {
      case 0:
        textView.setText("Message: " + schedule.body);
        break;
      case 1:
        if(schedule.interval == ScheduleInterval.ONCE) {
          textView.setText("Sends Once");
        }
        else {
          textView.setText("Sends Every " + schedule.repeatCount.toString() + " " + schedule.interval.toString() + "(S)");
        }
        break;
      case 2:
        // Schedule times are held in seconds, but Time.set takes milliseconds, so each is
        // multiplied by 1000.
        logTime.set(schedule.startTime * 1000);
        textView.setText("Start: " + logTime.format3339(false));
        break;
      case 3:
        logTime.set(schedule.lastTime * 1000);
        // A lastTime of zero means the schedule has not sent yet, so Never is shown instead of the
        // epoch time.
        if(schedule.lastTime == 0)
          textView.setText("Last: Never");
        else
          textView.setText("Last: " + logTime.format3339(false));
        break;
      case 4:
        logTime.set(schedule.nextRunTime() * 1000);
        textView.setText("Next: " + logTime.format3339(false));
        break;      
      default:
        break;
    }
    
    return textView;
    
  }

  public int getChildrenCount(int groupPosition) {
    return 5;
  }

  public Object getGroup(int groupPosition) {
      return schedules.get(groupPosition);
  }

  public int getGroupCount() {
    // Reloading here keeps positions in step with the database whenever the list asks for its
    // size, at the cost of one query per call.
    reload();
    return schedules.size();
  }

  /**
   * sendTime serves as the group ID, which fits hasStableIds returning true. The toggle listener
   * uses the same value to address the database row.
   */
  public long getGroupId(int groupPosition) {
    return ((ScheduledSms)schedules.get(groupPosition)).sendTime;
  }

  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {

    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.scheduledsmsitem, parent, false);
    }

    TextView recipientView = 
      (TextView) convertView.findViewById(R.id.RecipientTextView);
    
    TextView descriptionView = 
      (TextView) convertView.findViewById(R.id.DescriptionTextView);
    
    TextView intervalView = 
        (TextView) convertView.findViewById(R.id.IntervalTextView);
    
    ToggleButton enableButton = (ToggleButton)convertView.findViewById(R.id.EnableButton);
    
    ScheduledSms schedule = (ScheduledSms)schedules.get(groupPosition);
    
    recipientView.setText(schedule.address);
    
	  // The raw address is shown first. The contact lookup then replaces it with matching display
	  // names, appending each further name only if the text does not already contain it, giving
	  // for example Ann, Bob. Any failure, including a null cursor, leaves the raw address in
	  // place.
	  try {
		  Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				  Uri.encode(schedule.address));
		  
		  Cursor cursor = 
			  parent.getContext().getContentResolver().query(uri, 
					  new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		  
		  if(cursor.moveToFirst())
		  {
              recipientView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
			  
			  while(cursor.moveToNext())
			  {
				  if(!recipientView.getText().toString().contains(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))))
				  {
					  recipientView.setText(recipientView.getText() + ", " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
				  }
			  }
		  }
		  cursor.close();
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  
	  
	  String name = recipientView.getText().toString();
	  // Names longer than 20 characters keep the first 20 plus three dots, so a 25-character name
	  // becomes 23 characters.
	  if(name.length() > 20)
	  {
		  name = name.substring(0, 20) + "...";
		  recipientView.setText(name);
	  }

    descriptionView.setText(schedule.body);

    switch(schedule.interval) {
      case ONCE:
    	// startTime is read as UTC, then converted to the device's default zone. The month name,
    	// day, year and 24-hour time are therefore local, followed by the long standard-time name
    	// of that zone.
    	Time ti = new Time("UTC");
  		ti.set(schedule.startTime * 1000);
  		ti.switchTimezone(TimeZone.getDefault().getID());
        intervalView.setText("ONCE: " + ti.format("%B %d, %Y %H:%M ") + TimeZone.getTimeZone(ti.timezone).getDisplayName(false, 0));
        break;
      default:
        // Repeating schedules show the count, the interval name and (S). For example, a
        // repeatCount of 3 gives Sends Every 3, followed by the interval name.
        intervalView.setText("Sends Every " + schedule.repeatCount.toString() + " " + schedule.interval.toString() + "(S)");
        break;
    }
    
    enableButton.setChecked(schedule.sendable);
    Log.i("FoundEnabled", "E: " + schedule.sendable);
    // Group views are recycled, so the tag and listener are set on every bind to point at this
    // row's schedule.
    enableButton.setTag(schedule);
    enableButton.setOnClickListener(toggleListener);
    
    return convertView;
  }

  public boolean hasStableIds() {
    return true;
  }

  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }
}
