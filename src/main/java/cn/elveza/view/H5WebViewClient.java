/*
 * Drives page-load events for H5View: it sets pageLoaded and tells the listener on success or
 * failure, stops the refresh spinner on either outcome, refuses pages with certificate errors and
 * decides which URLs stay inside the WebView.
 */
package cn.elveza.view;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import paipaile.sokuba.zj.TycApplication;

final class H5WebViewClient extends WebViewClient {
    final H5View h5View;

    H5WebViewClient(H5View view) {
        h5View = view;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // pageLoaded is set only for a non-null URL, but the spinner is cleared either way.
        if (url != null) {
            h5View.pageLoaded = true;
            if (h5View.listener != null) {
                h5View.listener.onPageLoaded();
            }
        }

        if (h5View.isRefreshing()) {
            h5View.setRefreshing(false);
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // The failed page is replaced with a blank one before the spinner is cleared and the
        // listener is told.
        webView.loadUrl("about:blank");
        if (h5View.isRefreshing()) {
            h5View.setRefreshing(false);
        }
        if (h5View.listener != null) {
            h5View.listener.onLoadError(failingUrl);
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // http and https URLs stay in the WebView only when isAppUrl matches, for example a link
        // on the same authority; file and about URLs are always loaded here.
        if (((url.startsWith("http://") ||
                url.startsWith("https://")) && H5View.isAppUrl(url)) ||
                url.startsWith("file://") ||
                url.startsWith("about:blank") ||
                url.startsWith("about:start")) {
            // The URL is loaded explicitly and true is returned, so the WebView never navigates on
            // its own.
            webView.loadUrl(url);
            return true;
        } else {
            // Otherwise allow the OS to handle it
            try {
                Intent intent = new Intent();
                // NEW_TASK is required because the intent is started from the application context
                // rather than an Activity; a failure to find a handler is only printed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                TycApplication.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }
}
