/*
 * Checks the licence off the UI thread and shows the result on the settings screen. onPreExecute
 * puts placeholder text in both views. doInBackground polls a new LicenseChecker once a second
 * while its status is IN_PROGRESS, then stores the status and message in fields. AsyncTask runs
 * onPostExecute after doInBackground returns, and it copies those fields into the views.
 */
package com.pelmetro.smsassistant;

import android.os.AsyncTask;
import android.util.Log;

class LicenseCheckTask extends AsyncTask<LicenseChecker,Long,Long> {
	final SettingsActivity settings;
	String status;
	String detail;
	
	LicenseCheckTask(SettingsActivity settings)
	{
		this.settings = settings;
	}
	protected Long checkLicense (LicenseChecker... params) {
		LicenseChecker checker = new LicenseChecker(settings);
		 while ((checker.getLicenseStatus() == LicenseStatus.IN_PROGRESS) & true) {
			 Log.i("Waiting", checker.getLicenseStatus().toString());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	 
		 }
		 status = checker.getLicenseStatus().toString();
		 detail = checker.getLicenseMessage();
		 Log.i("FoundLicense", status + ": " + detail);
		 // The returned value carries no information; the results travel through status and detail
		 // instead.
		 return (long) -1;
	}
	protected void showResult(final Long results) {
		try{
			Log.i("PostExecute", status + ": " + detail);
			settings.licenseView.setText(status);
			settings.licenseStatusView.setText(detail);
			super.onPostExecute(results);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected Long doInBackground(LicenseChecker... params) {
		return checkLicense(params);
	}
	@Override
	protected void onPostExecute(Long result) {
		showResult(result);
	}
	@Override
	protected void onPreExecute() {
		settings.licenseView.setText("In Progress...");
		settings.licenseStatusView.setText("Retrieving license...");
	}
}
