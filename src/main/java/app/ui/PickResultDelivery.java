/*
 * Runs on the picture activity's handler thread: it closes the progress bar and returns the
 * prepared picker result.
 */
package app.ui;

import android.content.Intent;

final class PickResultDelivery implements Runnable {
    final PickResultRunnable parent;
    final Intent intent;

    PickResultDelivery(PickResultRunnable parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // The progress bar is closed before returning the result, because returnResult hands the
        // intent back from the picture activity.
        parent.activity.closeProgressBar();
        JhPictureActivity.returnResult(parent.activity, intent);
    }
}
