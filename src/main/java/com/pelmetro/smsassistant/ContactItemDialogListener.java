package com.pelmetro.smsassistant;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

/**
 * Grabs the selected item from a dialog and sets the text from the selection as
 * the text box content for EditText numberInput
 */
class ContactItemDialogListener implements DialogInterface.OnClickListener {
  final SMSMainActivity activity;
  private final ArrayAdapter adapter;

  ContactItemDialogListener(SMSMainActivity activity, ArrayAdapter adapter) {
    this.activity = activity;
    this.adapter = adapter;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Replaces, rather than appends to, any number already typed in the input.
    activity.phoneNumberEdit.setText((CharSequence) adapter.getItem(item));
  }
}
