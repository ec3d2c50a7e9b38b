/*
 * Sends the SwipeRefreshLayout pull-to-refresh gesture to H5View.refresh().
 */
package cn.elveza.view;

import android.support.v4.widget.SwipeRefreshLayout;

final class H5RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final H5View view;

    H5RefreshListener(H5View h5View) {
        this.view = h5View;
    }

    @Override
    public final void onRefresh() {
        view.refresh();
    }
}
