/*
 * Background service that keeps one AlarmManager alarm per stored scheduled SMS and sends messages
 * when they come due. onStartCommand puts it in the foreground, registers MessageBroadcastReceiver
 * for the alarm action once, and arms alarms. Each alarm broadcast then runs processDueMessages
 * followed by scheduleAlarms. processDueMessages prefixes and sends due items, notifies for each
 * one sent, deletes one-time entries, and stops the service once the schedule is empty. Bound
 * activities talk to it through a Messenger backed by ScheduleAlarmHandler.
 */
package com.pelmetro.smsassistant;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduledSMSService extends Service {
	
	Timer timer = new Timer();
	/**
	 * Created at construction, before onCreate; scheduleAlarms uses it, while processDueMessages
	 * makes its own helpers.
	 */
	DatabaseHelper db = new DatabaseHelper(this);
	public ScheduledSMSService ()
	{	
		
	}
	
	/**
	 * Gives a loaded ScheduledSms the application context it sends with, and returns the same
	 * object.
	 */
	ScheduledSms attachContext(ScheduledSms sms)
	{
		sms.context = getApplicationContext();
		return sms;
	}
	/**
	 * For each scheduled message, builds a broadcast PendingIntent keyed by its sendTime and data
	 * URI, cancels any earlier alarm for it, and sets a wake-up alarm.
	 */
	void scheduleAlarms()
	{
		Log.i("AlarmScheduler","Scheduling Alarms");
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent newIntent = new Intent();
		newIntent.setAction("SEND_SCHEDULED_MESSAGES");
        Collection<ScheduledSms> sms = db.getScheduledMessages();
        Iterator<ScheduledSms> iterator = sms.iterator();
    	// The do-while calls next before hasNext, so this guard keeps an empty collection from
    	// throwing.
    	if(!sms.isEmpty()){
    		do {
    			ScheduledSms item = iterator.next();
    			newIntent.setData(Uri.parse("scheduledmessages://"+item.sendTime.toString()+"/"+item.nextRunTime().toString()));
    			// The request code is sendTime narrowed to int.
    			PendingIntent pi = PendingIntent.getBroadcast(getBaseContext(), item.sendTime.intValue(), newIntent, 1);
    			// Cancelling first drops any alarm already set for this same PendingIntent before
    			// re-arming it.
    			am.cancel(pi);
    			// nextRunTime is in seconds; adding 15 and multiplying by 1000 gives milliseconds,
    			// e.g. 1700000000 becomes 1700000015000, so the alarm fires just after the message
    			// is due.
    			am.set(AlarmManager.RTC_WAKEUP, (item.nextRunTime()+15)*1000, pi);
    		} while (iterator.hasNext());
    	} 
		
		
	}
	/**
	 * Uses the app name as the title.
	 */
	void sendNotification(String body,int id)
	{
		postNotification(getString(R.string.app_name),body,id);
	}
	/**
	 * Posts an auto-cancelling notification with lights and all default effects that opens
	 * SMSMainActivity when tapped; reusing an id replaces the earlier one.
	 */
	void postNotification(String title,String body,int id)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;        // icon from resources
		long when = System.currentTimeMillis();         // notification time

		Intent notificationIntent = new Intent(this, SMSMainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// the next two lines initialize the Notification, using the configurations above
		Notification notification = new Notification(icon, body, when);
		// setLatestEventInfo is called as a static helper on ScheduledSms, with the notification
		// passed in.
		ScheduledSms.setLatestEventInfo(notification, this, title, body, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_ALL;
		mNotificationManager.notify(id, notification);
	}
	
	/**
	 * Loads every scheduled message, adds the scheduled-SMS prefix, and lets each item decide
	 * through sendIfDue whether to send now.
	 */
	void processDueMessages()
	{
        DatabaseHelper db = new DatabaseHelper(this);
        Collection<ScheduledSms> sms = db.getScheduledMessages();
        String prefix = "";
	
    	try {
			// Any failure reading the prefix falls back to an empty prefix.
			prefix = db.getPrefix("ScheduledSMSPrefix");
		} catch (Exception e1) {
			e1.printStackTrace();
			prefix = "";
		}
    for(ScheduledSms item : sms)
    {
    	// The prefix is added before sending, so it shows in both the SMS and the notification
    	// text.
    	item.body = prefix + item.body;
    	attachContext(item);
        Log.i("TextMessage.Found",item.address+"("+item.sendTime+") " + item.interval.toString()+" / " + item.startTime);
        if(item.sendIfDue())
        {
    	if(item.getStatus() == SendStatus.SENT)
    	{
    		
    		// The notification id is 9000 plus sendTime as int, so each message gets its own
    		// entry, e.g. sendTime 42 gives 9042.
    		sendNotification("Sent Message \""+item.body+"\" To \""+item.address+"\"", 9000+item.sendTime.intValue());
    	}
        // One-time messages are deleted after any attempt sendIfDue reports, whatever the
        // resulting status.
        if(item.interval == ScheduleInterval.ONCE)
        {
        	DatabaseHelper d = new DatabaseHelper(this);
        	d.deleteSchedule(item.sendTime);
        }
        }
        // The schedule is re-read after each item, and the service stops itself once nothing
        // remains.
        db = new DatabaseHelper(this);
        if(db.getScheduledMessages().size() < 1)
    		{
        		this.stopSelf();
    		}
    	}

	
	}
    @Override
    public IBinder onBind(Intent bindIntent)
    {
    	Log.i("ServiceBinder","IBinder reached");
    	if(mMessenger.getBinder() != null)
    	{
    		Log.i("ServiceBinder","Messenger Binder is not null");
    	}
    	return mMessenger.getBinder();
    }
    /**
     * Messenger handed to binding clients; what they send, such as code 1 from
     * ScheduleSMSActivity.notifyService, goes to ScheduleAlarmHandler.
     */
    final Messenger mMessenger = new Messenger(new ScheduleAlarmHandler(this));
	
	@Override
	
	public void onCreate() {
		super.onCreate();
		try {
			// Arms alarms as soon as the service is created; failures are logged so creation still
			// completes.
			scheduleAlarms();
		} catch (Exception e) {
			Log.e("ServiceScheduleError", "Error: "+e.getMessage());
			e.printStackTrace();
		}	
		
	}
	Notification status;
	

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        int result = super.onStartCommand(startIntent, flags, startId);
        PendingIntent intent = PendingIntent.getActivity(this, 1,
                new Intent(this, SMSMainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        status = new Notification();
        status.icon = R.drawable.icon;
        status.tickerText = getString(R.string.app_name) +" Scheduler Service has started.";
        ScheduledSms.setLatestEventInfo(status, this, getString(R.string.app_name),
                "Scheduler Service is running.", intent);
        status.flags |= Notification.FLAG_AUTO_CANCEL;
       // Marks the service as foreground with fixed notification id 90001, so the system is less
       // likely to kill it.
       startForeground(90001, status);

       
        
        // The flag keeps a repeated start command from registering the receiver twice, and
        // onDestroy checks it before unregistering.
        if (!receiverRegistered)
        {
        IntentFilter f = new IntentFilter();
        f.addAction("SEND_SCHEDULED_MESSAGES");
        f.addDataScheme("scheduledmessages");
        registerReceiver(scheduleReceiver, f);
        receiverRegistered = true;
        }
        // Re-arms alarms on every start; ScheduleClickListener's startService call picks up a
        // changed schedule this way.
        scheduleAlarms();
        return result;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered)
        {
            unregisterReceiver(scheduleReceiver);
        }
        // Stops the Timer thread created with the service.
        timer.cancel();
        super.onDestroy();
    }
   
	BroadcastReceiver scheduleReceiver = new MessageBroadcastReceiver(this);
	boolean receiverRegistered = false;
    TimerTask timerTask = new SchedulerTask(this);

}
