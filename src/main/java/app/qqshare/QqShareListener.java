/*
 * Turns the share SDK's cancel, complete and error callbacks into a broadcast on
 * Constants.ACTION_WX_SHARE, with type 2 and errCode 2, 1 or 0 respectively.
 */
package app.qqshare;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import paipaile.sokuba.zj.TycApplication;

import app.common.Constants;

final class QqShareListener implements IUiListener {
	@Override
	public final void onCancel() {
		// Nothing is sent until QqShareManager has created its instance.
		if (QqShareManager.instance != null) {
			Intent intent = new Intent(Constants.ACTION_WX_SHARE);
			intent.putExtra("errCode", 2);
			intent.putExtra("type", 2);
			// Sending through the application context means the broadcast does not depend on an
			// activity still being alive.
			TycApplication.getAppContext().sendBroadcast(intent);
		}
	}

	@Override
	public final void onComplete(Object obj) {
		if (QqShareManager.instance != null) {
			Intent intent = new Intent(Constants.ACTION_WX_SHARE);
			intent.putExtra("errCode", 1);
			intent.putExtra("type", 2);
			TycApplication.getAppContext().sendBroadcast(intent);
		}
	}

	@Override
	public final void onError(UiError uiError) {
		if (QqShareManager.instance != null) {
			Intent intent = new Intent(Constants.ACTION_WX_SHARE);
			intent.putExtra("errCode", 0);
			intent.putExtra("type", 2);
			TycApplication.getAppContext().sendBroadcast(intent);
		}
	}
}
