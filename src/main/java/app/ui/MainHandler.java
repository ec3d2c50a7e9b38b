/*
 * Handles, on the main thread, the numbered messages sent by JsBridge, the worker tasks and
 * UpdateCheckListener, and turns each into a change to MainActivity's views, fragments or current
 * H5 view. msg.what picks the action. For page-specific messages, arg2 carries the pageType that
 * picks one of the five tab fragments. Results for the page go back as javascript:syncPageContent
 * calls on currentH5View, and every such call first checks that the view is not null.
 */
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
                // Message 1 keeps the menu mask in step with the back scripts: it is shown while
                // either script is set and hidden once both are empty.
                if (TextUtils.isEmpty(activity.defaultBackScript) && TextUtils.isEmpty(activity.backScript)) {
                    MainActivity.hideMenuMask(activity);
                    return;
                }
                MainActivity.showMenuMask(activity);
                return;
            case 2:
                // Two-pass splash dismissal. If the page has already reported loaded, the welcome
                // image is hidden now. Otherwise loaded is forced to true and the message comes
                // back after 1000 ms, so the second pass always hides it. The splash therefore
                // lasts at most about one second longer.
                if (activity.loaded) {
                    MainActivity.setSplashDismissed(activity);
                    activity.welcomeImage.setVisibility(View.GONE);
                    // Clearing the background resource frees the welcome drawable as well as
                    // hiding the view.
                    activity.welcomeImage.setBackgroundResource(0);
                    return;
                }
                activity.loaded = true;
                sendEmptyMessageDelayed(2, 1000);
                return;
            case 10:
                String text = "";
                if (msg.obj != null) {
                    text = msg.obj.toString();
                }
                activity.showProgressBar(text);
                return;
            case 11:
                activity.closeProgressBar();
                return;
            case 12:
                String loadingText = "";
                if (msg.obj != null) {
                    loadingText = msg.obj.toString();
                }
                // Same as message 10 but calls the two-argument showProgressBar with true.
                activity.showProgressBar(loadingText, true);
                return;
            case 13:
                MainActivity.readEffectIdFromClipboard(activity);
                return;
            case 40:
                // msg.obj is used without a null check. JsBridge.doMyDlsometh only sends non-empty
                // strings.
                activity.startDownload(msg.obj.toString());
                return;
            case 61:
                if (activity.currentH5View != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        // Only the errCode from arg1 is sent to the page, with no code field,
                        // unlike the broadcast path.
                        obj.put("errCode", msg.arg1);
                        activity.currentH5View.loadUrl("javascript:syncPageContent('wxLoginResult','" + obj.toString() + "')");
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
                    if (activity.currentH5View != null) {
                        activity.currentH5View.loadPage(sUrl, jo.optBoolean("pullDownEnabled", false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both back scripts are cleared after any open-local request, even when the JSON
                // failed to parse or there was no H5 view. The new page starts with default back
                // handling.
                activity.defaultBackScript = null;
                activity.backScript = null;
                return;
            case 101:
                // The tab can change between sending and handling, so the button is only updated
                // if arg1 is still the current tab.
                if (msg.arg1 == activity.currentTab) {
                    activity.updateRightButton();
                    return;
                }
                return;
            case 200:
                // arg1 is passed as is (1 or 0 from JsBridge). arg2 0 to 4 maps to home, activity,
                // cashback, customer and me, and any other value refreshes the current H5 view.
                int state = msg.arg1;
                switch (msg.arg2) {
                    case 0:
                        if (activity.homeFragment != null) {
                            activity.homeFragment.setRefreshing(state);
                            return;
                        }
                        return;
                    case 1:
                        if (activity.activityFragment != null) {
                            activity.activityFragment.setRefreshing(state);
                            return;
                        }
                        return;
                    case 2:
                        if (activity.cashbackFragment != null) {
                            activity.cashbackFragment.setRefreshing(state);
                            return;
                        }
                        return;
                    case 3:
                        if (activity.customerFragment != null) {
                            activity.customerFragment.setRefreshing(state);
                            return;
                        }
                        return;
                    case 4:
                        if (activity.meFragment != null) {
                            activity.meFragment.setRefreshing(state);
                            return;
                        }
                        return;
                    default:
                        if (activity.currentH5View != null) {
                            activity.currentH5View.setRefreshing(state);
                            return;
                        }
                        return;
                }
            case 201:
                MainActivity.showReportDialog(activity);
                return;
            case 300:
                String checkingText = "";
                if (msg.obj != null) {
                    checkingText = msg.obj.toString();
                }
                // The check result comes back through UpdateCheckListener as message 301, 302 or
                // 11, and each of those closes the progress bar shown here.
                activity.showProgressBar(checkingText);
                AppInstallChecker.checkVersion(true, false, new UpdateCheckListener(this));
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
                // Same pageType mapping as message 200, but an unknown pageType is ignored here.
                boolean finished = msg.arg1 == 1;
                switch (msg.arg2) {
                    case 0:
                        if (activity.homeFragment != null) {
                            activity.homeFragment.dismissLoading(finished);
                            return;
                        }
                        return;
                    case 1:
                        if (activity.activityFragment != null) {
                            activity.activityFragment.dismissLoading(finished);
                            return;
                        }
                        return;
                    case 2:
                        if (activity.cashbackFragment != null) {
                            activity.cashbackFragment.dismissLoading(finished);
                            return;
                        }
                        return;
                    case 3:
                        if (activity.customerFragment != null) {
                            activity.customerFragment.dismissLoading(finished);
                            return;
                        }
                        return;
                    case 4:
                        if (activity.meFragment != null) {
                            activity.meFragment.dismissLoading(finished);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 1000:
                // splashShown makes 1000 and 1001 mutually exclusive. The first one to arrive
                // shows the image, and the other is ignored.
                if (!activity.splashShown) {
                    MainActivity.setSplashShown(activity);
                    MainActivity.showWelcomeImage(activity);
                    return;
                }
                return;
            case 1001:
                if (!activity.splashShown) {
                    MainActivity.setSplashShown(activity);
                    // The fallback decodes the bitmap itself, replacing any bitmap the
                    // cached-image task may have left.
                    activity.welcomeBitmap = activity.decodeWelcomeBitmap();
                    MainActivity.showWelcomeImage(activity);
                    return;
                }
                return;
            case 2000:
                // Unchecked cast: AlipayTask is the only sender of 2000 and always puts the payV2
                // result map in obj.
                Map<String, String> rstMap = (Map) msg.obj;
                // "9000" is the Alipay status for a successful payment
                if (TextUtils.equals(new PayResult(rstMap).getResultStatus(), "9000")) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("result", 0);
                        if (activity.currentH5View != null) {
                            activity.currentH5View.loadUrl("javascript:syncPageContent('aliPayResult','" + result.toString() + "')");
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
