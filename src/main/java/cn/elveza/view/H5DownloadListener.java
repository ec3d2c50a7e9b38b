/*
 * Handles downloads the WebView cannot render by passing the URL to the system as an ACTION_VIEW
 * intent, started from the H5View's own context.
 */
package cn.elveza.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;

final class H5DownloadListener implements DownloadListener {
    final H5View h5View;

    H5DownloadListener(H5View view) {
        h5View = view;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Empty or null URLs are dropped, so no intent is built without data.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            h5View.getContext().startActivity(intent);
        }
    }
}
