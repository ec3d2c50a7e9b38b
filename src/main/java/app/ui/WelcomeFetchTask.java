/*
 * Fetches the welcome screen config on a worker thread and decides how the splash proceeds. An
 * empty reply causes the init thread to be restarted, at most twice. After that, and after any
 * config or parse failure, message 1001 shows the fallback welcome image. Only a showGuide reply
 * that arrives within welcomeDuration of startTime goes on to load the welcome image from its URL.
 */
package app.ui;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import app.common.AesDecryptor;
import app.common.DeviceParams;
import app.common.HttpClient;
import paipaile.sokuba.zj.TycApplication;

final class WelcomeFetchTask implements Runnable {
    final MainActivity activity;

    WelcomeFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Same host and /pai/ base as the effect check.
        String baseUrl = "http://" + AesDecryptor.decryptDefault() + "/pai/";
        String url = baseUrl + "home/get_welcome?vncode=" + TycApplication.versionCode + "&channel=" + TycApplication.channel;
        url = url + "&pkg=" + TycApplication.packageName;
        // Device parameters and the SDK level are added to the query after pkg.
        String fullUrl = (url + DeviceParams.buildDeviceQuery()) + "&sdkint=" + Build.VERSION.SDK_INT;
        String content = HttpClient.get(fullUrl);
        if (TextUtils.isEmpty(content)) {
            // counter is read and then incremented, so the values 0 and 1 retry and the third
            // empty reply (counter 2) falls back. That makes at most three requests in all.
            if (activity.counter++ < 2) {
                MainActivity.startInitThread(activity);
            } else {
                activity.handler.sendEmptyMessage(1001);
            }
        } else {
            try {
                JSONObject jo = new JSONObject(content);
                if (jo.optBoolean("showGuide")) {
                    // Elapsed time since startTime decides whether there is still time to show a
                    // downloaded welcome image. If the reply is too late, the fallback is used.
                    long duration = System.currentTimeMillis() - activity.startTime;
                    // welcomeImageUrl is set before either branch, so CachedImageLoadTask can
                    // resolve its cached file later.
                    activity.welcomeImageUrl = jo.optString("welUrl");
                    if (duration <= activity.welcomeDuration) {
                        MainActivity.loadWelcomeImage(activity);
                    } else {
                        activity.handler.sendEmptyMessage(1001);
                    }
                } else {
                    // showGuide false or missing also shows the fallback welcome image, not
                    // nothing.
                    activity.handler.sendEmptyMessage(1001);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON is treated like a negative reply, so the splash still finishes
                // through 1001.
                activity.handler.sendEmptyMessage(1001);
            }
        }
    }
}
