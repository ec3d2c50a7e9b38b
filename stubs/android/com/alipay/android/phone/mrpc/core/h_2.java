/*
 * Stand-in for the Alipay mobile RPC library, which is not available to this build. The security
 * gateway behind the services cannot be reached, so it gives plain local implementations of
 * BugTrackMessageService and DataReportService that compute their answers from what they are
 * given, with no network.
 */
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.util.HashMap;

/** Local RPC factory. */
public class h_2 extends w {
	public h_2(Context context) {
	}

	/** local BugTrackMessageService or DataReportService; null for any other interface */
	@Override
	public <T> T a(Class<T> service, aa config) {
		if (service == BugTrackMessageService.class) {
			BugTrackMessageService impl = content -> "{\"success\":"
					+ (content != null && !content.trim().isEmpty()) + "}";
			return service.cast(impl);
		}
		if (service == DataReportService.class) {
			DataReportService impl = request -> {
				DataReportResult result = new DataReportResult();
				result.success = true;
				result.resultCode = request.bizType;
				result.resultData = request.bizData == null ? new HashMap<>()
						: new HashMap<>(request.bizData);
				return result;
			};
			return service.cast(impl);
		}
		return null;
	}
}
