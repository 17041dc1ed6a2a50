/*
 * Shows forward rules from DatabaseHelper in a list. It keeps its own items list instead of
 * ArrayAdapter's array, so getCount, getItem and getView all read items. Each change (add, delete,
 * remove) writes through DatabaseHelper, then reload replaces items from the database and
 * notifyDataSetChanged redraws the list. One AutoForwardToggleListener is shared by the toggle in
 * every row, and it finds that row's rule through the button's tag.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class AutoForwardAdapter extends ArrayAdapter {
	/**
	 * Replaced whole on each reload. It stays null if the first load throws, and getCount then
	 * reports 0.
	 */
	ArrayList items;
	Context context;
	
	View.OnClickListener toggleListener = new AutoForwardToggleListener(this);
	
	public AutoForwardAdapter(Context context) {
		super(context, R.layout.autoforwarditem);
		this.context = context;
		reload();
	}
	public ForwardRule getRuleAt(int position)
	{
		// Copies the list to an array on every call, so each lookup passes over all the rules.
		return (ForwardRule)items.toArray()[position];
	}
	public void reload()
	{
		try {
			DatabaseHelper helper = new DatabaseHelper(this.context);
			items = helper.loadForwardRules();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteRule(ForwardRule rule)
	{
		try {
			DatabaseHelper helper = new DatabaseHelper(this.context);
			helper.deleteRule(rule.forwardNumber);
			reload();
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void addNumber(String number)
	{
		try {
			DatabaseHelper helper = new DatabaseHelper(this.context);
			helper.addForwardRule(number);
			reload();
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteByNumber(String number)
	{
		try {
			DatabaseHelper helper = new DatabaseHelper(this.context);
			helper.deleteRule(number);
			reload();
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.getRuleAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForwardRule rule = (ForwardRule)items.toArray()[position];
		if (convertView == null) {
			// This cast only holds if the context given to the constructor is an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.autoforwarditem, parent, false);
		}
	  
		TextView recipientTextView = (TextView) convertView.findViewById(R.id.RecipientTextView);
		ToggleButton enableSwitch = (ToggleButton) convertView.findViewById(R.id.EnableToggleButton);
		
		// The toggle carries the whole rule so AutoForwardToggleListener can read it, while the
		// row and text view below carry just the forward number.
		enableSwitch.setTag(rule);
		enableSwitch.setClickable(true);
		enableSwitch.setOnClickListener(toggleListener);
		recipientTextView.setClickable(false);
		recipientTextView.setLongClickable(true);
		
		convertView.setLongClickable(true);
		
		// The raw number is shown first, and it stays if no contact matches or the lookup throws.
		recipientTextView.setText(rule.forwardNumber);
		try {
			Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(rule.forwardNumber));
			Cursor cur = parent.getContext().getContentResolver().query(personUri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null,null);
			// moveToFirst is false when no contact has this number, which leaves the number as the
			// label.
			if (cur.moveToFirst()) {
			    recipientTextView.setText(cur.getString(cur.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
			}
			cur.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		recipientTextView.setTag(rule.forwardNumber);
		convertView.setTag(rule.forwardNumber);
		enableSwitch.setChecked(rule.enabled);
		
		return convertView;
	}
	
	@Override
	public void remove(Object object) {
		// Replaces ArrayAdapter's in-memory removal with a database delete by the rule's forward
		// number.
		deleteRule((ForwardRule)object);
	}
}
