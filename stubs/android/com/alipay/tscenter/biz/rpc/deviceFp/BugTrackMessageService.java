/*
 * Stand-in for the Alipay security service interfaces, which are not available to this build:
 * the service that collects a log; h_2 gives a local implementation.
 */
package com.alipay.tscenter.biz.rpc.deviceFp;

/** Collects log content. */
public interface BugTrackMessageService {
	/** JSON {"success": true} when the content was taken, {"success": false} otherwise */
	String logCollect(String content);
}
