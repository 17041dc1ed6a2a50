/*
 * Stand-in for the licensing library's policy, which no registry serves under this obfuscated
 * name: a(code, data) keeps the server's response and a() allows access only after a LICENSED
 * response.
 */
package com.a.a.a.a;

import android.content.Context;

public class t {
	public static final int LICENSED = 256;

	private int lastResponse = -1;

	public t(Context context, a_2 obfuscator) {
	}

	public void a(int code, s data) {
		lastResponse = code;
	}

	public boolean a() {
		return lastResponse == LICENSED;
	}
}
