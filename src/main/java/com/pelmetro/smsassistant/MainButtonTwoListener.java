/*
 * Opens the owning SMSMainActivity's auto-reply editor when the attached view is clicked.
 */
package com.pelmetro.smsassistant;

import android.view.View;

class MainButtonTwoListener implements View.OnClickListener {
  final SMSMainActivity activity;

  MainButtonTwoListener(SMSMainActivity activity) {
    this.activity = activity;
  }

  public void onClick(View view) {
    activity.openAutoReplyEditor();
  }
}
