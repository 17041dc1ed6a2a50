/*
 * On a successful license check, stores an activation value for the current time in the settings
 * database. On a failed check, still allows access if a stored value is less than three months
 * old. Both paths share the Activation setting in DatabaseHelper and the key from getPackageKey,
 * which is built from the owner's device ID and the package name.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.a.a.a.a.a_2;

class CachedLicenseValidator extends com.a.a.a.a.t {
	final LicenseChecker owner;
	a_2 validator = null;
	@Override
	public void a(int code, com.a.a.a.a.s response) {
		super.a(code, response);
	}

	public CachedLicenseValidator(LicenseChecker owner, Context context, a_2 policy) {
		super(context, policy);
		this.owner = owner;
		validator = policy;
	}

	@Override
	public boolean a() {
		boolean allowAccess = super.a();

		// When the base check passes, validator.a is called with the current GMT time in
		// milliseconds (as text) and the package key. Its result overwrites the Activation
		// setting. A database failure is only printed, and access is still granted.
		if (!allowAccess) {
			Log.e("AllowAccess", "Super returned false");
		} else {
			Time time = new Time();
			time.setToNow();
			time.switchTimezone("GMT");
			String now = Long.valueOf(time.toMillis(true)).toString();
			String act = validator.a(now, getPackageKey());

			try {

				DatabaseHelper dbh = new DatabaseHelper(owner.context);
				dbh.setSetting("Activation", act);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A denied check falls back to the stored value, so an earlier success keeps access open
		// until that value expires.
		return allowAccess ? allowAccess : isCachedLicenseValid();
	}

	boolean isCachedLicenseValid() {
		try {

			DatabaseHelper dbh = new DatabaseHelper(owner.context);
			String act = dbh.getSetting("Activation");

			if (act != null) {
				Log.i("ActString", act);
				// The value that validator.b returns for the stored string must parse as a long
				// millisecond time. Any exception in this block, including a parse failure, is
				// caught and gives false.
				long milliseconds = Long.parseLong(validator.b(act, getPackageKey()));
				Time time = new Time();
				time.switchTimezone("GMT");
				time.set(milliseconds);
				Time nowTime = new Time();
				nowTime.setToNow();
				nowTime.switchTimezone("GMT");

				// Expire after three months
				int month = time.month + 3;
				// Time months run from 0 to 11, so adding three can pass December. For month 10
				// the sum is 13, which becomes 1, and the year goes up by one.
				int yearIncr = 0;
				if (month > 11) {
					month = month - 12;
					yearIncr += 1;
				}
				int year = time.year + yearIncr;

				time.set(time.second, time.minute, time.hour, time.monthDay,
						month, year);
				Log.i("DateCheck", time.format3339(false));
				if (nowTime.before(time))
					return true;
				else {
					Log.i("CachedLicense", "Cached License Expired");
					return false;
				}
			} else {
				Log.i("CachedLicense", "No Cached License");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	String getPackageKey() {
		return owner.deviceId.concat(owner.context.getPackageName());
	}
}
