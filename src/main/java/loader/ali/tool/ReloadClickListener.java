/*
 * Handles the failure panel's reload button. If the owner is still reachable, the overlay returns
 * to loading, which restarts its timeout, and then the owner reloads.
 */
package loader.ali.tool;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
	final LoadingHelper helper;
	
	ReloadClickListener(LoadingHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onClick(View v) {
		if (helper.listener != null) {
			ReloadCallback h5 = helper.listener.get();
			if (h5 != null) {
				helper.showLoading();
				h5.tryReload();
			}
		}
	}
}
