/*
 * Holds one outgoing SMS and its schedule, and sends it. Schedule times are Unix seconds.
 * sendIfDue compares the current time with nextRunTime, records the message as sent by its
 * sendTime, and then calls send. send hands the work to SendSmsTask, which checks the licence and
 * either sends each part from splitBody and logs it with saveToSentLog, or posts a notification
 * through showNotification when licensing fails.
 */
package com.pelmetro.smsassistant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.text.format.Time;
import android.util.Log;

public class ScheduledSms {
	public String address = "";
	public String body = "";
	/**
	 * Also the key passed to markSent. The three-argument constructor leaves it at -1.
	 */
	public Long sendTime = null;
	/**
	 * SendSmsTask sets this after sending and then skips sending this object again.
	 */
	public Boolean sent = false;
	/**
	 * startTime, lastTime and endTime are Unix seconds, since nextRunTime multiplies them by 1000
	 * for Time.set.
	 */
	public Long startTime = (long) -1;
	public Long lastTime = (long) -1;
	public Long endTime = (long) -1;
	/**
	 * The number of intervals between runs, which nextRunTime multiplies into the step.
	 */
	public Long repeatCount = (long) -1;
	public ScheduleInterval interval;
	/**
	 * When false, sendIfDue still marks the message sent but does not send it.
	 */
	public Boolean sendable = true;
	Context context;
	SendStatus status = SendStatus.NOT_SENT;
	
	public ScheduledSms(String address, String body, Context context)
	{
		init(address, body, -1, context);
	}
	
	public ScheduledSms(String address, String body, long sendTime, Context context)
	{
		init(address, body, sendTime, context);
	}
	
	public SendStatus getStatus()
	{
		return status;
	}
	
	void saveToSentLog(String body)
	{
		if (context != null)
		{
			try {
				Uri uriSms = Uri.parse("content://sms/sent");
				ContentProviderClient provider = context.getContentResolver().acquireContentProviderClient(uriSms);
				try {
					Time now = new Time();
					now.setToNow();
					ContentValues values = new ContentValues();
					values.put("body", body);
					values.put("address", address);
					values.put("date", now.toMillis(false));
					provider.insert(uriSms, values);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Also reached after a RemoteException, because the inner catch handles it. Any
				// other failure goes to the outer catch and skips release.
				provider.release();
		    } catch(Exception ex) {
			    Log.e("SentSMS", ex.getMessage());
			    ex.printStackTrace();
		    }
		}
	}
	
	/**
	 * Posts an auto-cancelling notification, with every default sound, vibrate and light turned on,
	 * which opens intent when tapped.
	 */
	void showNotification(String title, String text, int messageId, Intent intent)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, text, when);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		setLatestEventInfo(notification, context, title, text, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_ALL;
		
		// A later call with the same messageId replaces this notification instead of adding
		// another.
		mNotificationManager.notify(messageId, notification);
	}
	
	/**
	 * What Notification.setLatestEventInfo did before the platform dropped it: the title, text and
	 * tap intent that the notification shows.
	 */
	static void setLatestEventInfo(Notification notification, Context context, CharSequence title,
			CharSequence text, PendingIntent intent)
	{
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = intent;
	}
	
	void init(String address, String body, long sendTime, Context context)
	{
		this.context = context;
		this.address = address;
		this.body = body;
		this.sendTime = sendTime;
		try {
			// Looper.prepare throws if the thread already has a Looper. The empty catch absorbs
			// that, so several messages can be built on one thread.
			Looper.prepare();
		}
		catch (Exception ex) {}
	}
	
