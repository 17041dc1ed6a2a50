/*
 * Screen for composing or editing a scheduled SMS. It binds to ScheduledSMSService and wires the
 * pickers, recurrence spinner and contact browser. When started with an EditID extra, it fills the
 * form from the stored ScheduledSms. A contact picked through SelectContactListener returns in
 * onActivityResult, where handleContactPicked appends its only number or offers a deduplicated
 * choice dialog. ScheduleClickListener reads the widget fields directly to save, then calls
 * notifyService, and onDestroy releases the binding made in onCreate.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ScheduleSMSActivity extends Activity {
	Button scheduleButton;
	DatePicker datePicker;
	TimePicker timePicker;
	Spinner recurrenceSpinner;
	/**
	 * -1 marks a new message; any other value is the id passed to updateScheduledSms on save.
	 */
	long editID = -1L;
	EditText toField,repeatMultiplierField;
	EditText messageField;
	Button browseButton;
	AdapterView.OnItemSelectedListener recurrenceSelectListener = new RecurrenceSelectListener(this);
	/**
	 * notifyService only sends while this is true.
	 */
	Boolean serviceBound=false;
	Messenger serviceMessenger = null;
	/**
	 * Passed to bindService in onCreate and to unbindService in onDestroy.
	 */
	ServiceConnection serviceConnection = new ScheduleServiceConnection(this);
	/**
	 * Sends message code 1 to the service's Messenger, which delivers it to ScheduleAlarmHandler;
	 * when not bound it only logs.
	 */
	void notifyService()
	{
		if(serviceBound)
		{
			Message m = Message.obtain(null, 1);
			try {
				if(m == null)
					Log.e("Trigger", "M Null");
				if(serviceMessenger == null)
					Log.e("Trigger", "SMSMessenger NULL");
				// The null checks above only log; any failure from send is printed and not
				// rethrown.
				serviceMessenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else
		{
			Log.e("BindService","Service not bound");
		}
	}
	View.OnClickListener browseClickListener = new SelectContactListener(this);
	/**
	 * Uses the last path segment of the returned contact URI as CONTACT_ID and queries the Data
	 * table for that contact's phone rows.
	 */
	void handleContactPicked(Intent data)
	{
		try {
			Uri uri = data.getData();

            String[] projection = new String[] { 
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    };

            // The contact id is bound as a selection argument, and the phone MIME type is written
            // into the clause, so only phone-number rows come back.
            Cursor cursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, 
                    projection, 
                    ContactsContract.Data.CONTACT_ID + "=?" + " AND " 
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' ",
                            new String[] {uri.getLastPathSegment()},
                            null);

            if(cursor.getCount() > 0)
            {
            	if(cursor.moveToFirst())
            	{
            	 // A single number is added at once; several numbers go to a choice dialog.
            	 if(cursor.getCount() == 1)
                 {
                 	addRecipient(cursor.getString(0));
                 }
                 else
                 {
                 	List<String> items = new ArrayList<String>();
                             		
                 	// Builds the list of distinct numbers by comparing each cursor row, after
                 	// normalising, against the numbers already kept.
                 	do {
                 		boolean add = true;
                 		for(String s : items)
                 		{
                 			String PendingString = cursor.getString(0);
                 			PendingString = PendingString.toUpperCase().replace("-","").replace("(","").replace(")","").replace("+","");
                 			String ItemString = s.toUpperCase().replace("-","").replace("(","").replace(")","").replace("+",""); 
                 			
                 			// Ignore a leading country code 1 when comparing numbers
                 			if(PendingString.startsWith("1"))
                 			{
                 				PendingString = PendingString.substring(1);
                 			}
                 			if(ItemString.startsWith("1"))
                 			{
                 				ItemString= ItemString.substring(1);
                 			}
                 				
                 			// E.g. "+1(555)123-4567" becomes "15551234567", then "5551234567",
                 			// which matches "555-123-4567"; inner spaces are not removed, so "555
                 			// 123 4567" counts as different.
                 			if(PendingString.toUpperCase().trim().compareTo(ItemString.toUpperCase().trim()) == 0)
                 			{
                 				add = false;
                 			}
                 			Log.i("ComparingAdd", PendingString +" == "+ ItemString + " "+ !add);
                 		}
                 		if(add)
                 		{
                 			// The raw number is kept, so the dialog shows it as the contact stores
                 			// it.
                 			items.add(cursor.getString(0));
                 		}
					} while (cursor.moveToNext());
                 	AlertDialog.Builder menuList = new AlertDialog.Builder(this);
        			menuList.setTitle("Pick a Mobile Number");
        			for(String item : items)
        			{
        				Log.i("MultiNumbers",item);
        			}
    				try {
	    				// The same adapter goes to NumberPickListener, so a tapped position maps
	    				// back to its number.
	    				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
	                 	menuList.setAdapter(adapter, new NumberPickListener(this,adapter));
	    				AlertDialog alert = menuList.create();
	    				alert.show();
    				} catch (Exception e) {
    					Log.e("NumberSelect",e.getMessage());
    					e.printStackTrace();
    				}
                 		    				
                 }
                // Closes the cursor on the early-return path; the other paths close it below.
                cursor.close();
                return;
            	}
    		 }
            else
            {
            	// Reached when the contact has no phone rows.
            	Toast.makeText(this.getBaseContext(), "No Mobile Numbers Found", Toast.LENGTH_LONG).show();
            	Log.w("FindMobile","No mobile numbers found");
            }
            cursor.close();
          }
            catch(Exception e)
            {
            	// Any failure in the lookup, for example a null Intent, is logged and dropped.
            	Log.e("SelectContact", e.getMessage());
            	e.printStackTrace();
            }
		
	}
	/**
	 * Appends to the comma-separated recipient list: with "a" present, adding "b" gives "a,b"; on
	 * an empty field the leading comma is stripped, leaving just "b".
	 */
	void addRecipient(String number)
	{
		String recipients = toField.getText().toString();
		recipients+= ","+number;
		if(recipients.startsWith(","))
		{
			recipients = recipients.substring(1);
		}
		Log.i("Compile Recipients", recipients);
		toField.setText(recipients);
		Log.i("SettingToField",recipients);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored; only PICK_CONTACT_REQUEST leads to processing.
		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
			case SMSMainActivity.PICK_CONTACT_REQUEST:
			{
				handleContactPicked(data);
				break;
			}
			default:
			{
				break;
			}
			}
			Log.i("SchedActivityResult","ReqCode: "+requestCode+" Intent: "+data.getData().toString());
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedulerlayout);
        // Binding also starts the service if needed; the connection callback arrives later, so
        // serviceBound may still be false just after this.
        bindService(new Intent(this, ScheduledSMSService.class), serviceConnection, BIND_AUTO_CREATE);
        scheduleButton = (Button) findViewById(R.id.ScheduleButton);
        timePicker = (TimePicker) findViewById(R.id.SMSTimePicker);
        datePicker = (DatePicker) findViewById(R.id.SMSDatePicker);
        toField = (EditText) findViewById(R.id.ToEditText);
        messageField = (EditText) findViewById(R.id.MessageEditText);
        recurrenceSpinner = (Spinner) findViewById(R.id.RecurrenceSpinner);
        repeatMultiplierField = (EditText)findViewById(R.id.RepeatMultiplier);
        browseButton  = ((Button) findViewById(R.id.browseContacts));
       
        // The order matters: ScheduleClickListener maps positions 0 to 5 onto ScheduleInterval in
        // this order, and the edit branch below maps back the same way.
        String[] recurrences = {"Once", "Hour","Day","Week","Month","Year"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_dropdown_item , recurrences);
        recurrenceSpinner.setAdapter(spinnerAdapter);
        recurrenceSpinner.setOnItemSelectedListener(recurrenceSelectListener);
        // scheduleClickListener is declared further down, but field initialisers run at
        // construction, before onCreate, so it is already set.
        scheduleButton.setOnClickListener(scheduleClickListener);
        browseButton.setOnClickListener(browseClickListener);
	    long id = -1;
	    Log.i("EditID1", "E: "+id);
	    try { //Check if this call is to edit an existing record
	    	// With no extras, getExtras returns null, and the catch resets id to -1; a missing key
	    	// also gives -1.
	    	id = getIntent().getExtras().getLong("EditID",-1);
	    	Log.i("EditID2", "E: "+id);
	    }
	    catch(Exception e)
	    {
	    	id = -1;
	    }
	    
	    Log.i("EditID3", "E: "+id);
	    if(id != -1)
	    {
	    	editID = id;
	    	Log.i("Edit","Editing: "+id);
	    	DatabaseHelper db = new DatabaseHelper(this);
	    	// If no record is found, the form stays blank while editID still holds the requested
	    	// id.
	    	ScheduledSms sms = db.getScheduledSms(id);
	    	if(sms != null)
	    	{
	    		repeatMultiplierField.setText(sms.repeatCount.toString());
	    		messageField.setText(sms.body);
	    		toField.setText(sms.address);
	    		
	    		switch(sms.interval)
	    		{
	    		case ONCE:
	    			{
	    				recurrenceSpinner.setSelection(0);
	    				break;
	    			}
	    		case HOUR:
    			{
    				recurrenceSpinner.setSelection(1);
    				break;
    			}
    			case DAY:
    			{
    				recurrenceSpinner.setSelection(2);
    				break;
    			}
    			case WEEK:
    			{
    				recurrenceSpinner.setSelection(3);
    				break;
    			}
    			case MONTH:
    			{
    				recurrenceSpinner.setSelection(4);
    				break;
    			}
    			case YEAR:
    			{
    				recurrenceSpinner.setSelection(5);
    				break;
    			}
	    		}
	    		// startTime is stored in seconds (see the division by 1000 on save); it is turned
	    		// into milliseconds read as UTC and shifted to the device zone, so the pickers
	    		// show local time.
	    		Time t = new Time("UTC");
	    		t.set(sms.startTime*1000);
	    		t.switchTimezone(TimeZone.getDefault().getID());
	    		timePicker.setCurrentHour(t.hour);
	    		timePicker.setCurrentMinute(t.minute);
	    		Log.i("FoundTime",t.toString() + " / " + sms.startTime);
	    		// Sets the date without attaching a change listener.
	    		datePicker.init( t.year, t.month, t.monthDay, null);
	    		// editID becomes the record's sendTime, the field the service also uses as the
	    		// record key for deletion and alarm request codes.
	    		editID  = sms.sendTime;
	    	}
	    }
	        
    }
    /**
     * Built at construction like the other listener fields, before onCreate attaches it.
     */
    View.OnClickListener scheduleClickListener = new ScheduleClickListener(this);
	@Override
	protected void onDestroy()
	{
		// Pairs with the bindService call in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}
}
