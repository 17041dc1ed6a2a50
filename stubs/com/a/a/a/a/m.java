/*
 * Stand-in for the licensing library's result callback, which no registry serves under this
 * obfuscated name: a(code) allows access, b(code) denies it, c(code) reports an application error.
 */
package com.a.a.a.a;

public interface m {
	void a(int code);

	void b(int code);

	void c(int code);
}
