/*
 * Stand-in for the Alipay mobile RPC library, which is not available to this build: the
 * configuration handed to w.a, keeping the calling app's name.
 */
package com.alipay.android.phone.mrpc.core;

/** RPC configuration. */
public class aa {
	String appName;

	/** keeps the calling app's name */
	public void a(String appName) {
		this.appName = appName;
	}
}
