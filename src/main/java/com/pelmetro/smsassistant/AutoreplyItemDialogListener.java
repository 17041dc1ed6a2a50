/*
 * Copies the text of the tapped dialog entry into the auto-reply criteria field, using the item
 * index to look it up in the adapter that fed the dialog.
 */
package com.pelmetro.smsassistant;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class AutoreplyItemDialogListener implements DialogInterface.OnClickListener {
	final EditAutoreplyActivity activity;

	private final ArrayAdapter adapter;

	AutoreplyItemDialogListener(EditAutoreplyActivity activity,
			ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int item) {
    	activity.criteriaEditText.setText((CharSequence)adapter.getItem(item));
    }
}
