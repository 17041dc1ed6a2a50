package com.pelmetro.smsassistant;

import android.util.Log;
import android.view.View;

/**
 * Listens for clicks and uses the number input contents to create a filter for
 * forwarding
 */
class AddForwardClickListener implements View.OnClickListener {
	final SMSMainActivity activity;

	AddForwardClickListener(SMSMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * An empty number is ignored, and the input is cleared only after the number is added.
	 */
	@Override
	public void onClick(View v) {
		try {
			String phoneNumber = activity.phoneNumberEdit.getText().toString();
			if (phoneNumber.length() > 0) {
				Log.i("AddAutoForward", phoneNumber);
				activity.autoForwardAdapter.addNumber(phoneNumber);
				activity.phoneNumberEdit.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
