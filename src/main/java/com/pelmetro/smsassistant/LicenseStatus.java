/*
 * Progress and result states of a license check, as held by LicenseResultHandler.
 */
package com.pelmetro.smsassistant;

public enum LicenseStatus
{
	NOT_STARTED,
	LICENSED,
	NOT_LICENSED,
	ERROR,
	IN_PROGRESS
}
