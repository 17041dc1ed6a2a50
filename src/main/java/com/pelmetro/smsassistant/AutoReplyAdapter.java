/*
 * Lists auto-reply rules from DatabaseHelper. It keeps its own items collection, which reload
 * replaces and which getCount, getItem and getView read instead of ArrayAdapter's array. Each
 * row's toggle carries its AutoReply as a tag for the shared AutoReplyToggleListener, which saves
 * the change and then calls reload and notifyDataSetChanged here.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Collection;

public class AutoReplyAdapter extends ArrayAdapter {
	Collection items;
	Context context;
	
	View.OnClickListener toggleListener = new AutoReplyToggleListener(this);
	
	public AutoReplyAdapter(Context context) {
		super(context, R.layout.autoreplyitem);
		this.context = context;
		this.reload();
	}
	
	public AutoReply getRuleAt(int position)
	{
		// Converts the collection to an array on each call so that a position can index it.
		return (AutoReply)items.toArray()[position];
	}
	
	public void reload()
	{
		try {
			DatabaseHelper helper = new DatabaseHelper(context);
			items = helper.loadAutoReplies();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		AutoReply rule = (AutoReply)items.toArray()[position];
		if (convertView == null) {
			// Requires the constructor's context to be an Activity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.autoreplyitem, parent, false);
		}
	  
		TextView criteriaTextView = (TextView) convertView.findViewById(R.id.CriteriaTextView);
		TextView modeTextView = (TextView) convertView.findViewById(R.id.ModeTextView);
		TextView messageTextView = (TextView) convertView.findViewById(R.id.MessageTextView);
		ToggleButton enabledButton = (ToggleButton) convertView.findViewById(R.id.EnabledButton);
		
		enabledButton.setTag(rule);
		enabledButton.setClickable(true);
		enabledButton.setOnClickListener(toggleListener);
		
		convertView.setClickable(true);
		// The row also carries its rule as a tag, so the rule can be read from the row as well as
		// from the toggle.
		convertView.setTag(rule);
		convertView.setLongClickable(true);
		// matchesIncoming ignores criteria for EVERYONE and CONTACTS rules, so a fixed label is
		// shown in its place and the mode line is left blank.
		if (rule.mode == AutoReplyMode.EVERYONE)
		{
			criteriaTextView.setText("EVERYONE");
			modeTextView.setText("");
		}
		else if (rule.mode == AutoReplyMode.CONTACTS)
		{
			criteriaTextView.setText("All Contacts");
			modeTextView.setText("");	
		}
		else
		{
		criteriaTextView.setText(rule.criteria);
		modeTextView.setText(rule.mode.toString());
		}
		enabledButton.setChecked(rule.enabled);
		messageTextView.setText(rule.message);
		
		return convertView;
	}
}
