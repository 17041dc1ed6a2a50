/*
 * Opens the owning SMSMainActivity's schedule editor when the attached view is clicked.
 */
package com.pelmetro.smsassistant;

import android.view.View;

class MainButtonOneListener implements View.OnClickListener {
  final SMSMainActivity activity;

  MainButtonOneListener(SMSMainActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    activity.openScheduleEditor();

  }
}
