package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Starts the contact picker; the screen's onActivityResult hands the pick to its
 * handleContactPicked.
 */
class SelectContactListener implements View.OnClickListener {
	final Activity activity;

	SelectContactListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(pick, SMSMainActivity.PICK_CONTACT_REQUEST);
	}
}
