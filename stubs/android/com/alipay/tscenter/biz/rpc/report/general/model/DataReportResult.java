/*
 * Stand-in for the Alipay security service model, which is not available to this build: the
 * answer of DataReportService.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.Map;

/** The answer to a data report. */
public class DataReportResult {
	public boolean success;
	public String resultCode;
	public Map<String, String> resultData;
}
