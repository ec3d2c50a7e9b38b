/*
 * Checks whether a string is null or only whitespace, and passes log content through unchanged.
 */
package com.alipay.b.a.a.a;

/**
 * String helpers for the security reports.
 */
public final class a_2 {
	private a_2() {
	}

	/** true for a null or blank string */
	public static boolean a(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** the content as it is sent to the log service */
	public static String f(String s) {
		return s;
	}
}
