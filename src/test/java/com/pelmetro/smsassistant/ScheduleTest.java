/*
 * Covers schedules from ScheduleSMSActivity through DatabaseHelper to ScheduledSMSService and its
 * alarms. store writes a schedule directly with a repeat of 2. The UI tests open the Schedule tab,
 * whose list has an extra row 0 with the add image before one group per schedule, and edit, delete
 * or toggle through long-press choices. Other tests drive the service with Robolectric's
 * ServiceController and fire its alarms, where each send ends in a licence notification rather
 * than an SMS. The last tests call nextRunTime and sendIfDue on single schedules.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelmetro.smsassistant.TestHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * START is in the default zone, the same zone the scheduler's date and time pickers use, so
	 * picking its date and time stores exactly START.
	 */
	static final long START = LocalDateTime.of(2027, 1, 15, 9, 30).atZone(ZoneId.systemDefault()).toEpochSecond();
	Application app;
	DatabaseHelper db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		TestContacts.register();
		// the host's clock, which android.text.format.Time reads, is set to now
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/**
	 * Returns the newest row's sendTime, which the tests then pass back as the schedule's id.
	 */
	long store(String address, String body, long start, ScheduleInterval interval) {
		db.addScheduledSms(address, body, start, interval, 2);
		List<ScheduledSms> all = db.getScheduledMessages();
		// Rows come back by id, so the last is the one just added.
		return all.get(all.size() - 1).sendTime;
	}

	SMSMainActivity scheduleTab() {
		SMSMainActivity main = MainScreenTest.launch();
		main.tabs.setCurrentTab(1);
		return main;
	}

	ScheduleSMSActivity openScheduler(Activity from) {
		return TestHost.openStarted(from, ScheduleSMSActivity.class);
	}

	List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	String licenceNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads and then cancels the notification with id 1122, so the next call sees only a newer
		// one; null when none was posted.
		Notification notification = shadowOf(manager).getNotification(1122);
		manager.cancel(1122);
		return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void addStoresTheScheduleNotifiesAndStartsTheService() {
		// Bind calls go to this built service's binder, so the scheduler's
		// ScheduleServiceConnection gets a working Messenger.
		ScheduledSMSService service = Robolectric.buildService(ScheduledSMSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduledSMSService.class),
				service.onBind(null));
		TestContacts.add(5, "Eve", "555-444-5555");
		SMSMainActivity main = scheduleTab();
		TestHost.row(main.scheduleList, 0).findViewById(R.id.AddImageView).performClick();
		ScheduleSMSActivity scheduler = openScheduler(main);
		scheduler.toField.setText("5551234567");
		scheduler.browseButton.performClick();
		TestHost.pickContact(scheduler, 5);
		// The picked number is appended to the typed one after a comma.
		assertEquals("5551234567,555-444-5555", scheduler.toField.getText().toString());
		scheduler.messageField.setText("Hello");
		// DatePicker months count from zero, so 0 here is the month START uses.
		scheduler.datePicker.updateDate(2027, 0, 15);
		scheduler.timePicker.setCurrentHour(9);
		scheduler.timePicker.setCurrentMinute(30);
		// Position 2 is DAY; WEEK is position 3, as the edit test shows.
		scheduler.recurrenceSpinner.setSelection(2);
		scheduler.repeatMultiplierField.setText("2");
		scheduler.scheduleButton.performClick();
		TestHost.idle();

		ScheduledSms stored = db.getScheduledMessages().get(0);
		assertEquals("Hello", stored.body);
		assertEquals(START, (long) stored.startTime);
		assertEquals(ScheduleInterval.DAY, stored.interval);
		assertEquals(2L, (long) stored.repeatCount);
		// The alarm is set 15 seconds after START, in milliseconds.
		assertEquals((START + 15) * 1000, alarms().get(0).triggerAtTime);
		Intent started = shadowOf(scheduler).getNextStartedService();
		assertEquals(ScheduledSMSService.class.getName(), started.getComponent().getClassName());
		assertTrue(scheduler.isFinishing());
		// Handing back the result makes the main screen reload, now with one group.
		shadowOf(main).receiveResult(scheduler.getIntent(), Activity.RESULT_OK, null);
		assertEquals(1, main.scheduleList.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void menuItemOpensTheSchedulerAndEmptyInputIsRefused() {
		SMSMainActivity main = scheduleTab();
		shadowOf(main).clickMenuItem(R.id.addschedule);
		ScheduleSMSActivity scheduler = openScheduler(main);
		scheduler.messageField.setText("Hello");
		scheduler.scheduleButton.performClick();
		// An empty recipient is refused with a toast and the screen stays open; an empty repeat
		// field fails with a different toast; neither stores anything.
		assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
		assertFalse(scheduler.isFinishing());
		scheduler.toField.setText("5551234567");
		scheduler.repeatMultiplierField.setText("");
		scheduler.scheduleButton.performClick();
		assertEquals("Failed to add SMS to Schedule", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getScheduledMessages().isEmpty());
	}

	@Test
	public void editFillsThePressedScheduleAndUpdatesOnlyIt() {
		store("5551111111", "First", START, ScheduleInterval.ONCE);
		long second = store("5552222222", "Second", START + 3600, ScheduleInterval.WEEK);
		SMSMainActivity main = scheduleTab();
		// Row 2 is the second schedule after the extra row; choice 0 is edit.
		TestHost.longPressAndChoose(TestHost.row(main.scheduleList, 2), 0);

		ScheduleSMSActivity scheduler = openScheduler(main);
		assertEquals("5552222222", scheduler.toField.getText().toString());
		assertEquals("Second", scheduler.messageField.getText().toString());
		assertEquals(3, scheduler.recurrenceSpinner.getSelectedItemPosition());
		assertEquals("2", scheduler.repeatMultiplierField.getText().toString());
		// The second schedule starts an hour after START, so the hour picker shows 10.
		assertEquals(10, (int) scheduler.timePicker.getCurrentHour());
		scheduler.messageField.setText("Changed");
		scheduler.scheduleButton.performClick();

		// Only the body changed: the start is kept and the first schedule is untouched.
		assertEquals("Changed", db.getScheduledSms(second).body);
		assertEquals(START + 3600, (long) db.getScheduledSms(second).startTime);
		assertEquals("First", db.getScheduledMessages().get(0).body);
		assertEquals(2, db.getScheduledMessages().size());
	}

	@Test
	public void deleteRemovesThePressedScheduleAndStopsTheServiceAfterTheLast() {
		store("5551111111", "First", START, ScheduleInterval.ONCE);
		store("5552222222", "Second", START, ScheduleInterval.ONCE);
		SMSMainActivity main = scheduleTab();
		TestHost.longPressAndChoose(TestHost.row(main.scheduleList, 2), 1);
		assertEquals(1, db.getScheduledMessages().size());
		assertEquals("First", db.getScheduledMessages().get(0).body);
		// One schedule is left, so the service is not stopped.
		assertNull(shadowOf(app).getNextStoppedService());

		// Deleting the last schedule stops ScheduledSMSService.
		TestHost.longPressAndChoose(TestHost.row(main.scheduleList, 1), 1);
		assertTrue(db.getScheduledMessages().isEmpty());
		assertEquals(ScheduledSMSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void toggleStoresWhetherTheScheduleMaySend() {
		long id = store("5551111111", "First", START, ScheduleInterval.ONCE);
		SMSMainActivity main = scheduleTab();
		ToggleButton toggle = TestHost.row(main.scheduleList, 1).findViewById(R.id.EnableButton);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The click stores sendable as false.
		assertFalse(db.getScheduledSms(id).sendable);
	}

	@Test
	public void listShowsEachScheduleAndItsRuns() {
		TestContacts.add(6, "Alexandra Bartholomew-Smith", "5551111111");
		store("5551111111", "First", START, ScheduleInterval.ONCE);
		store("5552222222", "Second", START, ScheduleInterval.DAY);
		SMSMainActivity main = scheduleTab();
		View once = TestHost.row(main.scheduleList, 1);
		// A long contact name is cut to its first 20 characters plus an ellipsis.
		assertEquals("Alexandra Bartholome...", text(once, R.id.RecipientTextView));
		assertEquals("First", text(once, R.id.DescriptionTextView));
		assertTrue(text(once, R.id.IntervalTextView).startsWith("ONCE: January 15, 2027 09:30"));
		View daily = TestHost.row(main.scheduleList, 2);
		assertEquals("5552222222", text(daily, R.id.RecipientTextView));
		// A recurring schedule shows its repeat count and interval name.
		assertEquals("Sends Every 2 DAY(S)", text(daily, R.id.IntervalTextView));

		TestHost.tap(daily);
		// Groups count from zero, so the second schedule is group 1, and its five child rows
		// follow it from row 3.
		assertTrue(((ExpandableListView) main.scheduleList).isGroupExpanded(1));
		String[] children = { "Message: Second", "Sends Every 2 DAY(S)", "Start: 2027-01-15", "Last: Never",
				"Next: 2027-01-15" };
		// Last shows Never while lastTime is 0, and Next equals the start until a run happens.
		for (int i = 0; i < children.length; i++) {
			String shown = ((TextView) TestHost.row(main.scheduleList, 3 + i)).getText().toString();
			assertTrue(shown, shown.startsWith(children[i]));
		}
		assertTrue(TestContacts.allClosed());
	}

	int receiversOf(ScheduledSMSService service) {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Counts registrations of this service's own receiver, to show that a second start
			// command does not register it again.
			count += wrapper.getBroadcastReceiver() == service.scheduleReceiver ? 1 : 0;
		}
		return count;
	}

	@Test
	public void serviceArmsAlarmsAndSendsDueSchedulesBehindTheLicence() {
		TestHost.grantDeclaredPermissions();
		db.setSetting("ScheduledSMSPrefix", "SP: ");
		long now = System.currentTimeMillis() / 1000;
		long due = store("5551111111", "Due", now - 60, ScheduleInterval.ONCE);
		long off = store("5552222222", "Off", now - 60, ScheduleInterval.ONCE);
		db.setScheduleEnabled(off, false);
		ServiceController<ScheduledSMSService> controller = Robolectric.buildService(ScheduledSMSService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		ScheduledSMSService service = controller.get();
		// Two start commands still leave one registration, and the service runs in the foreground
		// under id 90001.
		assertEquals(1, receiversOf(service));
		assertEquals(90001, shadowOf(service).getLastForegroundNotificationId());
		// The receiver answers the SEND_SCHEDULED_MESSAGES action with a data URI carrying the
		// schedule's id.
		assertTrue(shadowOf(app).hasReceiverForIntent(
				new Intent("SEND_SCHEDULED_MESSAGES", Uri.parse("scheduledmessages://" + due + "/0"))));
		// one alarm a schedule, at its next run (Robolectric keeps a stale alarm where the real host
		// replaces it, since its PendingIntent holds the reused Intent itself)
		Set<Integer> armed = new HashSet<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			// Both schedules, the disabled one too, get an alarm 15 seconds after their start,
			// each with the schedule id as request code.
			assertEquals((now - 60 + 15) * 1000, alarm.triggerAtTime);
			armed.add(shadowOf(alarm.operation).getRequestCode());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList((int) due, (int) off)), armed);

		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		TestHost.idle();
		// Firing sends the due schedule with its prefix, and the ONCE schedule is then deleted.
		// The disabled one is not sent but its last time is recorded, and with a schedule left the
		// service keeps running.
		assertEquals("Unable to send message \"SP: Due\"", licenceNotification());
		assertNull(db.getScheduledSms(due));
		assertTrue(db.getScheduledSms(off).lastTime > 0);
		assertFalse(shadowOf(service).isStoppedBySelf());

		db.setScheduleEnabled(off, true);
		// Re-enabled and fired again, the remaining schedule is sent, and with none left the
		// service stops itself; destroy then removes its receiver.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		TestHost.idle();
		assertEquals("Unable to send message \"SP: Off\"", licenceNotification());
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertEquals(0, receiversOf(service));
	}

	@Test
	public void bootStartsTheServiceOnlyWhenSchedulesExist() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestHost.idle();
		// With no schedules, boot starts nothing; after one is stored, boot starts the service.
		assertNull(shadowOf(app).getNextStartedService());
		store("5551111111", "First", START, ScheduleInterval.ONCE);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestHost.idle();
		assertEquals(ScheduledSMSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void viewScheduleListsTheSchedules() {
		store("5551111111", "First", START, ScheduleInterval.ONCE);
		store("5552222222", "Second", START, ScheduleInterval.DAY);
		ViewSchedule view = Robolectric.buildActivity(ViewSchedule.class).setup().get();
		// ViewSchedule shows one group per stored schedule.
		assertEquals(2, view.scheduleList.getExpandableListAdapter().getGroupCount());
	}

	ScheduledSms schedule(ScheduleInterval interval, long start, long last) {
		// Built in memory with id 1 and a repeat of 2; nothing is stored.
		ScheduledSms sms = new ScheduledSms("5551111111", "Hi", 1, app);
		sms.interval = interval;
		sms.startTime = start;
		sms.lastTime = last;
		sms.repeatCount = 2L;
		return sms;
	}

	@Test
	public void nextRunTimeStepsFromTheLastRunOntoTheStartsGrid() {
		// With lastTime 0 the next run is the start itself.
		assertEquals(START, (long) schedule(ScheduleInterval.DAY, START, 0).nextRunTime());
		// A DAY schedule repeating every 2 steps 172800 seconds; last is 500 seconds past the
		// first step, so the next point on the grid is START + 2 * 172800.
		assertEquals(START + 2 * 172800, (long) schedule(ScheduleInterval.DAY, START, START + 172800 + 500).nextRunTime());
		long start = LocalDateTime.of(2027, 1, 31, 9, 30).toEpochSecond(ZoneOffset.UTC);
		long last = LocalDateTime.of(2027, 1, 31, 9, 31, 10).toEpochSecond(ZoneOffset.UTC);
		// For MONTH, a run just after the start moves two months on, keeping the day and time.
		assertEquals(LocalDateTime.of(2027, 3, 31, 9, 30).toEpochSecond(ZoneOffset.UTC),
				(long) schedule(ScheduleInterval.MONTH, start, last).nextRunTime());
	}

	@Test
	public void sendIfDueSendsOnlyDueSchedules() {
		TestHost.grantDeclaredPermissions();
		long later = store("5551111111", "Later", System.currentTimeMillis() / 1000 + 3600, ScheduleInterval.ONCE);
		// An hour ahead is not due: false, lastTime stays 0 and nothing is sent.
		assertFalse(db.getScheduledSms(later).sendIfDue());
		TestHost.idle();
		assertEquals(0L, (long) db.getScheduledSms(later).lastTime);
		assertNull(licenceNotification());

		long now = store("5552222222", "Now", System.currentTimeMillis() / 1000 - 5, ScheduleInterval.ONCE);
		// Five seconds overdue is due: true, lastTime is recorded and the licence notification
		// quotes the body.
		assertTrue(db.getScheduledSms(now).sendIfDue());
		TestHost.idle();
		assertTrue(db.getScheduledSms(now).lastTime > 0);
		assertEquals("Unable to send message \"Now\"", licenceNotification());
	}
}
