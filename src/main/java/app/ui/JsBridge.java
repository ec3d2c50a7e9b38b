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
        String str = "androidID";
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String manufacturer = Build.MANUFACTURER;
        JSONObject obj = new JSONObject();
        try {
            obj.put(str, TycApplication.androidId);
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
    public final void updateHeaderBtn(int gtag, String gmsg) {
        if (activity.rightButtonConfigs.size() <= 10 && !TextUtils.isEmpty(gmsg)) {
            try {
                JSONObject jobj = new JSONObject(gmsg);
                if (!TextUtils.isEmpty(jobj.optString("name"))) {
                    activity.rightButtonConfigs.put(gtag, jobj);
                    if (gtag == activity.currentTab) {
                        Message msg = new Message();
                        msg.what = 101;
                        msg.arg1 = gtag;
                        activity.handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void doMyDlsometh(String gurl) {
        if (!TextUtils.isEmpty(gurl)) {
            Message msg = new Message();
            msg.what = 40;
            msg.obj = gurl;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public final void selectFromAlbum(String gurl, int gcount, boolean isSelectOne) {
        int showCount;
        if (isSelectOne) {
            showCount = 1;
        } else {
            showCount = gcount;
        }
        activity.uploadUrl = gurl;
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
    public final void openLocal(String gurl) {
        if (!TextUtils.isEmpty(gurl)) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = gurl;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public final void selectFromCamera(String gurl, boolean isSelectOne) {
        activity.uploadUrl = gurl;
        int requestCode = isSelectOne ? 102 : 202;
        new Handler().post(new MainCameraLaunchTask(this, requestCode));
    }

    @Override
    public final void openNewWin(String gmsg) {
        if (!TextUtils.isEmpty(gmsg)) {
            try {
                JSONObject jobj = new JSONObject(gmsg);
                String capName = jobj.optString("url");
                boolean showTitle = jobj.optBoolean("showHeader");
                boolean pullDownEnabled = jobj.optBoolean("pullDownEnabled", false);
                boolean isAbsUrl = jobj.optBoolean("isOut", false);
                if (!TextUtils.isEmpty(capName)) {
                    if (jobj.optBoolean("isOutApp", false)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(capName));
                        activity.startActivity(i);
                        return;
                    }
                    Intent intent = new Intent(activity, MyH5Activity.class);
                    intent.putExtra("url", capName);
                    intent.putExtra("showHeader", showTitle);
                    intent.putExtra("receFlag", activity.toString());
                    intent.putExtra("title", jobj.optString("title", ""));
                    intent.putExtra("pullDownEnabled", pullDownEnabled);
                    intent.putExtra("isOut", isAbsUrl);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setKeybackFunc(String gmsg) {
        activity.backScript = gmsg;
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void clearKeybackFunc() {
        MainActivity mainActivity = activity;
        mainActivity.backScript = null;
        mainActivity.defaultBackScript = null;
    }

    @Override
    public final void closePageLoading(boolean gtag, int mTag) {
        if (!activity.loaded) {
            activity.loaded = gtag;
        }
        Message msg = new Message();
        msg.what = 500;
        msg.arg1 = gtag ? 1 : 0;
        msg.arg2 = mTag;
        activity.handler.sendMessage(msg);
    }

    @Override
    public final void setKeybackDlFunc(String gmsg) {
        activity.defaultBackScript = gmsg;
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void setRefreshing(boolean gtag, int mTag) {
        Message msg = new Message();
        msg.what = 200;
        msg.arg1 = gtag ? 1 : 0;
        msg.arg2 = mTag;
        activity.handler.sendMessage(msg);
    }

    @Override
    public final void showReportDialog() {
        activity.handler.sendEmptyMessage(201);
    }

    @Override
    public final void wxLogin(String state) {
        MainActivity.doLogin(activity, state);
    }

    @Override
    public final void wxInit(String appId) {
        WxApiManager.initialize(appId);
    }

    @Override
    public final void wxPay(String content) {
        MainActivity.doBind(activity, content);
    }

    @Override
    public final void qqShare(String gmsg) {
        MainActivity.handleAction(activity, gmsg);
    }

    @Override
    public final void aliPay(String order) {
        MainActivity.runActionTask(activity, order);
    }

    @Override
    public final void wxShare(String gmsg) {
        MainActivity.doAutoLogin(activity, gmsg);
    }

    @Override
    public final String getEffectId() {
        return !TextUtils.isEmpty(TycApplication.effectId) ? TycApplication.effectId : "";
    }

    @Override
    public final void checkVersion(String gmsg) {
        Message msg = new Message();
        msg.what = 300;
        msg.obj = gmsg;
        activity.handler.sendMessage(msg);
    }
}
