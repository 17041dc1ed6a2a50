/*
 * On Yes, clears everything through DatabaseHelper, shows a toast and has SettingsActivity reload
 * its prefix fields.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;
import android.widget.Toast;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
	final DeleteAllClickListener parent;
	DeleteAllConfirmListener(DeleteAllClickListener parentRef)
	{
		parent = parentRef;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Any failure ends the handler silently and skips the toast and prefix reload that follow
		// it.
		try {
		DatabaseHelper db = new DatabaseHelper(parent.settings);
		db.clearAll();
		Toast.makeText(parent.settings, "All Data Deleted", Toast.LENGTH_LONG).show();
		parent.settings.loadPrefixes();
		}
		catch (Exception ex) {}
	}
}
