/*
 * Robolectric tests drive the settings screen the way a user reaches it, through the main screen's
 * menu, and check it against the same database a DatabaseHelper on the test application reads and
 * writes. Values stored before opening must appear in the fields, typing must store them at once,
 * and reset must clear the database and the open screen together. Background work runs inline, but
 * its results still come back only after the main looper is idled, which the TestHost helpers do
 * after each gesture.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.a.a.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;
	DatabaseHelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		// Grants every permission the manifest requests, so no screen stops to ask for one.
		TestHost.grantDeclaredPermissions();
		// the host runs background work at once; its result still comes back through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Builds the activity from the intent the main screen started for a result; TestHost throws if
	 * that intent names a different activity.
	 */
	SettingsActivity openSettings() {
		SMSMainActivity main = MainScreenTest.launch();
		shadowOf(main).clickMenuItem(R.id.settings);
		return TestHost.openStarted(main, SettingsActivity.class);
	}

	/**
	 * Moving the cursor to the end makes the space append, so "AR:" becomes "AR: " rather than "
	 * AR:".
	 */
	static void typeSpace(TextView field) {
		((EditText) field).setSelection(field.length());
		// A real key down and up pair goes through the field's key handling, as a keyboard would.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
	}

	@Test
	public void settingsShowAndStoreThePrefixesAndTheLicence() {
		db.setSetting("AutoReplyPrefix", "AR:");
		db.setSetting("ScheduledSMSPrefix", "SP:");
		db.setSetting("AutoForwardPrefix", "FW:");
		SettingsActivity settings = openSettings();
		assertEquals("AR:", settings.autoReplyPrefixView.getText().toString());
		assertEquals("SP:", settings.scheduledPrefixView.getText().toString());
		assertEquals("FW:", settings.autoForwardField.getText().toString());
		assertEquals("NOT_LICENSED", settings.licenseView.getText().toString());
		assertEquals("Unable to license with Google Play", settings.licenseStatusView.getText().toString());

		typeSpace(settings.autoReplyPrefixView);
		typeSpace(settings.scheduledPrefixView);
		// setText alone is not checked here; only the following typed space is, so the stored
		// value is the set text plus one space.
		settings.autoForwardField.setText("From [I#]:");
		typeSpace(settings.autoForwardField);
		assertEquals("AR: ", db.getSetting("AutoReplyPrefix"));
		assertEquals("SP: ", db.getSetting("ScheduledSMSPrefix"));
		assertEquals("From [I#]: ", db.getSetting("AutoForwardPrefix"));
		// A fresh activity with no intent still shows the stored prefix, so it is read back from
		// the database and not kept in the first screen.
		SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("From [I#]: ", reopened.autoForwardField.getText().toString());
	}

	@Test
	public void resetAsksThenClearsEverything() {
		db.setSetting("AutoReplyPrefix", "AR:");
		db.saveAutoReply(new AutoReply());
		db.addForwardRule("5552223333");
		db.addScheduledSms("5551111111", "Hi", 1800000000L, ScheduleInterval.ONCE, 1);
		SettingsActivity settings = openSettings();

		settings.resetDbView.performClick();
		assertEquals("Delete all Settings and Items?", shadowOf(TestHost.latestDialog()).getMessage().toString());
		// The negative answer must leave both the setting and the forward rule in place.
		TestHost.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("AR:", db.getSetting("AutoReplyPrefix"));
		assertEquals(1, db.loadForwardRules().size());

		settings.resetDbView.performClick();
		TestHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("All Data Deleted", ShadowToast.getTextOfLatestToast());
		assertNull(db.getSetting("AutoReplyPrefix"));
		assertTrue(db.loadAutoReplies().isEmpty());
		assertTrue(db.loadForwardRules().isEmpty());
		assertTrue(db.getScheduledMessages().isEmpty());
		// The already open screen empties its prefix field after the reset.
		assertEquals("", settings.autoReplyPrefixView.getText().toString());
	}

	@Test
	public void licenceIsRefusedAndNoCachedActivationPasses() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the checker a device id, which the activation key below is derived from.
		shadowOf(phone).setDeviceId("356938035643809");
		LicenseChecker checker = new LicenseChecker(app);
		assertEquals(LicenseStatus.NOT_LICENSED, checker.getLicenseStatus());
		assertEquals("Unable to license with Google Play", checker.getLicenseMessage());

		byte[] salt = new byte[20];
		CachedLicenseValidator validator = new CachedLicenseValidator(checker, app,
				new a_2(salt, app.getPackageName(), checker.deviceId));
		assertFalse(validator.a());
		db.setSetting("Activation", "not an activation");
		assertFalse(validator.isCachedLicenseValid());
		// Encrypts a current timestamp under a key built from another device id, so only the
		// device mismatch can make it fail.
		String otherDevice = new a_2(salt, app.getPackageName(), "other device").a(
				String.valueOf(System.currentTimeMillis()), validator.getPackageKey());
		db.setSetting("Activation", otherDevice);
		assertFalse(validator.isCachedLicenseValid());
	}

	@Test
	public void fileListOpensItsLayout() {
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
		// The content root holds exactly one child, the inflated layout.
		assertEquals(1, ((ViewGroup) files.findViewById(android.R.id.content)).getChildCount());
	}
}
