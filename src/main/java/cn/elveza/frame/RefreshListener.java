/*
 * Reacts to the load results of one TyBaseFragment's web view. It records whether the page loaded,
 * resets the refresh state, and decides whether to dismiss the loading overlay.
 */
package cn.elveza.frame;

import cn.elveza.view.H5ViewListener;

final class RefreshListener implements H5ViewListener {
	final TyBaseFragment fragment;
	
	RefreshListener(TyBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onPageLoaded() {
		this.fragment.pageLoaded = true;
		// Refresh state 0 is sent after every load result, success or error alike.
		if (fragment.webView != null)
			fragment.webView.setRefreshing(0);
		boolean finishReload = !fragment.pageLoaded;
		if (finishReload && !this.fragment.pageClosed) {
			boolean ret = this.fragment.pageClosed;
			if (fragment.loadingHelper != null)
				fragment.loadingHelper.dismissLoading(ret);
		}
	}

	@Override
	public final void onLoadError(String failingUrl) {
		// After an error, pageLoaded is false, so the branch below runs unless the page has
		// already reported itself closed. Inside it ret is therefore always false, and
		// dismissLoading(false) switches the overlay to its failure panel instead of fading it
		// out.
		this.fragment.pageLoaded = false;
		if (fragment.webView != null)
			fragment.webView.setRefreshing(0);
		boolean finishReload = !fragment.pageLoaded;
		if (finishReload && !fragment.pageClosed) {
			boolean ret = this.fragment.pageClosed;
			if (fragment.loadingHelper != null)
				fragment.loadingHelper.dismissLoading(ret);
		}
	}
}
