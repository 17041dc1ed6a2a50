/*
 * Application subclass that adds no state or behavior.
 */
package com.pelmetro.smsassistant;

import android.app.Application;

public class SMSAssist extends Application {
	
}
