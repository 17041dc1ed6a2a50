/*
 * Receives the licensing outcome and records it as a status and a user-facing message, which
 * LicenseChecker exposes. It starts as IN_PROGRESS. Method a sets LICENSED, b sets NOT_LICENSED
 * and c sets ERROR, and whichever call arrives last determines the final state.
 */
package com.pelmetro.smsassistant;

import android.util.Log;

class LicenseResultHandler implements com.a.a.a.a.m {
	final LicenseChecker owner;
	
	String message;
	LicenseStatus status;

	LicenseResultHandler(LicenseChecker owner) {
		this.owner = owner;
		message = "Checking License...";
		status = LicenseStatus.IN_PROGRESS;
	}

	@Override
	public void a(int code) {
		status = LicenseStatus.LICENSED;
		// Should allow user access.
		message = "Google Play License Verified";
		Log.i("LicenseAllow", "Allowed: " + code);
	}

	@Override
	public void b(int code) {
		status = LicenseStatus.NOT_LICENSED;
		// Should not allow access.
		String reason = "Unknown Reason " + code;
		switch(code)
		{
		case 1:
			reason = "Invalid Package Name";
			break;
		case 2:
			reason = "NonMatching UID";
			break;
		case 3:
			reason = "Not Market Managed";
			break;
		case 4:
			reason = "Error Check In Progress";
			break;
		case 5:
			reason = "Invalid Public Key";
			break;
		case 6:
			reason = "Missing Permission";
			break;
		case 256:
			reason = "Retry later";
			break;
		case 561:
			reason = "Not Licensed";
			break;
		case 291:
			reason = "Retry later";
			break;
		}
		
		Log.e("LicenseDeny", "NotAllowed: " + reason);
		
		message = "Unable to license with Google Play";

	}

	@Override
	public void c(int code) {
		// Unlike in b, the reason here becomes the message. Code 3 shows Not Market Managed, and
		// an unlisted code 9 shows Unknown Error 9.
		String reason = "Unknown Error " + code;
		switch(code)
		{
		case 1:
			reason = "Invalid Package Name";
			break;
		case 2:
			reason = "NonMatching UID";
			break;
		case 3:
			reason = "Not Market Managed";
			break;
		case 4:
			reason = "Error Check In Progress";
			break;
		case 5:
			reason = "Invalid Public Key";
			break;
		case 6:
			reason = "Missing Permission";
			break;
		}
		status = LicenseStatus.ERROR;
		message = reason;
		Log.e("LicenseError", "ErrorCode: " + reason);
	}
	
	
}
