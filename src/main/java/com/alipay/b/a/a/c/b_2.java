/*
 * Singleton that gets BugTrackMessageService and DataReportService objects from an h_2 instance
 * built with one shared configuration, and exposes a blocking report call and a log call.
 * a(Context, String) creates the instance only once, so the first appName given is the one kept.
 * The report method waits on the static field e, which it clears before starting a worker thread.
 */
package com.alipay.b.a.a.c;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h_2;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 implements a_2 {
	static DataReportResult e;
	private static b_2 d = null;
	private w a = null;
	private BugTrackMessageService b = null;
	DataReportService c = null;

	private b_2(Context context, String appName) {
		aa config = new aa();
		config.a(appName);

		this.a = new h_2(context);
		b = this.a.a(BugTrackMessageService.class, config);
		c = this.a.a(DataReportService.class, config);
	}

	public static synchronized b_2 a(Context context,
			String appName) {
		if (d == null) {
			d = new b_2(context, appName);
		}
		return d;
	}

	@Override
	public final DataReportResult a(DataReportRequest request)
			throws InterruptedException {
		// Polls every 50 ms while timeout is at least 0: 300000/50 + 1 = 6001 sleeps, about 300
		// seconds, before returning whatever e holds, possibly null.
		int timeout = 300000;
		int step = 50;
		if (c != null) {
			e = null;
			Thread thread = new Thread(new c(this, request));
			thread.start();
			// wait for the background report to deliver its result
			while ((timeout >= 0) && (e == null)) {
				Thread.sleep(step);
				timeout -= step;
			}
		}

		return e;
	}

	@Override
	public final boolean a(String content) throws JSONException {
		boolean result = false;
		if (!com.alipay.b.a.a.a.a_2.a(content)) {
			if (b != null) {
				String res = null;
				try {
					// Any Throwable from the call is swallowed, leaving res null; a null res then
					// makes the method return false.
					res = b.logCollect(com.alipay.b.a.a.a.a_2.f(content));
				} catch (Throwable ignored) {
				}
				if (!com.alipay.b.a.a.a.a_2.a(res)) {
					JSONObject json = new JSONObject(res);
					result = ((Boolean) json.get("success")).booleanValue();
				}
			}

		}

		return result;
	}
}
