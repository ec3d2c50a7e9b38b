/*
 * Forwards the H5 view's page events to the activity's loading state.
 */
package app.ui;

import cn.elveza.view.H5ViewListener;

/**
 * 负责Progress显示
 *
 */
final class ProgressListener implements H5ViewListener {
    final private MyH5Activity activity;
    ProgressListener(final MyH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageLoaded() {
        activity.setShowLoading( true );
    }

    @Override
    public final void onLoadError(String failingUrl) {
        // The failing address is kept on the activity before the loading flag is turned off.
        activity.failingUrl = failingUrl;
        activity.setShowLoading( false );
    }
}
