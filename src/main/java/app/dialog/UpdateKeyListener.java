/*
 * Back-key handler of UpdateDialog: ignores back for forced updates, otherwise closes the dialog,
 * saves a version reminder and may start a silent download.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import paipaile.sokuba.zj.TycApplication;

import app.common.NetworkUtils;
import app.common.VersionRemindStore;
import app.service.TyeOutterService;

final class UpdateKeyListener implements DialogInterface.OnKeyListener {
	final UpdateDialog owner;

	UpdateKeyListener(UpdateDialog owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode,
			KeyEvent event) {

		// Acts on key release only, so one back tap, which produces both a press and a release,
		// runs this once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (this.owner.forceUpdate == 1)
				return true;

			if (this.owner.dialog.isShowing()) {
				this.owner.dialog.dismiss();
			}
			VersionRemindStore.saveVersionRemind(this.owner.activity,
					this.owner.versionCode, System.currentTimeMillis());
			int currentApnType = NetworkUtils.getNetworkType(this.owner.activity);
			// As on the left button, the download starts only when the network type is 4, and with
			// isSlient true.
			if (currentApnType == 4) {
				Intent intent = new Intent(this.owner.activity,
						TyeOutterService.class);
				intent.putExtra("url", this.owner.apkUrl);
				intent.putExtra("name", TycApplication.appName);
				intent.putExtra("isSlient", true);
				intent.putExtra("packageName", TycApplication.packageName);
				intent.putExtra("vncode", this.owner.versionCode);
				this.owner.activity.startService(intent);
			}
		}
		// Every key is consumed, including back for forced updates, so the dialog stays until a
		// button is used.
		return true;
	}
}
