/*
 * Copies the criteria, message and selected mode from the editor into its AutoReply, saves it
 * through DatabaseHelper, and closes the activity with RESULT_OK.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.view.View;

class SaveAutoreplyClickListener implements View.OnClickListener {
  final EditAutoreplyActivity activity;

  SaveAutoreplyClickListener(EditAutoreplyActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
	  // A null autoReply means a new entry is being created. Otherwise the loaded entry is updated
	  // in place and saved.
	  if(activity.autoReply == null)
	  {
		  activity.autoReply = new AutoReply();
	  }
	  
	  activity.autoReply.criteria = activity.criteriaEditText.getText().toString();
	  activity.autoReply.message = activity.messageEditText.getText().toString();
	  activity.autoReply.mode = activity.getSelectedMode();
	  
	  DatabaseHelper dbh = new DatabaseHelper(activity);
	  dbh.saveAutoReply(activity.autoReply);
	  
	  activity.setResult(Activity.RESULT_OK);
	  activity.finish();
	  }
  }
