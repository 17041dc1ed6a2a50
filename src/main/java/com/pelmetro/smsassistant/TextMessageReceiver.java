/*
 * Handles incoming SMS broadcasts: it decodes each PDU, then runs every stored auto-reply rule and
 * every forwarding rule against it. Both rule sets are loaded once per broadcast from
 * DatabaseHelper. When the device's own number is known, it is used to avoid replying to or
 * forwarding to this phone. Each rule runs in its own try, so one failing rule does not stop the
 * rest.
 */
package com.pelmetro.smsassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class TextMessageReceiver extends BroadcastReceiver {
	Context appContext = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		appContext = context;
	    SmsMessage[] msgs = null;
	     Bundle bundle = intent.getExtras();
	     // pdus holds one raw byte array per message part, and msgs gets one slot per part.
	     Object[] pdus = (Object[])bundle.get("pdus");
	     msgs = new SmsMessage[pdus.length];
	     DatabaseHelper dbHelper = new DatabaseHelper(appContext);
	     Collection<AutoReply> autoReplies = dbHelper.loadAutoReplies();
	     
	     ArrayList<ForwardRule> forwardRules = dbHelper.loadForwardRules();
	     TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	     String thisPhone = tMgr.getLine1Number();
	     // with no number known for this phone, no address counts as its own
	     boolean knownPhone = !TextUtils.isEmpty(thisPhone);
	     Log.i("ThisPhone", String.valueOf(thisPhone));
	     for(int i = 0; i < pdus.length;i++)
	     {
	    	 // Parts are decoded in order, so the previous part is ready for the sender comparison
	    	 // below.
	    	 msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]); 
	    	 
	    	try {
	    		// the parts of one long message come as several PDUs from one sender and get one answer
	    		if(autoReplies != null && (i == 0 || !msgs[i].getOriginatingAddress().equals(msgs[i - 1].getOriginatingAddress())))
	    		{
	    			for(AutoReply autoReply : autoReplies)
			    	 {		    		 
			    			 try {
				    		 	// Skip messages sent from this phone to avoid replying to itself
				    		 	if(!knownPhone || !msgs[i].getOriginatingAddress().contains(thisPhone))
								 	{
				    		 		// A true result is logged as a reply sent; false means the
				    		 		// rule did not apply.
				    		 		if(autoReply.matchesIncoming(msgs[i], context.getApplicationContext()))
				    		 				Log.i("AutoReply","AutoReplied with  with "+autoReply.mode.toString() +"("+autoReply.criteria+") - "+autoReply.message+" to "+msgs[i].getOriginatingAddress());
								 	else
								 		Log.i("AutoReply","Did not Autoreply to "+msgs[i].getOriginatingAddress()+" with "+autoReply.mode.toString() +"("+autoReply.criteria+") - "+autoReply.message);
								 }
								 else
								 {
								 	Log.i("EchoPrevent","Did not reply to " + msgs[i].getOriginatingAddress());
								 }
							} catch (Exception e) {
								e.printStackTrace();
							}
				    		 
			    	 }
	    			}
	    		// Forwarding runs for every part, unlike auto-replies, so each PDU of a long
	    		// message is forwarded separately.
	    		if(forwardRules != null)
	    		{
		    		for(ForwardRule rule : forwardRules)
		    		{
		    			try {
		    				// When the own number is known, rules whose target contains it are
		    				// skipped, so the phone does not forward to itself.
		    				if(!knownPhone || !rule.forwardNumber.contains(thisPhone))
		    					rule.forward(msgs[i], context.getApplicationContext());
		    				else
		    				{
		    					Log.i("EchoPrevent","Did not forward to " + rule.forwardNumber);
		    				}
						} catch (Exception e) {
							e.printStackTrace();
						} 
		    		}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
	     }
	}

}
