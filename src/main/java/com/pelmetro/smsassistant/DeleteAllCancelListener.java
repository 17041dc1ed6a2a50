/*
 * Handles the No button of the delete-all dialog by cancelling the dialog, leaving all data
 * untouched.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;

class DeleteAllCancelListener implements DialogInterface.OnClickListener{
	final DeleteAllClickListener parent;
	
	DeleteAllCancelListener(DeleteAllClickListener parentRef)
	{
		parent = parentRef;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
