/*
 * Builds a query fragment "&androidID=…&imei=…&imsi=…" from the TycApplication fields, each
 * URL-encoded as UTF-8. Null or blank values become empty. The leading "&" means it is appended to
 * an existing query.
 */
package app.common;

import paipaile.sokuba.zj.TycApplication;

public final class DeviceParams {
    
	public static String buildDeviceQuery() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("&androidID=");
		buffer.append(CommonUtils.urlEncode(
				TycApplication.androidId, "UTF-8"));
		buffer.append("&imei=");
		buffer.append(CommonUtils.urlEncode(
				TycApplication.imei, "UTF-8"));
		buffer.append("&imsi=");
		buffer.append(CommonUtils.urlEncode(
				TycApplication.imsi, "UTF-8"));
		return buffer.toString();
	}
}
