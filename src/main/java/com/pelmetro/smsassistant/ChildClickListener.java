/*
 * Shows a Click toast whenever a child row of the expandable list is tapped.
 */
package com.pelmetro.smsassistant;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
  
  final SMSMainActivity activity;

  ChildClickListener(SMSMainActivity activity) {
    this.activity = activity;
  }
  public boolean onChildClick(ExpandableListView parent, View v,
      int groupPosition, int childPosition, long id) {
    
    Toast.makeText(activity.getBaseContext(), "Click", Toast.LENGTH_LONG).show();
    // Returning false reports the click as not handled, so the list's default handling still runs.
    return false;
  }
}
