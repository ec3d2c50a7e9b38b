/*
 * Stand-in for the Alipay payment SDK, which is not available to this build. It is a billing
 * stand-in: every payment answers unpaid (resultStatus "6001") unless a test has set the next
 * answer with setNextResultStatus, which is used once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Runs an Alipay payment; see the note above. */
public class PayTask {
	private static final AtomicReference<String> nextResultStatus = new AtomicReference<>();

	public PayTask(Activity activity) {
	}

	/** For tests only: the result status the next payV2 call answers with. */
	public static void setNextResultStatus(String status) {
		nextResultStatus.set(status);
	}

	/**
	 * Answers with the keys "resultStatus", "memo" and "result": "6001" (not paid, the stand-in
	 * cannot pay) with an empty result, or the status a test set, with the order info as result.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status = nextResultStatus.getAndSet(null);
		Map<String, String> result = new HashMap<>();
		if (status == null) {
			result.put("resultStatus", "6001");
			result.put("memo", "Alipay is not available: this stand-in cannot take payments");
			result.put("result", "");
		} else {
			result.put("resultStatus", status);
			result.put("memo", "");
			result.put("result", orderInfo == null ? "" : orderInfo);
		}
		return result;
	}
}
