/*
 * Stand-in for the Alipay security service model, which is not available to this build: a data
 * report sent to DataReportService.
 */
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.util.Map;

/** A data report: the device's OS, the kind of report and its data. */
public class DataReportRequest {
	public String os;
	public String bizType;
	public Map<String, String> bizData;
}
