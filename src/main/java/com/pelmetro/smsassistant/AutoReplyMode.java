/*
 * Picks which senders AutoReply.matchesIncoming answers: everyone, contacts, one number or a
 * pattern.
 */
package com.pelmetro.smsassistant;

public enum AutoReplyMode {
	EVERYONE,
	CONTACTS,
	SPECIFIC_NUMBER,
	REGEX
}
