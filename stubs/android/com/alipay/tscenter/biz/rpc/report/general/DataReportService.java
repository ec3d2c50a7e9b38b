/*
 * Stand-in for the Alipay security service interfaces, which are not available to this build:
 * the service that takes a data report; h_2 gives a local implementation.
 */
package com.alipay.tscenter.biz.rpc.report.general;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/** Takes data reports. */
public interface DataReportService {
	DataReportResult reportData(DataReportRequest request);
}
