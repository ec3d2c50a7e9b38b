/*
 * Right-button handler of UpdateDialog: starts TyeOutterService with the package URL, app name,
 * package name and version code, with isSlient false, then dismisses the dialog if it is showing.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import paipaile.sokuba.zj.TycApplication;

import app.service.TyeOutterService;

final class UpdateCancelClickListener implements View.OnClickListener {
	final UpdateDialog owner;

	UpdateCancelClickListener(UpdateDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View btnDialog) {
		Intent service = new Intent(this.owner.activity, TyeOutterService.class);
		service.putExtra("url", this.owner.apkUrl);
		service.putExtra("name", TycApplication.appName);
		service.putExtra("isSlient", false);
		service.putExtra("packageName", TycApplication.packageName);
		service.putExtra("vncode", this.owner.versionCode);
		// Unlike the left button, this path ignores forceUpdate and the network type.
		this.owner.activity.startService(service);
		if (this.owner.dialog.isShowing()) {
			this.owner.dialog.dismiss();
		}
	}
}
