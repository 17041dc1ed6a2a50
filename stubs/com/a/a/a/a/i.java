/*
 * Stand-in for the licensing library's checker, which no registry serves under this obfuscated
 * name. No licence server can be had here, so a(callback) asks a server part that always refuses
 * (NOT_LICENSED), hands that response to the policy, then calls the callback's a(code) if the
 * policy allows access and b(code) if not.
 */
package com.a.a.a.a;

import android.content.Context;

public class i {
	public static final int NOT_LICENSED = 561;

	private final t policy;

	public i(Context context, t policy, String publicKey) {
		this.policy = policy;
	}

	public void a(m callback) {
		int code = askServer();
		policy.a(code, new s());
		if (policy.a()) {
			callback.a(code);
		} else {
			callback.b(code);
		}
	}

	/**
	 * The server part: it refuses every request.
	 */
	int askServer() {
		return NOT_LICENSED;
	}
}
