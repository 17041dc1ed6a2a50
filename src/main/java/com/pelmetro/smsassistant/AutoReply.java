/*
 * Holds one auto-reply rule and decides, for each incoming SMS, whether to answer it, sending the
 * reply itself when it does. matchesIncoming cleans both the criteria and the sender address, then
 * tests them according to mode. On a match it puts the stored AutoReplyPrefix in front, fills in
 * the placeholders and sends through ScheduledSms. Rules are stored with Java serialization, and
 * the UUID made in the constructor identifies a rule across saves.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoReply implements Serializable {
	public String criteria;
	public String message;
	UUID uuid = null;
	public Boolean enabled = true;
	/**
	 * Set once a UUID has been made, so ensureUuid never makes a second one for this instance.
	 */
	boolean uuidCreated = false;
	public AutoReplyMode mode = AutoReplyMode.EVERYONE;
	
	public AutoReply()
	{
		ensureUuid();
	}
	
	/**
	 * Returns null if reading or casting fails. The constructor does not run during
	 * deserialization, so uuid and the other fields come from the stream.
	 */
	static AutoReply deserialize(InputStream stream)
	{
		ObjectInputStream objectInput;
		AutoReply reply = null;
		try {
			objectInput = new ObjectInputStream(stream);
			reply = (AutoReply) objectInput.readObject();
			objectInput.close();
		} catch (Exception e) {
			Log.e("AutoReplyDeserializeException", e.getMessage());
		}
		return reply;
	}
	
	void ensureUuid()
	{
		if (uuid == null)
		{
			if (!uuidCreated)
			{
				uuid = UUID.randomUUID();
				uuidCreated = true;
			}
		}
	}
	
	public void serialize(OutputStream stream)
	{
		ObjectOutputStream objectOutput;
		try
		{
			objectOutput = new ObjectOutputStream(stream);
			objectOutput.writeObject(this);
			// Flushes without closing, which leaves the stream to the caller.
			objectOutput.flush();
		} catch (Exception e)
		{
			Log.e("AutoReplySerializeException", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public boolean matchesIncoming(SmsMessage message, Context context)
	{
		boolean result = false;
		// Uppercases the text and strips parentheses, dashes, plus signs and spaces. For example
		// "+1 (222) 333-4444" becomes "12223334444", and the code below drops the leading 1 to
		// give "2223334444".
		String criteriaClean = criteria.toUpperCase().replace("(", "").replace(")", "").replace("-","").replace("+","").replace(" ", "");
		String incomingAddressClean = message.getOriginatingAddress().toUpperCase().replace("(", "").replace(")", "").replace("-","").replace("+","").replace(" ", "");
		if (incomingAddressClean.startsWith("1"))
			incomingAddressClean = incomingAddressClean.substring(1);
		if (criteriaClean.startsWith("1"))
			criteriaClean = criteriaClean.substring(1);
		// This check comes after cleaning but before any mode test, so a disabled rule never
		// sends.
		if (!enabled)
			return false;
		switch (mode) {
		case EVERYONE:
			result = true;
			break;
		case CONTACTS:
			if (context != null)
			{
				try{
					Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(message.getOriginatingAddress()));
					Cursor cur = context.getContentResolver().query(personUri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null,null);
					if (cur.moveToFirst()) {
					    Log.i("IncomingFromContact", cur.getString(0));
					    result =  true;
					}
					cur.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		case SPECIFIC_NUMBER:
			Log.i("CheckingSpecific", criteriaClean + " == " + incomingAddressClean);
			// The criteria are quoted, so any regex characters left in them match only themselves.
			Pattern compiledSpecific = Pattern.compile("^"+Pattern.quote(criteriaClean)+"$");
	    	Matcher matchesSpecific = compiledSpecific.matcher(incomingAddressClean);
	    	if (matchesSpecific.find(0)) {
	    		result = true;
	    	}
			break;
		case REGEX:
			// Unlike SPECIFIC_NUMBER, this mode uses the raw criteria as the pattern, and find
			// matches it anywhere in the cleaned address unless the pattern has its own anchors.
			Pattern compiledRegex = Pattern.compile(criteria);
	    	Matcher matchesRegex = compiledRegex.matcher(incomingAddressClean);
	    	if (matchesRegex.find(0)) {
	    		result = true;
	    	}
			break;
		}
		if (result) {
			String autoReplyPrefix = "";
			try {
				DatabaseHelper db = new DatabaseHelper(context);
				autoReplyPrefix = db.getPrefix("AutoReplyPrefix");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Here this.message is the reply text and message is the incoming SMS. The prefix is
			// joined on first, so [I#] and [IM] are also replaced inside it, by the sender's
			// address and the incoming body.
			String sendMessage = (autoReplyPrefix + this.message).replace("[I#]", message.getOriginatingAddress()).replace("[IM]", message.getMessageBody());
			// The reply goes back to the sender's original address, not the cleaned one.
			ScheduledSms sendTextMessage = new ScheduledSms(message.getOriginatingAddress(), sendMessage, context.getApplicationContext());
			sendTextMessage.send();
		}
		return result;
	}
	
	UUID getUuid()
	{
		return uuid;
	}
}
