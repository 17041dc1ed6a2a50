/*
 * Builds a device identifier and connects a LicenseResultHandler and a CachedLicenseValidator to
 * the licensing checker. The constructor starts a check at once. Callers then read
 * getLicenseStatus and getLicenseMessage, which return the handler's fields. Those fields hold the
 * in-progress values until the library reports back.
 */
package com.pelmetro.smsassistant;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.a.a.a.a.a_2;

public class LicenseChecker {
	private com.a.a.a.a.i licenseChecker;

	private LicenseResultHandler callback;

	Context context;
	/**
	 * Holds ANDROID_ID followed by the telephony device ID, or only the latter when ANDROID_ID is
	 * null. CachedLicenseValidator appends the package name to it to form its key.
	 */
	String deviceId;
	// Generate 20 random bytes, and put them here.
	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public void checkLicense() {
		licenseChecker.a(callback);
	}
	
	public String getLicenseMessage()
	{
		return callback.message;
	}
	
	public LicenseStatus getLicenseStatus()
	{
		return callback.status;
	}

	public LicenseChecker(Context app) {
		this.context = app;

		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		TelephonyManager manager = (TelephonyManager) app
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);

		if(deviceId == null) {
			deviceId = manager.getDeviceId();
		} else {

			deviceId = deviceId + manager.getDeviceId();
		}

		Log.i("DeviceID", deviceId);
		Log.i("LicenseCheck", context.getPackageName());

		// Construct the LicenseCheckerCallback. The library calls this when done.
		callback = new LicenseResultHandler(this);
		CachedLicenseValidator v = new CachedLicenseValidator(this, context,
				new a_2(salt, context.getPackageName(), deviceId));
		// Spaces are removed from the key text before it is passed to the checker.
		licenseChecker = new com.a.a.a.a.i(
					context,
					v, 
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApolFacOSiupHYjSioScSQ+rhbHDegoxeogMhpGd4XgpDn+mp79gYwKh9mUSbnEPLkgrUEH2KITsZGXr5YP1RgTRV27pZChjoGLyEUCkIRWh1+8qixENWvsK7sCguegxJJYxe+ihGl84LnnqT4M6/dZBBsPJiNzM5UtOSzwEXMOcTcmBHsgH1ZwpWhQj76GwMaOFnux+rnGLGeWtPJrpqMDSVxU0lx4KzM8AfDIvN13FKSEWrdxccCqndmpcF+R2gpIkqX6uQKUpe851oreFDB4+ZxDz472NgseqgDnzNRj1UWeS5LFOzwBvQggsFdqkdgH45EvarY5+sPjk/kklNKwIDAQAB".replace(" ", ""));

		// This call runs during construction, so callback and licenseChecker must already be
		// assigned above it.
		checkLicense();

		

	}

}
