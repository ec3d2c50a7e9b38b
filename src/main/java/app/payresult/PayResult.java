/*
 * Reads a result map into status, result and memo strings and ignores other keys; a null map
 * leaves all three null.
 */
package app.payresult;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public final class PayResult {
	private String memo;
	private String result;
	private String resultStatus;

	public PayResult(Map<String, String> resultMap) {
		if (resultMap != null) {
			Iterator keys = resultMap.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// TextUtils.equals also handles a null key without throwing.
				if (TextUtils.equals(key, "resultStatus")) {
					this.resultStatus = resultMap.get(key);
				} else if (TextUtils.equals(key, "result")) {
					this.result = resultMap.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					this.memo = resultMap.get(key);
				}
			}
		}
	}

	public final String getResultStatus() {
		return this.resultStatus;
	}

	@Override
	public final String toString() {
		// For example, status s, no memo and result r give
		// resultStatus={s};memo={null};result={r}.
		return "resultStatus={" + this.resultStatus + "};memo={" + this.memo
				+ "};result={" + this.result + "}";
	}
}
