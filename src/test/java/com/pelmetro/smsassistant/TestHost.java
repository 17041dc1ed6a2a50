package com.pelmetro.smsassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Host state that tests set, and the host's gestures: the permissions that an install grants, a
 * laid-out list row, a finger's tap, a long-press with its context menu, and a contact picker's
 * answer.
 */
class TestHost {
	static void grantDeclaredPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at a list position (headers count), laid out as the screen shows it. */
	static View row(AdapterView<?> list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses a row and picks the context menu's item at index, as a user does. */
	static void longPressAndChoose(View row, int index) {
		row.performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Taps a row with a finger: a touch down and up at its centre, dispatched to the row's list. */
	static void tap(View row) {
		View list = (View) row.getParent();
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the activity that from started for a result, checking that it is of the given type. */
	static <T extends Activity> T openStarted(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("Started " + intent.getComponent() + ", not " + type.getName());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Chooses the number at index in the "Pick a Mobile Number" dialog. */
	static void chooseNumber(int index) {
		if (!"Pick a Mobile Number".equals(shadowOf(latestDialog()).getTitle().toString())) {
			throw new AssertionError("No number dialog: " + shadowOf(latestDialog()).getTitle());
		}
		shadowOf(latestDialog()).clickOnItem(index);
	}

	/** The contact picker's answer: the picked contact's uri, as onActivityResult receives it. */
	static void pickContact(Activity activity, long contactId) {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (!Intent.ACTION_PICK.equals(request.getAction())
				|| !ContactsContract.Contacts.CONTENT_URI.equals(request.getData())) {
			throw new AssertionError("Not a contact pick: " + request);
		}
		Intent result = new Intent().setData(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		idle();
	}
}
