/*
 * Parses a payment JSON object into the values pay copies into a PayReq. appid and id use opt
 * reads, so missing keys give "" and 0. The other request keys are copied only when present and
 * otherwise stay null. packageValue keeps the constructor default "Sign=WXPay" when "package" is
 * absent. Any exception inside the reads makes fromJson return null.
 */
package app.wechat;

import org.json.JSONObject;

/**
 * 微信支付参数信息
 * 
 */
public final class WxPayInfo {
	
	private int id;
	private String appId;
	private String partnerId;
	private String prepayId;
	private String packageValue;
	private String nonceStr;
	private String timestamp;
	private String sign;
	/**
	 * Read from "timeExpire", 0 when absent; no getter exposes it.
	 */
	private long expireTime;
	
	public WxPayInfo() {
		packageValue = "Sign=WXPay";
	}
	
	public static WxPayInfo fromJson(Object json) {
		WxPayInfo info = new WxPayInfo();
		JSONObject jo = (JSONObject) json;
		try {
			info.id = jo.optInt("id");
			info.appId = jo.optString("appid");
			if (jo.has("partnerid")) {
				info.partnerId = jo.getString("partnerid");
			}

			if (jo.has("prepayid")) {
				info.prepayId = jo.getString("prepayid");
			}

			if (jo.has("package")) {
				info.packageValue = jo.getString("package");
			}

			if (jo.has("noncestr")) {
				info.nonceStr = jo.getString("noncestr");
			}

			if (jo.has("timestamp")) {
				info.timestamp = jo.getString("timestamp");
			}

			if (jo.has("sign")) {
				info.sign = jo.getString("sign");
			}

			// optLong returns 0 when the key is missing or not numeric.
			info.expireTime = jo.optLong("timeExpire");
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}

		return info;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getPartnerId() {
		return partnerId;
	}

	public final String getPrepayId() {
		return prepayId;
	}

	public final String getPackageValue() {
		return packageValue;
	}

	public final String getNonceStr() {
		return nonceStr;
	}

	public final String getTimestamp() {
		return timestamp;
	}

	public final String getSign() {
		return sign;
	}
}
