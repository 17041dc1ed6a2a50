/*
 * On a click, reads the ForwardRule from the clicked view's tag and reloads that rule from the
 * database. It then logs the opposite of the rule's enabled flag, reloads the adapter and redraws
 * the list.
 */
package com.pelmetro.smsassistant;

import android.util.Log;
import android.view.View;

class AutoForwardToggleListener implements View.OnClickListener{
	final AutoForwardAdapter adapter;
	
	AutoForwardToggleListener(AutoForwardAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View v) {
		try {
			ForwardRule rule = (ForwardRule) v.getTag();
			rule.refreshFromDb(adapter.context);
			Log.i("EnableAutoForward", "Setting AutoForward " + rule.ruleId + " Enabled: " + !(rule.enabled));
			adapter.reload();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
