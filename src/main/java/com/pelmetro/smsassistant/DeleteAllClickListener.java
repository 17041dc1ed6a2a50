/*
 * Opens a cancellable Yes/No confirmation before erasing all data. Yes goes to
 * DeleteAllConfirmListener and No to DeleteAllCancelListener; both are given this listener, which
 * lets the confirm listener reach the settings activity.
 */
package com.pelmetro.smsassistant;

import android.app.AlertDialog;
import android.view.View;

class DeleteAllClickListener implements View.OnClickListener {
	final SettingsActivity settings;
	
	DeleteAllClickListener (SettingsActivity settingsRef)
	{
		settings = settingsRef;
	}
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(settings);
	    builder.setMessage("Delete all Settings and Items?")
	           .setTitle("Are you sure?")
	           .setCancelable(true)
	           .setPositiveButton("Yes", new DeleteAllConfirmListener(this))
	           .setNegativeButton("No", new DeleteAllCancelListener(this));
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
}
