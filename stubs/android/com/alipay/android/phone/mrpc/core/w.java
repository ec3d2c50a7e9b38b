/*
 * Stand-in for the Alipay mobile RPC library, which is not available to this build: the factory
 * that gives an implementation of an RPC service interface.
 */
package com.alipay.android.phone.mrpc.core;

/** Gives implementations of RPC service interfaces. */
public abstract class w {
	/** an implementation of the service interface, or null when there is none */
	public abstract <T> T a(Class<T> service, aa config);
}
