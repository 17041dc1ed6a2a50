/*
 * Links ScheduleSMSActivity to the bound schedule service: on connect it wraps the binder in a
 * Messenger and sets serviceBound, on disconnect it clears both, so the activity's two fields
 * change together.
 */
package com.pelmetro.smsassistant;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * Hands ScheduledSMSService's Messenger to the schedule screen while it is bound.
 */
class ScheduleServiceConnection implements ServiceConnection {
	final ScheduleSMSActivity activity;

	ScheduleServiceConnection(ScheduleSMSActivity act) {
		activity = act;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
		activity.serviceBound = true;
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
