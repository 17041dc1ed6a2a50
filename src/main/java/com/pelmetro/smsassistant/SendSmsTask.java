/*
 * Checks the licence on a background thread, then sends the owning ScheduledSms back on the UI
 * thread. doInBackground waits on a LicenseChecker and returns whether it reports LICENSED.
 * onPostExecute receives that value and either sends and logs every part of the body or posts a
 * licensing notification. The outcome is written to owner.sent and owner.status.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Log;

class SendSmsTask extends AsyncTask<Context,Integer,Boolean>{
	LicenseStatus licenseStatus;
	String licenseMessage;
	final ScheduledSms owner;
	SendSmsTask(ScheduledSms owner) {
		this.owner = owner;
	}
	
	protected Boolean verifyLicense (Context... params) {
		LicenseChecker checker = new LicenseChecker(owner.context);
		int timesChecked = 0;
		 // Polls at most 8 times, one second apart, so the wait tops out near 8 seconds. The
		 // status held after that decides the result, and IN_PROGRESS counts as unlicensed.
		 while (checker.getLicenseStatus() == LicenseStatus.IN_PROGRESS & timesChecked < 8) {
			 Log.i("Waiting", checker.getLicenseStatus().toString() + " " + timesChecked);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			 timesChecked = timesChecked + 1;
		 }
		 licenseStatus = checker.getLicenseStatus();
		 licenseMessage = checker.getLicenseMessage();
		 Log.i("FoundLicense", licenseStatus + ": " + licenseMessage);
		 if (licenseStatus == LicenseStatus.LICENSED)
			 return true;
		 else
			 return false;

	}
	protected void sendAfterLicense(final Boolean licensed) {
		try{
			if (licensed)
			{
				try {
					// An owner already marked sent is not sent again, though its status is still
					// set to SENT below.
					if (owner.sent == false)
					{
						Log.i("TextMessage.Send","Sending Message " + owner.sendTime);
						SmsManager sms = SmsManager.getDefault();
						String[] messages = owner.splitBody();
						for (int x=0; x < messages.length; x++)
						{
							// Each part goes as a separate SMS, with no sent or delivery reports
							// requested.
							sms.sendTextMessage(owner.address, null, messages[x], null, null);
							if (owner.context != null)
							{
								owner.saveToSentLog(messages[x]);
							}
						}
						// If any part throws, control jumps to the catch, so sent and status keep
						// their old values.
						owner.sent = true;
					}
					owner.status = SendStatus.SENT;
				} catch (Throwable ex)
				{
					ex.printStackTrace();
				}
			}
			else {
				Intent notificationIntent = new Intent(owner.context, SettingsActivity.class);
				// The fixed notification id 1122 makes each licensing failure replace the previous
				// notification.
				owner.showNotification("Licensing Error", "Unable to send message \"" + owner.body + "\"", 1122, notificationIntent);
				owner.status = SendStatus.LICENSING_ERROR;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPostExecute(licensed);
	}
	@Override
	protected Boolean doInBackground(Context... params) {
		return verifyLicense(params);
	}
	@Override
	protected void onPostExecute(Boolean result) {
		sendAfterLicense(result);
	}
	@Override
	protected void onPreExecute() {
		
	}
}
