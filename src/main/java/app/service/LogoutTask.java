/*
 * Clears every WebView cookie on a background thread; TyeEcxitService starts it for the logout
 * action.
 */
package app.service;

import android.webkit.CookieManager;

final class LogoutTask implements Runnable {
    LogoutTask(TyeEcxitService service) {
        this.service = service;
    }

    /** Logging out ends the web session, the only one the app keeps: its cookies go. */
    @Override
    public final void run() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        // Flush writes the removal to persistent storage right away.
        cookies.flush();
    }

    final TyeEcxitService service;
}
