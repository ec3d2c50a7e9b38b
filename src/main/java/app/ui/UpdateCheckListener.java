/*
 * Turns the version check outcome into a handler message: 301 for up to date, 302 for failure, 11
 * for anything else.
 */
package app.ui;

import app.common.VersionCheckListener;

final class UpdateCheckListener implements VersionCheckListener {
    final MainHandler handler;

    UpdateCheckListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onChecked(boolean success, int versionUpdate) {
        if (success && versionUpdate == 0) {
            // The 1500 ms delay keeps the progress bar on screen briefly before the up-to-date
            // message replaces it.
            handler.sendEmptyMessageDelayed(301, 1500L);
        } else if (!success) {
            handler.sendEmptyMessage(302);
        } else {
            // Any other successful outcome (versionUpdate not 0) only closes the progress bar.
            handler.sendEmptyMessage(11);
        }
    }
}
