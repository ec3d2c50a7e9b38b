/*
 * Asks the server for an effect name tied to this build's version, channel and package. When one
 * comes back, it stores the name as the activity's effectPrefix and signals the main thread to
 * read an effect id from the clipboard.
 */
package app.ui;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AesDecryptor;
import app.common.HttpClient;
import paipaile.sokuba.zj.TycApplication;

final class EffectFetchTask implements Runnable {
    final MainActivity activity;

    EffectFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The host comes from AesDecryptor.decryptDefault(), so every request here goes to that
        // host under the /pai/ path.
        String baseUrl = "http://" + AesDecryptor.decryptDefault() + "/pai/";
        String url = baseUrl + "iploc/checkEffect?vncode=" + TycApplication.versionCode + "&channel=" + TycApplication.channel;
        String content = HttpClient.get(url + "&pkg=" + TycApplication.packageName);
        // An empty body or unparsable JSON leaves effectPrefix untouched and sends no message.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jobj = new JSONObject(content);
                // The prefix is only set, and message 13 only sent, for a non-empty effectName, so
                // the clipboard step always sees a usable prefix.
                if (!TextUtils.isEmpty(jobj.optString("effectName"))) {
                    activity.effectPrefix = jobj.optString("effectName");
                    activity.handler.sendEmptyMessage(13);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
