package com.alipay.b.a.a.c;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * Sends data reports and log content to the security service.
 */
public interface a_2 {
	/** sends a data report and waits for its result; null when none came */
	DataReportResult a(DataReportRequest request) throws InterruptedException;

	/** sends log content; true when the service took it */
	boolean a(String content) throws JSONException;
}
