/*
 * Drives the app's SMS handling by broadcasting SMS_RECEIVED with PDUs built here, as the host
 * would deliver them. In this environment no text reaches SmsManager: each send attempt shows up
 * as a Licensing Error notification quoting the text, which receive returns, or null when nothing
 * was attempted. setUp gives the phone its own number so tests can check that it is not answered
 * or forwarded to. The last tests call ScheduledSms.splitBody and LicenseResultHandler directly.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
	static final String OWN_NUMBER = "5550001111";
	Application app;
	DatabaseHelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		TestHost.grantDeclaredPermissions();
		TestContacts.register();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(OWN_NUMBER);
	}

	/** A GSM SMS-DELIVER PDU from the given sender, its text in UCS-2. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The plus only selects the address type; the length byte counts the digits alone.
		String digits = from.replace("+", "");
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER
		out.write(digits.length());
		out.write(from.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte, the second digit in the high nibble, with F filling the
		// last byte of an odd count: 12345 gives 0x21, 0x43, 0xF5.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write((high << 4) | (digits.charAt(i) - '0'));
		}
		out.write(0x00); // protocol
		out.write(0x08); // UCS-2
		out.writeBytes(new byte[] { 0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00 });
		// UCS-2 is written as big-endian UTF-16, two bytes per character, with the byte count in
		// front: a five-letter text gives 10.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	/** Delivers an SMS as the host does and returns the text of the licence notification, if any. */
	String receive(String from, String text) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first so a notification from an earlier receive in the same test is not read
		// again.
		manager.cancelAll();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(from, text) });
		app.sendBroadcast(sms);
		TestHost.idle();
		// Nothing may actually be sent.
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		if (all.isEmpty()) {
			return null;
		}
		Notification notification = all.get(0);
		assertEquals("Licensing Error", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	AutoReply rule(AutoReplyMode mode, String criteria, String message, boolean enabled) {
		AutoReply rule = new AutoReply();
		rule.mode = mode;
		rule.criteria = criteria;
		rule.message = message;
		rule.enabled = enabled;
		db.saveAutoReply(rule);
		return rule;
	}

	@Test
	public void autoReplyAnswersBehindTheLicence() {
		rule(AutoReplyMode.EVERYONE, "", "Busy", true);
		// The reply text is quoted with no prefix, as none is set.
		assertEquals("Unable to send message \"Busy\"", receive("+15551234567", "Hello"));
	}

	@Test
	public void replyReplacesTokensAfterThePrefix() {
		db.setSetting("AutoReplyPrefix", "AR: ");
		rule(AutoReplyMode.EVERYONE, "", "Got [IM] from [I#]", true);
		// The prefix comes first, then [IM] becomes the incoming text and [I#] the sender as
		// delivered, with its plus.
		assertEquals("Unable to send message \"AR: Got Hello from +15551234567\"", receive("+15551234567", "Hello"));
	}

	@Test
	public void eachModeMatchesItsSenders() {
		TestContacts.add(1, "Ann", "555-123-4567");
		AutoReply contacts = rule(AutoReplyMode.CONTACTS, "", "contact", true);
		// Only one rule is stored at a time, each deleted before the next, so each answer comes
		// from the mode under test.
		assertEquals("Unable to send message \"contact\"", receive("+15551234567", "Hi"));
		assertNull(receive("+15559876543", "Hi"));
		db.deleteAutoReply(contacts.getUuid().toString());

		// The criteria carries a country code and punctuation yet matches the bare ten digits,
		// while a number one digit off gets nothing.
		AutoReply specific = rule(AutoReplyMode.SPECIFIC_NUMBER, "+1 (555) 123-4567", "specific", true);
		assertEquals("Unable to send message \"specific\"", receive("5551234567", "Hi"));
		assertNull(receive("5551234568", "Hi"));
		db.deleteAutoReply(specific.getUuid().toString());

		// The anchored pattern matches a sender delivered with its country code, and rejects one
		// whose national digits start differently.
		rule(AutoReplyMode.REGEX, "^555", "regex", true);
		assertEquals("Unable to send message \"regex\"", receive("+15551234567", "Hi"));
		assertNull(receive("+16661234567", "Hi"));
	}

	@Test
	public void disabledRulesAndTheOwnNumberGetNoAnswer() {
		rule(AutoReplyMode.EVERYONE, "", "off", false);
		// A disabled rule answers nothing; once an enabled rule exists, a message from the own
		// number still gets no answer.
		assertNull(receive("+15551234567", "Hi"));
		rule(AutoReplyMode.EVERYONE, "", "on", true);
		assertNull(receive(OWN_NUMBER, "Hi"));
	}

	@Test
	public void anUnknownOwnNumberHoldsBackNoAnswer() {
		AutoReply busy = rule(AutoReplyMode.EVERYONE, "", "Busy", true);
		// With the own number null or empty, no sender is held back: the reply goes out, and after
		// the rule is deleted a forward goes out too.
		for (String own : new String[] { null, "" }) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(own);
			assertEquals("Unable to send message \"Busy\"", receive("+15551234567", "Hello"));
		}
		db.deleteAutoReply(busy.getUuid().toString());
		db.addForwardRule("5552223333");
		assertEquals("Unable to send message \"Hello\"", receive("+15551234567", "Hello"));
	}

	@Test
	public void aMessageInSeveralPartsGetsOneAnswer() {
		rule(AutoReplyMode.EVERYONE, "", "Busy", true);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// Two parts from one sender in one broadcast; counting AutoReplied log lines under the
		// AutoReply tag shows one reply, not one per part.
		sms.putExtra("pdus", new Object[] { pdu("+15551234567", "Part one, "), pdu("+15551234567", "part two") });
		app.sendBroadcast(sms);
		TestHost.idle();
		int answers = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AutoReply")) {
			answers += item.msg.startsWith("AutoReplied") ? 1 : 0;
		}
		assertEquals(1, answers);
	}

	@Test
	public void forwardSendsThePrefixAndTextBehindTheLicence() {
		db.setSetting("AutoForwardPrefix", "From [I#]: ");
		db.addForwardRule("5552223333");
		// The forward is the prefix, with its token replaced, followed by the message text.
		assertEquals("Unable to send message \"From +15551234567: Hello\"", receive("+15551234567", "Hello"));
	}

	@Test
	public void forwardSkipsDisabledRulesAndTheOwnNumber() {
		db.addForwardRule("5552223333");
		// The flip disables the first rule and the second rule forwards to the own number, so
		// nothing goes out; flipping back enables the first again.
		db.updateForwardRule("5552223333");
		db.addForwardRule(OWN_NUMBER);
		assertNull(receive("+15551234567", "Hello"));
		db.updateForwardRule("5552223333");
		assertEquals("Unable to send message \"Hello\"", receive("+15551234567", "Hello"));
	}

	@Test
	public void splitBodyCutsIntoPartsThatOneSmsHolds() {
		// 400 plain characters at 153 per part, the room a GSM 7-bit part has in a multi-part
		// message, split into 153 + 153 + 94.
		String body = new String(new char[400]).replace('\0', 'a');
		String[] parts = new ScheduledSms("5551234567", body, app).splitBody();
		assertArrayEquals(new int[] { 153, 153, 94 },
				new int[] { parts[0].length(), parts[1].length(), parts[2].length() });
		// each euro sign counts twice, so the count says three messages where two slices hold the text
		body = body.substring(0, 293) + "\u20ac\u20ac\u20ac\u20ac\u20ac\u20ac\u20ac";
		// 293 letters plus 7 euro signs count as 293 + 14 = 307, above the 306 that two parts
		// hold, yet the 300 characters are cut into only 153 and 147.
		parts = new ScheduledSms("5551234567", body, app).splitBody();
		assertArrayEquals(new int[] { 153, 147 }, new int[] { parts[0].length(), parts[1].length() });
	}

	@Test
	public void licenceHandlerReportsRefusalsAndErrors() {
		LicenseResultHandler handler = new LicenseResultHandler(null);
		handler.b(561);
		assertEquals(LicenseStatus.NOT_LICENSED, handler.status);
		assertEquals("Unable to license with Google Play", handler.message);
		handler.c(3);
		assertEquals(LicenseStatus.ERROR, handler.status);
		assertEquals("Not Market Managed", handler.message);
	}
}
