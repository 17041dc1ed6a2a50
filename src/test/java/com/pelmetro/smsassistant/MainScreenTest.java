/*
 * Covers SMSMainActivity as the launcher opens it, and supplies launch, the helper the other tests
 * use to open the main screen. launch grants the declared permissions and starts the activity with
 * the package's launch intent, so it goes through the same manifest entry the home screen uses.
 * The tests check the three tab labels, the empty lists, and that ScheduledSMSService starts once
 * a schedule is stored but not before.
 */
package com.pelmetro.smsassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The launcher intent that the manifest declares, as the home screen sends it. */
	static SMSMainActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		TestHost.grantDeclaredPermissions();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SMSMainActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensTheThreeTabsWithEmptyLists() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher entry must resolve to SMSMainActivity.
		assertEquals(SMSMainActivity.class.getName(), launcher.getComponent().getClassName());

		SMSMainActivity activity = launch();
		TabHost tabs = activity.findViewById(R.id.MyTabs);
		String[] titles = { "AutoReply", "Schedule", "Forward" };
		for (int i = 0; i < titles.length; i++) {
			tabs.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
			assertEquals(titles[i], spec.getIndicatorLabel());
		}
		assertEquals(View.GONE, activity.findViewById(R.id.MassSMSList).getVisibility());
		// Both plain lists carry one extra row, so subtracting 1 gives the stored count; the
		// schedule list counts groups, which exclude its extra row.
		assertEquals(0, activity.autoReplyList.getAdapter().getCount() - 1);
		assertEquals(0, activity.scheduleList.getExpandableListAdapter().getGroupCount());
		assertEquals(0, ((ListView) activity.findViewById(R.id.AutoForwardList)).getAdapter().getCount() - 1);
		// With nothing scheduled, launching starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startsTheServiceWhenASchedule() {
		// One schedule an hour ahead is enough for launch to start the service.
		new DatabaseHelper(RuntimeEnvironment.getApplication()).addScheduledSms("5551234567", "Hi",
				System.currentTimeMillis() / 1000 + 3600, ScheduleInterval.ONCE, 1);
		launch();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ScheduledSMSService.class.getName(), started.getComponent().getClassName());
	}
}
