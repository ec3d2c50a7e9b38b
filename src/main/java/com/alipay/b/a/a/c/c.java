/*
 * Calls reportData on owner.c with the stored request and writes what it gets to the static field
 * b_2.e.
 */
package com.alipay.b.a.a.c;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Sends one data report in the background and leaves its result in b_2.e, where b_2 waits for
 * it; a failure leaves a failed result so the wait ends.
 */
final class c implements Runnable {
	private final b_2 owner;
	private final DataReportRequest request;

	c(b_2 owner, DataReportRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public final void run() {
		DataReportResult result = null;
		// Catching Throwable sends even an Error from the call into the failed-result branch
		// below, so every run writes a non-null value.
		try {
			result = owner.c.reportData(request);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (result == null) {
			result = new DataReportResult();
			result.success = false;
		}
		b_2.e = result;
	}
}
