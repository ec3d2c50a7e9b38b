package app.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

import app.common.AppInstallChecker;
import app.payresult.PayResult;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (TextUtils.isEmpty(activity.pendingScript) && TextUtils.isEmpty(activity.backScript)) {
                    MainActivity.access$2500(activity);
                    return;
                }
                MainActivity.access$2700(activity);
                return;
            case 2:
                if (activity.hasShownWelcome) {
                    MainActivity.access$3100(activity);
                    activity.welcomeImage.setVisibility(View.GONE);
                    activity.welcomeImage.setBackgroundResource(0);
                    return;
                }
                activity.hasShownWelcome = true;
                sendEmptyMessageDelayed(2, 1000);
                return;
            case 10:
                MainActivity mainActivity = activity;
                String str = "";
                if (msg.obj != null) {
                    str = msg.obj.toString();
                }
                mainActivity.showProgressBar(str);
                return;
            case 11:
                activity.closeProgressBar();
                return;
            case 12:
                MainActivity loadingActivity = activity;
                String loadingText = "";
                if (msg.obj != null) {
                    loadingText = msg.obj.toString();
                }
                loadingActivity.showProgressBar(loadingText, true);
                return;
            case 13:
                MainActivity.access$4500(activity);
                return;
            case 40:
                activity.startDownload(msg.obj.toString());
                return;
            case 61:
                if (activity.h5View != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("errCode", msg.arg1);
                        activity.h5View.loadPage("javascript:syncPageContent('wxLoginResult','" + obj.toString() + "')");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            case 71:
                activity.paused = false;
                activity.showWarningInfo("请检查是否安装微信", 1);
                return;
            case 100:
                String json = msg.obj.toString();
                try {
                    JSONObject jo = new JSONObject(json);
                    String sUrl = jo.optString("url");
                    if (activity.h5View != null) {
                        activity.h5View.openPage(sUrl, jo.optBoolean("pullDownEnabled", false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.pendingScript = null;
                activity.backScript = null;
                return;
            case 101:
                MainActivity tabActivity = activity;
                if (msg.arg1 == tabActivity.currentTab) {
                    tabActivity.refreshTabSubtitle();
                    return;
                }
                return;
            case 200:
                int gotag = msg.arg1;
                switch (msg.arg2) {
                    case 0:
                        if (activity.homeFragment != null) {
                            activity.homeFragment.setRefreshing(gotag);
                            return;
                        }
                        return;
                    case 1:
                        if (activity.qpshactFragment != null) {
                            activity.qpshactFragment.setRefreshing(gotag);
                            return;
                        }
                        return;
                    case 2:
                        if (activity.cashbackFragment != null) {
                            activity.cashbackFragment.setRefreshing(gotag);
                            return;
                        }
                        return;
                    case 3:
                        if (activity.customerFragment != null) {
                            activity.customerFragment.setRefreshing(gotag);
                            return;
                        }
                        return;
                    case 4:
                        if (activity.meFragment != null) {
                            activity.meFragment.setRefreshing(gotag);
                            return;
                        }
                        return;
                    default:
                        if (activity.h5View != null) {
                            activity.h5View.setRefreshing(gotag);
                            return;
                        }
                        return;
                }
            case 201:
                MainActivity.access$4000(activity);
                return;
            case 300:
                MainActivity checkingActivity = activity;
                String checkingText = "";
                if (msg.obj != null) {
                    checkingText = msg.obj.toString();
                }
                checkingActivity.showProgressBar(checkingText);
                AppInstallChecker.check(true, false, new UpdateCheckListener(this));
                return;
            case 301:
                activity.closeProgressBar();
                activity.showWarningInfo("您的版本已经是最新的,无需升级", 0);
                return;
            case 302:
                activity.closeProgressBar();
                activity.showWarningInfo("版本信息获取失败", 0);
                return;
            case 500:
                int showTag = msg.arg1;
                boolean isShow = true;
                if (showTag != 1) {
                    isShow = false;
                }
                switch (msg.arg2) {
                    case 0:
                        if (activity.homeFragment != null) {
                            activity.homeFragment.closePageLoading(isShow);
                            return;
                        }
                        return;
                    case 1:
                        if (activity.qpshactFragment != null) {
                            activity.qpshactFragment.closePageLoading(isShow);
                            return;
                        }
                        return;
                    case 2:
                        if (activity.cashbackFragment != null) {
                            activity.cashbackFragment.closePageLoading(isShow);
                            return;
                        }
                        return;
                    case 3:
                        if (activity.customerFragment != null) {
                            activity.customerFragment.closePageLoading(isShow);
                            return;
                        }
                        return;
                    case 4:
                        if (activity.meFragment != null) {
                            activity.meFragment.closePageLoading(isShow);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 1000:
                if (!activity.configLoaded) {
                    MainActivity.access$4200(activity);
                    MainActivity.access$4300(activity);
                    return;
                }
                return;
            case 1001:
                if (!activity.configLoaded) {
                    MainActivity.access$4200(activity);
                    activity.welcomeBitmap = activity.loadWelcomeBitmap();
                    MainActivity.access$4300(activity);
                    return;
                }
                return;
            case 2000:
                Map<String, String> rstMap = (Map) msg.obj;
                // "9000" is the Alipay status for a successful payment
                if (TextUtils.equals(new PayResult(rstMap).getResultStatus(), "9000")) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result", 0);
                        if (activity.h5View != null) {
                            activity.h5View.loadPage("javascript:syncPageContent('aliPayResult','" + result.toString() + "')");
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
