/*
 * Implements the H5Delegate callbacks that page JavaScript calls. Most methods don't touch the UI
 * directly. They pack their arguments into a Message for the activity's handler, which acts on it
 * on the main thread, so the message codes here must match the cases in MainHandler. Other methods
 * write shared MainActivity fields (uploadUrl, backScript, defaultBackScript, loaded,
 * rightButtonConfigs) or start activities. Those values are then read back when the handler runs,
 * when an activity returns its result or when the back key is handled.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.wechat.WxApiManager;
import cn.elveza.frame.H5Delegate;
import paipaile.sokuba.zj.TycApplication;

final class JsBridge implements H5Delegate {
    final MainActivity activity;

    JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String getAppInfo() {
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        JSONObject obj = new JSONObject();
        try {
            obj.put("androidID", TycApplication.androidId);
            obj.put("imei", TycApplication.imei);
            obj.put("imsi", TycApplication.imsi);
            obj.put("product", product);
            obj.put("model", model);
            obj.put("device", device);
            obj.put("manufacturer", manufacturer);
            obj.put("channel", TycApplication.channel);
            obj.put("vnname", TycApplication.versionName);
            obj.put("vncode", TycApplication.versionCode);
            obj.put("pkg", TycApplication.packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public final void updateHeaderBtn(int pageType, String json) {
        // The size check runs before the put, so the map can hold at most 11 entries. For example,
        // with 10 entries a new pageType still gets in and makes 11, and after that only pageTypes
        // already present can be replaced.
        if (activity.rightButtonConfigs.size() <= 10 && !TextUtils.isEmpty(json)) {
            try {
                JSONObject config = new JSONObject(json);
                // A config without a non-empty name is dropped. The page's earlier button config
                // for that pageType stays in place.
                if (!TextUtils.isEmpty(config.optString("name"))) {
                    activity.rightButtonConfigs.put(pageType, config);
                    // Only a change to the visible tab asks for a redraw. MainHandler checks
                    // currentTab again in case the tab changed before the message ran.
                    if (pageType == activity.currentTab) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.arg1 = pageType;
                        activity.handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void doMyDlsometh(String json) {
        // Message 40 calls startDownload with msg.obj.toString(), so the empty check here also
        // keeps a null out of that handler.
        if (!TextUtils.isEmpty(json)) {
            Message msg = new Message();
            msg.what = 40;
            msg.obj = json;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public final void selectFromAlbum(String uploadUrl, int maxNum, boolean isSelectOne) {
        int showCount;
        // For a single pick the page's maxNum is ignored and the album allows exactly one image.
        if (isSelectOne) {
            showCount = 1;
        } else {
            showCount = maxNum;
        }
        // uploadUrl is shared state: the upload that follows the picked result reads it, so a
        // second call before the result arrives replaces the target.
        activity.uploadUrl = uploadUrl;
        // 101 and 201 tell single from multi-pick album results. The camera uses 102 and 202 for
        // the same split.
        int requestCode = isSelectOne ? 101 : 201;
        try {
            Intent intent = new Intent(activity, JhAlbumActivity.class);
            intent.putExtra("imgNum", showCount);
            intent.putExtra("requestCode", requestCode);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void openLocal(String json) {
        // Message 100 loads the URL from this JSON in the current H5 view and clears both back
        // scripts.
        if (!TextUtils.isEmpty(json)) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = json;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public final void selectFromCamera(String uploadUrl, boolean isSelectOne) {
        // uploadUrl is set before the camera opens so the returned photo goes to this page's
        // upload target.
        activity.uploadUrl = uploadUrl;
        int requestCode = isSelectOne ? 102 : 202;
        // The launch is posted to a Handler instead of starting the camera directly from this
        // bridge call.
        new Handler().post(new MainCameraLaunchTask(this, requestCode));
    }

    @Override
    public final void openNewWin(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                String url = json.optString("url");
                boolean showHeader = json.optBoolean("showHeader");
                boolean pullDownEnabled = json.optBoolean("pullDownEnabled", false);
                boolean isOut = json.optBoolean("isOut", false);
                if (!TextUtils.isEmpty(url)) {
                    // isOutApp hands the URL to any app that handles ACTION_VIEW, and returns
                    // without opening MyH5Activity.
                    if (json.optBoolean("isOutApp", false)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(i);
                        return;
                    }
                    Intent intent = new Intent(activity, MyH5Activity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("showHeader", showHeader);
                    // receFlag is this activity's toString(). MainBroadcastReceiver only runs a
                    // call-JS broadcast whose receFlag matches, so a new window can target the
                    // page that opened it.
                    intent.putExtra("receFlag", activity.toString());
                    intent.putExtra("title", json.optString("title", ""));
                    intent.putExtra("pullDownEnabled", pullDownEnabled);
                    intent.putExtra("isOut", isOut);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setKeybackFunc(String function) {
        activity.backScript = function;
        // Message 1 shows the menu mask while either back script is set and hides it when both are
        // empty.
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void clearKeybackFunc() {
        // Nothing is posted here, so the menu mask keeps its current visibility until the next
        // message 1.
        activity.backScript = null;
        activity.defaultBackScript = null;
    }

    @Override
    public final void closePageLoading(boolean finished, int pageType) {
        // loaded only moves from false to true. A later call with finished=false can't reset it,
        // and the splash logic in message 2 depends on that.
        if (!activity.loaded) {
            activity.loaded = finished;
        }
        Message msg = new Message();
        msg.what = 500;
        // Booleans travel as 1 or 0 in arg1, and pageType goes in arg2, because MainHandler picks
        // the target fragment by pageType.
        msg.arg1 = finished ? 1 : 0;
        msg.arg2 = pageType;
        activity.handler.sendMessage(msg);
    }

    @Override
    public final void setKeybackDlFunc(String function) {
        activity.defaultBackScript = function;
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void setRefreshing(boolean refreshing, int pageType) {
        Message msg = new Message();
        msg.what = 200;
        // pageType 0 to 4 picks a tab fragment in MainHandler. Any other value goes to
        // currentH5View.
        msg.arg1 = refreshing ? 1 : 0;
        msg.arg2 = pageType;
        activity.handler.sendMessage(msg);
    }

    @Override
    public final void showReportDialog() {
        activity.handler.sendEmptyMessage(201);
    }

    @Override
    public final void wxLogin(String state) {
        MainActivity.wxLogin(activity, state);
    }

    @Override
    public final void wxInit(String appId) {
        WxApiManager.initialize(appId);
    }

    @Override
    public final void wxPay(String content) {
        MainActivity.wxPay(activity, content);
    }

    @Override
    public final void qqShare(String params) {
        MainActivity.qqShare(activity, params);
    }

    @Override
    public final void aliPay(String order) {
        MainActivity.aliPay(activity, order);
    }

    @Override
    public final void wxShare(String params) {
        MainActivity.wxShare(activity, params);
    }

    @Override
    public final String getEffectId() {
        // A null or empty effect id is returned as "", so the page never receives null.
        return !TextUtils.isEmpty(TycApplication.effectId) ? TycApplication.effectId : "";
    }

    @Override
    public final void checkVersion(String data) {
        Message msg = new Message();
        msg.what = 300;
        msg.obj = data;
        activity.handler.sendMessage(msg);
    }
}
