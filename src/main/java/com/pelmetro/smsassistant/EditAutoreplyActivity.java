/*
 * Edits one auto-reply rule made of a mode chosen from a four-entry spinner, a criteria text and a
 * reply message. onCreate builds the form, then fills it from an AutoReply passed in the launching
 * intent under the key "AutoReply", or starts a fresh AutoReply when none is passed. A contact
 * pick comes back through onActivityResult to handleContactPicked, which puts the contact's phone
 * number into the criteria field, or asks the user to choose when the contact has several numbers.
 * getSelectedMode and selectMode translate between spinner positions and AutoReplyMode. The
 * options menu appends placeholder tokens to the message.
 */
package com.pelmetro.smsassistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class EditAutoreplyActivity extends Activity {
	TextView criteriaTextView;
	EditText criteriaEditText;
	EditText messageEditText;
	TableLayout criteriaTable;
	Button saveButton;
	Button selectContactButton;
	Spinner modeSpinner;
	
	/**
	 * These listeners are built with the activity while the object is being constructed, before
	 * onCreate has looked up any views.
	 */
	View.OnClickListener selectContactClickListener = new SelectContactListener(this);
	
	AdapterView.OnItemSelectedListener modeSelectedListener = new AutoreplyModeSelectListener(this);
	
	View.OnClickListener saveClickListener = new SaveAutoreplyClickListener(this);
	
	/**
	 * Rule being edited; it is null only until the end of onCreate, which replaces a missing rule
	 * with a new AutoReply.
	 */
	AutoReply autoReply = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while building the form is caught here so the loading block below still runs;
        // any view not yet found stays null.
        try{
	        setContentView(R.layout.editautoreply);
	        modeSpinner = (Spinner)findViewById(R.id.ModeSpinner);
	        criteriaEditText = (EditText)findViewById(R.id.CriteriaEditText);
	        messageEditText = (EditText)findViewById(R.id.MessageEditText);
	        
	        saveButton = (Button)findViewById(R.id.SaveButton);
	        saveButton.setOnClickListener(saveClickListener);
	        
	        selectContactButton = (Button)findViewById(R.id.SelectContactButton);
	        criteriaTextView = (TextView)findViewById(R.id.CriteriaTextView);
	        criteriaTable = (TableLayout)findViewById(R.id.CriteriaTable);
			modeSpinner.setOnItemSelectedListener(modeSelectedListener);
			selectContactButton.setOnClickListener(selectContactClickListener);
			// The order of these labels defines positions 0 to 3, which getSelectedMode and
			// selectMode both hard-code, so reordering the labels means changing both switches.
			String[] modes = new String[]{"Everyone","Specific Number","Contacts Only","REGEX"}; 
			ArrayAdapter<String> modesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,modes);
			modeSpinner.setAdapter(modesAdapter);
        }
        catch(Exception e)
        {
        	Log.e("EditAutoReplyCreate",e.getMessage());
        	e.printStackTrace();
        }
        
        try{
        	Intent intent = this.getIntent();
        	// A missing extra yields null and leaves the form empty; SMSMainActivity puts the rule
        	// here when Edit is chosen from its context menu.
        	AutoReply ar = (AutoReply)intent.getSerializableExtra("AutoReply");
        	if(ar != null)
        	{
        		Log.i("EditAutoReply",ar.getUuid().toString());
        		autoReply = ar;
        		
        		//load data
        		selectMode(autoReply.mode);
        		criteriaEditText.setText(autoReply.criteria);
        		messageEditText.setText(autoReply.message);
        		
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        // This makes autoReply non-null after onCreate, whether no rule was passed or loading it
        // threw.
        if(autoReply ==null)
        {
        	autoReply = new AutoReply();
        }
        
    }

	/**
	 * Queries every phone-number row for the picked contact, using the last path segment of the
	 * returned contact URI as the contact id. With one row the number goes straight into
	 * criteriaEditText, with several a choice dialog is shown, and with none a toast is shown.
	 * Exceptions from the lookup are caught here.
	 */
	void handleContactPicked(Intent data)
	{
		try
		{
			Uri result = data.getData();
			ContentResolver cr = this.getContentResolver();
			Cursor cursor;
			// The contact id is bound through the ? placeholder, and the MIME type restricts rows
			// to phone entries.
			cursor = cr.query(Data.CONTENT_URI,
					new String[]{Phone.NUMBER}, Data.CONTACT_ID  
				    + "=? AND " 
				    + Data.MIMETYPE  
				    + "='" + Phone.CONTENT_ITEM_TYPE + "' ", new String[]{result.getLastPathSegment()}, null);
			 if (cursor.getCount() > 0) {
                 if (cursor.moveToFirst()) {

                         // Several rows: distinct numbers are collected first. If every row
                         // normalizes to the same number, the dialog is still shown, with a single
                         // entry.
                         if (cursor.getCount() != 1) {
                                 final List<String> numbersArray = new ArrayList<String>();
                                 do {
                                     boolean foundit = false;
                                     for(String str:numbersArray)
                                     {
                                    	 //compare without formatting
                                    	 String first = cursor.getString(0).toUpperCase().replace("-", "").replace("(","").replace(")", "").replace("+", "");
                                    	 String second = str.toUpperCase().replace("-", "").replace("(","").replace(")", "").replace("+", "");
                                    	 //match up with or without preceding 1
                                    	 if(first.startsWith("1"))
                                    	 {
                                    		 first = first.substring(1);
                                    	 }
                                    	 
                                    	 if(second.startsWith("1"))
                                    	 {
                                    		 second = second.substring(1);
                                    	 }
    	                                  if (first.toUpperCase().trim().compareTo(second.toUpperCase().trim())==0) {
    	                                	  foundit = true;
    	                                  }
    	                                  Log.i("ComparingAdd",first+" == " +second + " "+foundit);
                                     }
                                     // Only the first spelling of each number is kept, stored in
                                     // its original formatting.
                                     if (foundit==false) {
                                        numbersArray.add(cursor
                                                .getString(0));
                                     }
                                 } while (cursor.moveToNext());
                                 AlertDialog.Builder alert = new AlertDialog.Builder(this);
                                 alert.setTitle("Pick a Mobile Number");

                                 for(String number: numbersArray)
                                 {
                                	 Log.i("MultiNumbers",number);
                                 }
                                 try {

                                         final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                         this,
                                                         android.R.layout.select_dialog_item
                                                         ,numbersArray
                                                         );
                                        
                                         AutoreplyItemDialogListener alistener = new AutoreplyItemDialogListener(this,adapter);
                                         alert.setAdapter(adapter, alistener);
                                         // The dialog is shown without waiting, so this method
                                         // returns before the user chooses; the criteria field is
                                         // not set here when there are several numbers.
                                         alert.create().show();
                                } catch (Exception e) {
                                	Log.e("NumberSelect",e.getMessage());
                                         e.printStackTrace();
                                }
                        } else {
                                 // Exactly one row: the number is copied unchanged, with no
                                 // normalization.
                                 criteriaEditText.setText(cursor
                                		 .getString(0));
                                 
                         }
                 }
			 }
			 else{
			        Toast.makeText(getBaseContext(), "No Mobile Numbers Found", Toast.LENGTH_LONG).show();
			        Log.w("FindMobile","No mobile numbers found");
				}
			 cursor.close();
			
			
		}
		catch(Exception e)
		{
			Log.e("SelectContact",e.getMessage());
			e.printStackTrace();
		}
	}
    /**
     * Maps the spinner position to a mode using the label order built in onCreate. Any other
     * position, such as -1 when nothing is selected, matches no case and returns null.
     */
    AutoReplyMode getSelectedMode()
    {
    	AutoReplyMode result=null;
    	switch(modeSpinner.getSelectedItemPosition())
    	{
    		case 0:
    			result = AutoReplyMode.EVERYONE;
    		break;
    		
    		case 1:
    			result = AutoReplyMode.SPECIFIC_NUMBER;
    			break;
    		case 2:
    			result = AutoReplyMode.CONTACTS;
    			break;
    		case 3:
    			result = AutoReplyMode.REGEX;
    			break;
    	}
    	
    	return result;
    }
    
    /**
     * Inverse of getSelectedMode: CONTACTS maps to position 2 and SPECIFIC_NUMBER to 1, whatever
     * the order of the cases. A null mode throws NullPointerException at the switch, and in
     * onCreate that exception is caught by the loading block.
     */
    void selectMode(AutoReplyMode mode)
    {
    	switch(mode)
    	{
    		case EVERYONE:
    			modeSpinner.setSelection(0);
    			break;
    		case CONTACTS:
    			modeSpinner.setSelection(2);
    			break;
    		case SPECIFIC_NUMBER:
    			modeSpinner.setSelection(1);
    			break;
    		case REGEX:
    			modeSpinner.setSelection(3);
    			break;
    			
    	}
    }
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// The contact pick uses SMSMainActivity's request code 1001, so both screens share
				// one constant.
				case SMSMainActivity.PICK_CONTACT_REQUEST:
					handleContactPicked(data);
					break;
			}
			Log.i("AutoReplyActivityResult","ReqCode: " + requestCode + " Intent: " + data.getData().toString());
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editautoreplymenu, menu);  
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The tokens are appended at the end of the message text, not at the cursor. The method
    	// returns true for any item, including ids it does not handle.
    	switch(item.getItemId())
    	{
    		case R.id.IncomingMsg:
    			messageEditText.append("[IM]");
    			break;
    		case R.id.IncomingNumber:
    			messageEditText.append("[I#]");
    			break;
    	}
    	
    	return true;
    }
}
