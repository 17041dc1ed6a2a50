/*
 * The app's one SQLite store: settings as key/value pairs, auto-reply rules serialized by uuid,
 * forward rules and scheduled messages. The constructor only keeps the context, so a helper can be
 * built before its context is attached; the database is opened on first use.
 */
package com.pelmetro.smsassistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Queries open the database on demand through getReadableDatabase or getWritableDatabase, so the
 * first one triggers onCreate and its four tables exist before any query here runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Order matters: querySchedules splits this on comma-space and reads the cursor by position 0
	 * to 8, so moving a column here shifts every index there.
	 */
	static final String SCHEDULE_COLUMNS = "id, address, body, start, last, end, interval, repeat, sendable";

	/**
	 * Handed to each ScheduledSms that querySchedules builds.
	 */
	Context context;

	public DatabaseHelper(Context context) {
		// Schema version 1 with a fixed file name; SQLiteOpenHelper runs onCreate only when it
		// creates that file.
		super(context, "smsassistant.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so setSetting's replace overwrites rather than adding a second
		// row, and getSetting sees at most one row.
		db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
		// Rules are stored whole as a blob; uuid is the key that saveAutoReply updates by and
		// deleteAutoReply deletes by.
		db.execSQL("CREATE TABLE autoreplies (uuid TEXT PRIMARY KEY, data BLOB)");
		// number is not unique, so the same number can be stored twice, and updateForwardRule and
		// deleteRule then act on every row with it.
		db.execSQL("CREATE TABLE forwardrules (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, enabled INTEGER)");
		// interval holds the enum constant's name, which querySchedules turns back into the
		// constant with valueOf.
		db.execSQL("CREATE TABLE schedules (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, "
				+ "start INTEGER, last INTEGER, end INTEGER, interval TEXT, repeat INTEGER, sendable INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns null for a key that was never set.
	 */
	String getSetting(String key) {
		Cursor cursor = getReadableDatabase().query("settings", new String[] { "value" }, "key=?",
				new String[] { key }, null, null, null);
		try {
			// moveToFirst is false when no row matches, giving null; the finally closes the cursor
			// even if reading throws.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	void setSetting(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// CONFLICT_REPLACE deletes the row with the same key and inserts the new one. A null value
		// is stored as SQL NULL and reads back as null, the same as a key never set.
		getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * A prefix goes straight in front of a message, so one never set is empty.
	 */
	String getPrefix(String key) {
		String prefix = getSetting(key);
		return prefix == null ? "" : prefix;
	}

	/**
	 * Adds a new rule, or replaces the stored rule with the same uuid in its place.
	 */
	void saveAutoReply(AutoReply rule) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// serialize writes into the in-memory stream, whose bytes become the data blob.
		rule.serialize(stream);
		ContentValues values = new ContentValues();
		values.put("uuid", rule.getUuid().toString());
		values.put("data", stream.toByteArray());
		SQLiteDatabase db = getWritableDatabase();
		// Updating first and inserting only when no row matched keeps an existing rule's rowid, so
		// an edited rule keeps its place in loadAutoReplies' rowid order; replacing the row would
		// move it to the end.
		if (db.update("autoreplies", values, "uuid=?", new String[] { rule.getUuid().toString() }) == 0) {
			db.insert("autoreplies", null, values);
		}
	}

	Collection<AutoReply> loadAutoReplies() {
		ArrayList<AutoReply> rules = new ArrayList<AutoReply>();
		// Ordering by rowid returns rules in the order they were first saved.
		Cursor cursor = getReadableDatabase().query("autoreplies", new String[] { "data" }, null, null, null,
				null, "rowid");
		while (cursor.moveToNext()) {
			AutoReply rule = AutoReply.deserialize(new ByteArrayInputStream(cursor.getBlob(0)));
			// Rows for which deserialize returns null are left out, so the list can be shorter
			// than the table.
			if (rule != null) {
				rules.add(rule);
			}
		}
		cursor.close();
		return rules;
	}

	void deleteAutoReply(String uuid) {
		// An unknown uuid matches nothing and deletes nothing.
		getWritableDatabase().delete("autoreplies", "uuid=?", new String[] { uuid });
	}

	void addForwardRule(String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		// New rules start enabled; nothing here checks for a number already stored.
		values.put("enabled", 1);
		getWritableDatabase().insert("forwardrules", null, values);
	}

	ArrayList<ForwardRule> loadForwardRules() {
		return queryForwardRules(null, null);
	}

	ForwardRule getForwardRule(String number) {
		ArrayList<ForwardRule> rules = queryForwardRules("number=?", new String[] { number });
		// Rows come back ordered by id, so with duplicates the oldest row for the number is
		// returned; null when there is none.
		return rules.isEmpty() ? null : rules.get(0);
	}

	/**
	 * Shared by both loaders; a null selection and null args return every row, sorted by id.
	 */
	ArrayList<ForwardRule> queryForwardRules(String selection, String[] args) {
		ArrayList<ForwardRule> rules = new ArrayList<ForwardRule>();
		Cursor cursor = getReadableDatabase().query("forwardrules", new String[] { "id", "number", "enabled" },
				selection, args, null, null, "id");
		while (cursor.moveToNext()) {
			// enabled is read as true for any non-zero value.
			rules.add(new ForwardRule(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) != 0));
		}
		cursor.close();
		return rules;
	}

	/**
	 * Flips the stored enabled flag of the rules forwarding to number.
	 */
	void updateForwardRule(String number) {
		// The flip happens in SQL without reading the row first: 1 - 1 gives 0 and 1 - 0 gives 1.
		// Every row with that number flips, and an unknown number changes nothing.
		getWritableDatabase().execSQL("UPDATE forwardrules SET enabled = 1 - enabled WHERE number = ?",
				new Object[] { number });
	}

	void deleteRule(String number) {
		// Removes every row with that number, not only one.
		getWritableDatabase().delete("forwardrules", "number=?", new String[] { number });
	}

	void addScheduledSms(String address, String body, long startTime, ScheduleInterval interval, long repeatCount) {
		ContentValues values = scheduleValues(address, body, startTime, interval, repeatCount);
		// A new schedule has never run (last 0, which the schedule list shows as Never), may send,
		// and starts with end at -1.
		values.put("last", 0);
		values.put("end", -1);
		values.put("sendable", 1);
		getWritableDatabase().insert("schedules", null, values);
	}

	void updateScheduledSms(long id, String address, String body, long startTime, ScheduleInterval interval,
			long repeatCount) {
		// Only the five fields from scheduleValues are written, so an edit keeps the stored last,
		// end and sendable values.
		getWritableDatabase().update("schedules", scheduleValues(address, body, startTime, interval, repeatCount),
				"id=?", new String[] { String.valueOf(id) });
	}

	ContentValues scheduleValues(String address, String body, long startTime, ScheduleInterval interval,
			long repeatCount) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("start", startTime);
		// Stored by name, so renaming a constant would make valueOf in querySchedules throw for
		// rows written before.
		values.put("interval", interval.name());
		values.put("repeat", repeatCount);
		return values;
	}

	ScheduledSms getScheduledSms(long id) {
		ArrayList<ScheduledSms> schedules = querySchedules("id=?", new String[] { String.valueOf(id) });
		// null for an id with no row.
		return schedules.isEmpty() ? null : schedules.get(0);
	}

	ArrayList<ScheduledSms> getScheduledMessages() {
		return querySchedules(null, null);
	}

	ArrayList<ScheduledSms> querySchedules(String selection, String[] args) {
		ArrayList<ScheduledSms> schedules = new ArrayList<ScheduledSms>();
		Cursor cursor = getReadableDatabase().query("schedules", SCHEDULE_COLUMNS.split(", "), selection, args,
				null, null, "id");
		while (cursor.moveToNext()) {
			// The constructor takes address, body, id and context, so indexes 1, 2 and 0 follow
			// SCHEDULE_COLUMNS' order.
			ScheduledSms sms = new ScheduledSms(cursor.getString(1), cursor.getString(2), cursor.getLong(0), context);
			sms.startTime = cursor.getLong(3);
			sms.lastTime = cursor.getLong(4);
			sms.endTime = cursor.getLong(5);
			sms.interval = ScheduleInterval.valueOf(cursor.getString(6));
			sms.repeatCount = cursor.getLong(7);
			// sendable is true for any non-zero value.
			sms.sendable = cursor.getInt(8) != 0;
			schedules.add(sms);
		}
		cursor.close();
		return schedules;
	}

	void deleteSchedule(long id) {
		getWritableDatabase().delete("schedules", "id=?", new String[] { String.valueOf(id) });
	}

	void setScheduleEnabled(long id, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put("sendable", enabled ? 1 : 0);
		// Only sendable changes; the schedule's times stay as stored.
		getWritableDatabase().update("schedules", values, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Records now, in Unix seconds, as the schedule's last run.
	 */
	void markSent(long id) {
		ContentValues values = new ContentValues();
		// Dividing milliseconds by 1000 truncates to whole seconds, so 5999 ms becomes 5; any run
		// therefore leaves last above 0.
		values.put("last", System.currentTimeMillis() / 1000);
		getWritableDatabase().update("schedules", values, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The seconds in one interval; ONCE and MONTH have no fixed length.
	 */
	long getIntervalSeconds(ScheduleInterval interval) {
		// Fixed lengths built from 60: an hour is 60 * 60, a day 24 * 3600, a week 7 * 86400, and
		// a year 365 * 86400, so leap days are not counted. Every other constant gets 0.
		switch (interval) {
		case MINUTE:
			return 60;
		case HOUR:
			return 3600;
		case DAY:
			return 86400;
		case WEEK:
			return 604800;
		case YEAR:
			return 31536000;
		default:
			return 0;
		}
	}

	void clearAll() {
		// The four deletes share one handle but no transaction, so a failure part way leaves the
		// earlier tables emptied; the tables themselves remain.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("settings", null, null);
		db.delete("autoreplies", null, null);
		db.delete("forwardrules", null, null);
		db.delete("schedules", null, null);
	}
}
