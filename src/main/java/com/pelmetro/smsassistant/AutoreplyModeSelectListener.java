/*
 * Shows or hides the criteria table and the contact picker button to match the auto-reply mode
 * chosen in the spinner, each time a selection is made.
 */
package com.pelmetro.smsassistant;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AutoreplyModeSelectListener implements AdapterView.OnItemSelectedListener {
  final EditAutoreplyActivity activity;

  AutoreplyModeSelectListener(EditAutoreplyActivity activity) {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView parent, View view, int position, long id) {
    Log.i("ItemClicked", "Index:" + position + " / " + parent.getItemAtPosition(position).toString());
    
    // Both views are hidden first, so any mode besides the two cases below leaves them hidden.
    // SPECIFIC_NUMBER shows both views, and REGEX shows only the criteria table.
    activity.criteriaTable.setVisibility(View.GONE);
    activity.selectContactButton.setVisibility(View.GONE);
    
	// The branch uses the activity's getSelectedMode rather than the position passed in.
	switch (activity.getSelectedMode()) {
	case SPECIFIC_NUMBER:
		activity.criteriaTable.setVisibility(View.VISIBLE);
		activity.selectContactButton.setVisibility(View.VISIBLE);
		break;
	case REGEX:
		activity.criteriaTable.setVisibility(View.VISIBLE);
		break;
	default:
		break;
	}
  }

  public void onNothingSelected(AdapterView parent) {
    // Do nothing.
  }
}
