/*
 * Stand-in for the QQ open SDK, which is not available to this build. It checks whether the QQ
 * app is installed, hands a share to the QQ app as an activity for result, and turns that
 * activity's answer into IUiListener calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Entry point of the QQ share stand-in. */
public class Tencent {
	/** package of the QQ app */
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** action of the share intent handed to the QQ app */
	private static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
	/** request code of a share started by shareToQQ */
	private static final int REQUEST_QQ_SHARE = 10103;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** true when the QQ app is installed */
	public boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the QQ app with the share bundle (and "appid") for a result; the answer comes back to
	 * the activity's onActivityResult, to be passed to onActivityResultData.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("appid", appId);
		activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
	}

	/**
	 * Turns the QQ app's answer to a share into a listener call: RESULT_OK is onComplete (with the
	 * answer's extras, or the intent when it has none), RESULT_CANCELED onCancel, anything else
	 * onError. Returns false, calling nothing, for any other request code.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE)
			return false;
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data == null ? null : data.getExtras();
			listener.onComplete(extras != null ? extras : data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(resultCode, "share failed with result " + resultCode, null));
		}
		return true;
	}
}
