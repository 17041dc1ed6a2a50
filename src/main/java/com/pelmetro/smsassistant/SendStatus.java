/*
 * The states a ScheduledSms send can end in: NOT_SENT at first, SENT after a send, and
 * LICENSING_ERROR when the licence check fails.
 */
package com.pelmetro.smsassistant;

public enum SendStatus {
	SENT,
	NOT_SENT,
	LICENSING_ERROR
}
