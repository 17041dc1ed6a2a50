/*
 * Repeat units for a ScheduledSms. nextRunTime handles ONCE and MONTH itself and asks
 * DatabaseHelper for the others.
 */
package com.pelmetro.smsassistant;

public enum ScheduleInterval {
	ONCE,
	MINUTE,
	HOUR,
	DAY,
	WEEK,
	MONTH,
	YEAR
}
