/*
 * Main screen: a TabHost whose tabs show auto-reply rules, scheduled messages and forward rules,
 * each list backed by its own adapter. refreshLists rebuilds every adapter and attaches the
 * headers and the forward-entry footer once; it runs after creation, after every returning
 * activity and after every options-menu choice. Long-press menus dispatch on the current tab index
 * to edit or delete handlers that work through DatabaseHelper. The scheduled-SMS service is
 * started when schedules exist and stopped when the last one is deleted. Contact picks return
 * through onActivityResult to handleContactPicked, which fills the footer's phone-number field.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SMSMainActivity extends Activity {
	ExpandableListView scheduleList;
	ListView autoReplyList;
	EditText phoneNumberEdit;
	/**
	 * Guards addListHeaders so the headers and footer are attached only once, even though
	 * refreshLists runs many times.
	 */
	boolean headerAdded = false;
	ListView autoForwardList;
	AutoForwardAdapter autoForwardAdapter;
	TabHost tabs;
	ListView massSmsList;

	public static void showToast(Context c, String message) {
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * These listeners are created with the activity while it is being constructed, before onCreate
	 * runs.
	 */
	View.OnClickListener contactsButtonListener = new SelectContactListener(this);

	View.OnClickListener addScheduleListener = new MainButtonOneListener(this);
	View.OnClickListener addAutoReplyListener = new MainButtonTwoListener(this);

	/**
	 * Inflates a title header for the auto-reply and schedule lists, each with an add image wired
	 * to the matching editor listener. It also inflates a footer for the forward list holding a
	 * phone field, a contacts button and an add button.
	 */
	void addListHeaders() {
		if (!headerAdded) {
			// create button header
			LayoutInflater inflater = LayoutInflater.from(this);

			View forwardFooter = inflater.inflate(
					R.layout.autoforwardlistheader, null);
			View arHeader = inflater.inflate(
					R.layout.listheader, null);
			View scheduleHeader = inflater.inflate(
					R.layout.listheader, null);
			arHeader.setClickable(false);
			scheduleHeader.setClickable(false);
			// Headers and the footer are added with null data, so HeaderViewListAdapter.getItem
			// returns null at their positions; the null checks in onCreateContextMenu depend on
			// this.
			autoReplyList.addHeaderView(arHeader, null, false);
			TextView arTextView = (TextView) arHeader
					.findViewById(R.id.HeaderTextView);
			arTextView.setText("AutoReplies");

			scheduleList.addHeaderView(scheduleHeader, null, false);
			TextView scheduleTextView = (TextView) scheduleHeader
					.findViewById(R.id.HeaderTextView);
			scheduleTextView.setText("Scheduled SMS");

			ImageView scheduleAddImage = (ImageView) scheduleHeader
					.findViewById(R.id.AddImageView);
			ImageView arAddImage = (ImageView) arHeader
					.findViewById(R.id.AddImageView);

			arTextView
					.setTextAppearance(this, android.R.style.TextAppearance_Theme_Dialog);
			scheduleTextView.setTextAppearance(this,
					android.R.style.TextAppearance_Theme_Dialog);

			scheduleAddImage.setOnClickListener(addScheduleListener);
			arAddImage.setOnClickListener(addAutoReplyListener);
			autoForwardList.addFooterView(forwardFooter);

			phoneNumberEdit = (EditText) forwardFooter
					.findViewById(R.id.PhoneNumberEditText);
			phoneNumberEdit.clearFocus();
			Button contactsButton = (Button) forwardFooter
					.findViewById(R.id.ContactsButton);
			Button addButton = (Button) forwardFooter
					.findViewById(R.id.AddAutoForwardButton);
			addButton.setTag(phoneNumberEdit.getText());

			forwardFooter.setLongClickable(false);
			forwardFooter.setClickable(false);
			contactsButton.setOnClickListener(contactsButtonListener);
			addButton.setOnClickListener(new AddForwardClickListener(this));

			headerAdded = true;
		}
	}

	/**
	 * Request code for contact picks; EditAutoreplyActivity matches on this same constant.
	 */
	static final int PICK_CONTACT_REQUEST = 1001;

	/**
	 * Same lookup and deduplication as the editor's contact pick, but the number goes into the
	 * forward footer's phoneNumberEdit, so addListHeaders must already have run. With several
	 * distinct numbers, ContactItemDialogListener receives the list and the choice happens after
	 * this method returns.
	 */
	void handleContactPicked(Intent data) {
		try {
			Uri result = data.getData();

			ContentResolver cr = this.getContentResolver();
			Cursor cursor;
			cursor = cr.query(Data.CONTENT_URI, new String[] { Phone.NUMBER },
					Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
							+ Phone.CONTENT_ITEM_TYPE + "' ",
					new String[] { result.getLastPathSegment() }, null);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					if (cursor.getCount() != 1) {
						final List<String> numbersArray = new ArrayList<String>();
						do {
							boolean foundit = false;
							for (String str : numbersArray) {
								// compare without formatting
								String first = cursor.getString(0)
										.toUpperCase().replace("-", "")
										.replace("(", "").replace(")", "")
										.replace("+", "");
								String second = str.toUpperCase()
										.replace("-", "").replace("(", "")
										.replace(")", "").replace("+", "");
								// match up with or without preceding 1
								if (first.startsWith("1")) {
									first = first.substring(1);
								}

								if (second.startsWith("1")) {
									second = second.substring(1);
								}
								// Compares after the normalization above, so "+1 (555) 123-4567"
								// equals "555 123-4567".
								if (first.toUpperCase().trim()
										.compareTo(second.toUpperCase().trim()) == 0) {
									foundit = true;
								}
								Log.i("ComparingAdd", first + " == " + second
										+ " " + foundit);
							}
							if (foundit == false) {
								numbersArray.add(cursor.getString(0));
							}
						} while (cursor.moveToNext());
						AlertDialog.Builder alert = new AlertDialog.Builder(
								this);
						alert.setTitle("Pick a Mobile Number");

						for (String number : numbersArray) {
							Log.i("MultiNumbers", number);
						}
						try {

							final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									this,
									android.R.layout.select_dialog_item,
									numbersArray);

							ContactItemDialogListener alistener = new ContactItemDialogListener(
									this, adapter);
							alert.setAdapter(adapter, alistener);
							alert.create().show();
						} catch (Exception e) {
							Log.e("NumberSelect", e.getMessage());
							e.printStackTrace();
						}
					} else {
						phoneNumberEdit.setText(cursor.getString(0));
					}
				}
			} else {
				Toast.makeText(getBaseContext(), "No Mobile Numbers Found",
						Toast.LENGTH_LONG).show();
				Log.w("FindMobile", "No mobile numbers found");
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful contact pick is handled. refreshLists runs afterward for every request
		// and result code, so the lists are rebuilt after any child screen closes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_CONTACT_REQUEST:
				handleContactPicked(data);
				break;
			}
		}
		refreshLists();
	}

	/**
	 * Operation codes stored in the intents attached to the auto-reply context-menu items.
	 */
	static final int EDIT = 0;
	static final int DELETE = 1;

	/**
	 * Reads the Operation extra that onCreateContextMenu stored in the item's intent. EDIT
	 * relaunches that same intent, already aimed at EditAutoreplyActivity with the rule, using
	 * request code 999. DELETE removes the rule by its UUID string and refreshes. A missing extra
	 * gives -1, which does nothing, and the method still returns true.
	 */
	boolean handleAutoReplyContextItem(MenuItem item) {
		Intent itemIntent = item.getIntent();
		int operation = itemIntent.getIntExtra("Operation", -1);

		switch (operation) {
		case EDIT:
			startActivityForResult(item.getIntent(), 999);
			break;
		case DELETE:
			AutoReply ar = (AutoReply) itemIntent
					.getSerializableExtra("AutoReply");
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.deleteAutoReply(ar.getUuid().toString());
			refreshLists();
			break;
		}

		return true;

	}

	/**
	 * Looks up each list view, builds fresh adapters and reattaches them. addListHeaders runs
	 * before any setAdapter call because on older platforms ListView accepts headers and footers
	 * only before an adapter is set. A failure is only printed, which can leave the lists partly
	 * rebuilt.
	 */
	void refreshLists() {
		try {
			// massSmsList
			 massSmsList = (ListView)findViewById(R.id.MassSMSList);
			 MassSmsAdapter massSmsAdapter = new MassSmsAdapter(this);
			 massSmsList.setAdapter(massSmsAdapter);
			
			
			// scheduleList
			scheduleList = (ExpandableListView) findViewById(R.id.ELView);

			scheduleList.setGroupIndicator(null);

			scheduleList.setOnChildClickListener(scheduleChildClickListener);
			scheduleList.setClickable(false);

			ScheduledSmsAdapter scheduleAdapter = new ScheduledSmsAdapter(this);

			// AutoReplyList
			autoReplyList = (ListView) findViewById(R.id.ARListView);
			autoReplyList.setClickable(false);
			AutoReplyAdapter arAdapter = new AutoReplyAdapter(this);

			autoReplyList.setLongClickable(false);

			autoForwardList = (ListView) findViewById(R.id.AutoForwardList);

			autoForwardAdapter = new AutoForwardAdapter(this);

			addListHeaders();

			autoForwardList.setAdapter(autoForwardAdapter);

			autoReplyList.setAdapter(arAdapter);
			scheduleList.setAdapter(scheduleAdapter);

			scheduleList.setClickable(true);

			arAdapter.notifyDataSetChanged();
			scheduleAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles a long-press on the schedule tab. Delete removes the schedule whose group id the
	 * adapter reports, then reloads the adapter. Edit opens ScheduleSMSActivity with that id in
	 * the EditID extra.
	 */
	boolean handleScheduleContextItem(MenuItem item) {

		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();

		ExpandableListView view = (ExpandableListView) info.targetView
				.getParent();
		ScheduledSmsAdapter adapter = (ScheduledSmsAdapter) view
				.getExpandableListAdapter();

		int pos = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		long groupId = adapter.getGroupId(pos);
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		switch (item.getItemId()) {
		case R.id.contextDelete:

			Log.d("ContextTest", item.getTitle().toString() + " "
					+ info.packedPosition);

			dbHelper.deleteSchedule(groupId);

			adapter.reload();
			adapter.notifyDataSetChanged();

			DatabaseHelper smsHelper = new DatabaseHelper(this);
			List<ScheduledSms> schedules = smsHelper.getScheduledMessages();

			// With no schedules left the service has nothing to send and is stopped; onCreate and
			// BootReciever make the matching start check.
			if (schedules.size() < 1) {
				Intent i = new Intent();
				i.setClass(this, ScheduledSMSService.class);
				stopService(i);
			}
			break;

		case R.id.contextEdit:
			Intent intent = new Intent(this, ScheduleSMSActivity.class);
			Log.i("PutExtra", "E: " + groupId);
			intent.putExtra("EditID", groupId);
			startActivityForResult(intent, 0);

			break;
		}
		return true;
	}

	/**
	 * Because this is a field initializer, the listener exists before refreshLists attaches it
	 * during onCreate.
	 */
	ChildClickListener scheduleChildClickListener = new ChildClickListener(this);

	/**
	 * Dispatches by the current tab index, not by the view that was pressed. Index 0 is auto-reply
	 * and 1 is schedule because of the order tabs are added in onCreate. The forward tab, index 2,
	 * shows a dialog from onCreateContextMenu instead, so this returns false there.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.i("WhichTab", "Tab: " + tabs.getCurrentTab());
		boolean result = false;
		switch (tabs.getCurrentTab()) {
		case 0:
			result = handleAutoReplyContextItem(item);
			break;
		case 1:
			result = handleScheduleContextItem(item);
			break;
		case 2:
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LicenseChecker licence = new LicenseChecker(this);

			setContentView(R.layout.main);

			tabs = (TabHost) findViewById(R.id.MyTabs);
			tabs.setup();

			TabHost.TabSpec spec1 = tabs.newTabSpec("Schedule");
			spec1.setIndicator("Schedule",
					(Resources.getSystem()).getDrawable(android.R.drawable.ic_menu_agenda));
			spec1.setContent(R.id.ELView);

			TabHost.TabSpec spec2 = tabs.newTabSpec("AutoReply");
			spec2.setIndicator("AutoReply",
					(Resources.getSystem()).getDrawable(android.R.drawable.ic_menu_revert));
			spec2.setContent(R.id.ARListView);

			TabHost.TabSpec spec3 = tabs.newTabSpec("AutoForward");
			spec3.setIndicator("Forward",
					(Resources.getSystem()).getDrawable(android.R.drawable.ic_menu_send));
			spec3.setContent(R.id.AutoForwardList);

			TabHost.TabSpec spec4 = tabs.newTabSpec("MassSMS");
			spec4.setIndicator("MassSMS",
					(Resources.getSystem()).getDrawable(android.R.drawable.ic_menu_share));
			spec4.setContent(R.id.MassSMSList);

			// Tab indices follow this order: AutoReply 0, Schedule 1, Forward 2. spec4 is built
			// but never added, so the MassSMS list gets no tab.
			tabs.addTab(spec2);
			tabs.addTab(spec1);
			tabs.addTab(spec3);

			// refreshLists must come before registerForContextMenu because it is what assigns the
			// three list fields.
			refreshLists();

			registerForContextMenu(scheduleList);
			registerForContextMenu(autoReplyList);
			registerForContextMenu(autoForwardList);

			licence.checkLicense();

			DatabaseHelper dbHelper = new DatabaseHelper(this);
			
			List<ScheduledSms> schedules = dbHelper.getScheduledMessages();
			
			// Starts the scheduled-SMS service only when at least one schedule is stored, the same
			// check BootReciever makes.
			if(schedules.size()>0){
				Intent i = new Intent();
				i.setClass(this, ScheduledSMSService.class);
				startService(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the forward tab no menu is built; a yes/no dialog to delete the pressed rule is shown
	 * immediately instead. On the other tabs the edit/delete menu is inflated, and on the
	 * auto-reply tab each item gets an intent carrying the rule and its Operation code for
	 * handleAutoReplyContextItem.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if(tabs.getCurrentTab()==2){
			//forward rule, just delete it, popup confirmation
			//cast menuInfo to touch info
			AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo)menuInfo;
			
			int index = i.position;
			// The adapter comes back wrapped in a HeaderViewListAdapter because a footer was
			// added, and the footer's row yields a null item.
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)((ListView)v).getAdapter();
			
			ForwardRule rule = (ForwardRule)headerAdapter.getItem(index);
			if(rule!=null)
			{
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Delete AutoForward to "+ rule.forwardNumber +"?")
					       .setCancelable(true)
					       .setPositiveButton("Yes", new DeleteClickListener(this,rule))
					       .setNegativeButton("No", new CancelClickListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Log.d("TagFail","A was null");
			}
			
		}else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.editdeletecontextmenu, menu);
			
			if (tabs.getCurrentTab() == 0) {
				if (v.getId() == R.id.ARListView) {
					// get autoreply
					
					AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo)menuInfo;
					
					int index = i.position;
					HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)((ListView)v).getAdapter();
					
					// position counts the header as row 0, whose item is null, so real rules start
					// at 1 and HeaderViewListAdapter applies the offset.
					AutoReply rule = (AutoReply)headerAdapter.getItem(index);
					
					if(rule!=null)
					{
						Log.i("AutoReplyFound","A: "+rule.getUuid().toString());
						
						Intent editReplyIntent = new Intent(this,
								EditAutoreplyActivity.class);
						editReplyIntent.putExtra("AutoReply", rule);
						//Edit : delete
						
						Intent deleteIntent = new Intent();
						deleteIntent.putExtra("AutoReply", rule);
						
						editReplyIntent.putExtra("Operation", EDIT);
						deleteIntent.putExtra("Operation", DELETE);
						// Intents are attached by menu position, so the item order in the menu
						// resource decides which item edits and which deletes. If no rule is
						// found, neither item gets an intent.
						menu.getItem(0).setIntent(editReplyIntent);
						menu.getItem(1).setIntent(deleteIntent);
					
					}
				}
			}
		}
	}

	/**
	 * Used by both editor launches; onActivityResult does not tell them apart and refreshes either
	 * way.
	 */
	static final int ADD_REPLY_REQUEST = 1;

	void openAutoReplyEditor() {
		Intent addReplyIntent = new Intent(getApplicationContext(),
				EditAutoreplyActivity.class);
		startActivityForResult(addReplyIntent, ADD_REPLY_REQUEST);
	}

	void openScheduleEditor() {

		Intent addScheduleIntent = new Intent(getApplicationContext(),
				ScheduleSMSActivity.class);
		startActivityForResult(addScheduleIntent, ADD_REPLY_REQUEST);

	}
	static final int  SETTINGS_RESULT = 3;
	void openSettings() {
		
		Intent settingsIntent = new Intent(this,SettingsActivity.class);
		startActivityForResult(settingsIntent, SETTINGS_RESULT);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		case R.id.settings:
			openSettings();
			break;
		case R.id.addschedule:
			openScheduleEditor();
			break;
		case R.id.autoreply:
			openAutoReplyEditor();
			break;
		
		}

		// This refresh runs right after an editor is launched, before it returns; the later
		// refresh in onActivityResult is what shows the editor's changes.
		refreshLists();

		return true;
	}
}
