/*
 * Decodes the welcome image from its cached file on a worker thread and asks the main thread to
 * show it. It only does this while the splash has neither been shown nor dismissed, so a late
 * decode can't bring back a splash that is already gone.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.common.PathResolver;

final class CachedImageLoadTask implements Runnable {
    final MainActivity activity;

    CachedImageLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String pathname = PathResolver.resolve(activity.welcomeImageUrl);
        // An empty path means resolve found no file for welcomeImageUrl, and nothing is posted.
        // The fallback path (message 1001) then shows the image.
        if (!TextUtils.isEmpty(pathname) && !activity.splashDismissed && !activity.splashShown) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // inJustDecodeBounds is set back to false before decoding, so decodeFile returns full
            // pixels in RGB_565 rather than only the bounds.
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
            activity.welcomeBitmap = BitmapFactory.decodeFile(pathname, options);
            // Message 1000 shows the bitmap only if splashShown is still false, so this race with
            // the 1001 fallback resolves to whichever arrives first.
            activity.handler.sendEmptyMessage(1000);
        }
    }
}
