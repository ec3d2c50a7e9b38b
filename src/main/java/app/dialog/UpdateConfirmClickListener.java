/*
 * Left-button handler of UpdateDialog: closes the dialog, then either exits for a forced update or
 * records a reminder and may start a silent download.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import paipaile.sokuba.zj.TycApplication;

import app.common.ActivityHolder;
import app.common.NetworkUtils;
import app.common.VersionRemindStore;
import app.service.TyeOutterService;

final class UpdateConfirmClickListener implements View.OnClickListener {
	final UpdateDialog owner;

	UpdateConfirmClickListener(UpdateDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View btnDialog) {
		if (this.owner.dialog.isShowing()) {
			this.owner.dialog.dismiss();
		}
		// With forceUpdate 1 the handler goes straight to ActivityHolder.getInstance().exit(0) and
		// skips the reminder and the download.
		if (this.owner.forceUpdate == 1) {
			ActivityHolder.getInstance().exit(0);
		} else {
			// Saves versionCode together with the current time in milliseconds through
			// VersionRemindStore.
			VersionRemindStore.saveVersionRemind(this.owner.activity,
					this.owner.versionCode, System.currentTimeMillis());
			int currentApnType = NetworkUtils.getNetworkType(this.owner.activity);
			// The download starts only when getNetworkType returns 4, and then with isSlient true.
			if (currentApnType == 4) {
				Intent service = new Intent(this.owner.activity,
						TyeOutterService.class);
				service.putExtra("url", this.owner.apkUrl);
				service.putExtra("name", TycApplication.appName);
				service.putExtra("isSlient", true);
				service.putExtra("packageName", TycApplication.packageName);
				service.putExtra("vncode", this.owner.versionCode);
				this.owner.activity.startService(service);
			}
		}
	}
}