	public boolean send()
	{
		try {
			SendSmsTask task = new SendSmsTask(this);
			task.execute(context);
			// get blocks until doInBackground finishes and returns its result, which is whether
			// the licence check passed. The sending itself happens afterwards, in onPostExecute.
			return task.get();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Splits the body into 153-character pieces, the number of pieces coming from calculateLength
	 * but never more than the pieces the text fills (GSM extension characters such as the euro sign
	 * count twice). For example, 400 characters give chunks of 153, 153 and 94.
	 */
	String[] splitBody()
	{
		final int CHAR_PER_MESSAGE = 153;
		// The second term is the ceiling of length over 153, so an empty body gives 0 and no
		// chunks. A 155-character plain body fits one SMS, so calculateLength gives 1 and the
		// single chunk keeps all 155 characters.
		int messageCount = Math.min(SmsMessage.calculateLength(body, true)[0], (body.length() + CHAR_PER_MESSAGE - 1) / CHAR_PER_MESSAGE);
		String[] chunks = new String[messageCount];
		for (int x=0; x < chunks.length; x++)
		{
			if (x != (chunks.length-1))
				chunks[x] = body.substring(x*CHAR_PER_MESSAGE,(x*CHAR_PER_MESSAGE)+CHAR_PER_MESSAGE);
			else
				chunks[x] = body.substring(x*CHAR_PER_MESSAGE,body.length());
		}
		return chunks;
	}
	
	public Long nextRunTime()
	{
		Long nextRun = (long) -1;
		DatabaseHelper db = new DatabaseHelper(context);
		Time startTimeCal = new Time();
		startTimeCal.setToNow();
		startTimeCal.switchTimezone("GMT");
		startTimeCal.set(startTime*1000);
		// A lastTime of 0 means there has been no run yet, so the first run is at startTime.
		if (lastTime == 0) {
			nextRun = startTime;
		}
		else if (interval != ScheduleInterval.MONTH)
		{
			// For ONCE with an earlier run, nextRun stays -1.
			if (interval != ScheduleInterval.ONCE)
			{
			Long stepSeconds = db.getIntervalSeconds(interval);
			stepSeconds = stepSeconds * repeatCount;
			nextRun = lastTime + stepSeconds;
			// pull the run back onto the schedule that starts at startTime
			Long modSeconds = (nextRun-startTime) % (stepSeconds);
			// Worked case: with a 7200-second step, startTime 1000 and lastTime 1500, nextRun is
			// 8700. The remainder (8700-1000)%7200 is 500, which moves the run back to 8200, one
			// step after startTime. Only a positive remainder is removed.
			if (modSeconds > 0)
			{
			 Log.d("Remainder",modSeconds.toString());
			 nextRun = nextRun - modSeconds;
			}
			}
		}
		else if (interval == ScheduleInterval.MONTH)
		{
			Time nextRunTime = new Time();
			nextRunTime.switchTimezone("GMT");
			nextRunTime.set(lastTime*1000);
			// Adds repeatCount months to the last run, and normalize carries a month past December
			// into the next year. The hour and minute are copied from startTime, so each run keeps
			// its time of day.
			nextRunTime.month = nextRunTime.month+(int)(long)repeatCount;
			nextRunTime.hour = startTimeCal.hour;
			nextRunTime.minute = startTimeCal.minute;
			nextRunTime.second = 0;
			nextRunTime.normalize(false);
			nextRun = nextRunTime.toMillis(false)/1000;
		}
		
		return nextRun;
	}
	
	public boolean sendIfDue()
	{
		boolean sendAttempted = false;
		DatabaseHelper db = new DatabaseHelper(context);
		Time currentTimeCal = new Time();
		currentTimeCal.setToNow();
		currentTimeCal.switchTimezone("GMT");
		// The current time in Unix seconds, the same unit that nextRunTime returns.
		Long currentUnixTime = currentTimeCal.toMillis(false)/1000;
		if (currentUnixTime >= nextRunTime())
		{
			// The mark comes before sending, so it is recorded even when sendable is false or the
			// send fails.
			db.markSent(this.sendTime);
			if (this.sendable) {
				// send returns the licence-check result, so SENT here means the licence passed.
				if (this.send())
					this.status = SendStatus.SENT;
				sendAttempted = true;
			}
		}
		return sendAttempted;
	}
}
