/*
 * Receives the app's broadcasts for calling JavaScript and for WeChat login, pay and share
 * results, and forwards each result into the current H5 view through syncPageContent. Each branch
 * acts only when the broadcast is meant for this activity instance. Call-JS compares its receFlag
 * extra with activity.toString(). The WeChat branches compare WxApiManager's pending state with
 * activity.toString(), so other MainActivity instances ignore the result.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import app.common.Constants;
import app.wechat.WxApiManager;

final class MainBroadcastReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int errCode;
        // getAction() is dereferenced without a check, so every broadcast this receiver gets must
        // carry an action.
        String action = intent.getAction();
        String receFlag = intent.getStringExtra("receFlag");
        // Only the call-JS action is compared ignoring case. The WeChat actions must match
        // exactly.
        if (action.equalsIgnoreCase(Constants.ACTION_CALL_JS)) {
            if (this.activity.toString().equals(receFlag)) {
                try {
                    String method = intent.getStringExtra("method");
                    if (this.activity.currentH5View != null && !TextUtils.isEmpty(method)) {
                        // The extra is run as a javascript: URL, so method must be a complete
                        // expression, for example a call with its arguments.
                        this.activity.currentH5View.loadUrl("javascript:" + method);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(Constants.ACTION_WX_LOGIN)) {
            if (this.activity.toString().equals(WxApiManager.getInstance().getPendingState())) {
                // A missing errCode extra reads as 0, and a missing code is sent to the page as
                // "".
                errCode = intent.getIntExtra("errCode", 0);
                String code = intent.getStringExtra("code");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errCode", errCode);
                    String key = "code";
                    if (TextUtils.isEmpty(code)) {
                        code = "";
                    }
                    obj.put(key, code);
                    if (this.activity.currentH5View != null) {
                        this.activity.currentH5View.loadUrl("javascript:syncPageContent('wxLoginResult','" + obj.toString() + "')");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(Constants.ACTION_WX_PAY)) {
            if (this.activity.toString().equals(WxApiManager.getInstance().getPendingState())) {
                MainActivity mainActivity = this.activity;
                // Clearing paused and closing the progress bar happens for every pay result, even
                // when nothing is reported to the page.
                mainActivity.paused = false;
                mainActivity.closeProgressBar();
                // A missing result extra defaults to -1. Only 0 is reported to the page, so failed
                // or cancelled payments send no wxPayResult.
                errCode = intent.getIntExtra("result", -1);
                if (errCode == 0) {
                    JSONObject payObj = new JSONObject();
                    try {
                        payObj.put("result", errCode);
                        if (this.activity.currentH5View != null) {
                            this.activity.currentH5View.loadUrl("javascript:syncPageContent('wxPayResult','" + payObj.toString() + "')");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (action.equals(Constants.ACTION_WX_SHARE) && this.activity.toString().equals(WxApiManager.getInstance().getPendingState())) {
            // The share branch reads the same errCode and code extras as login. An empty code is
            // still sent as "".
            int shareErrCode = intent.getIntExtra("errCode", 0);
            String state = intent.getStringExtra("code");
            JSONObject shareObj = new JSONObject();
            try {
                shareObj.put("errCode", shareErrCode);
                String key = "code";
                if (TextUtils.isEmpty(state)) {
                    state = "";
                }
                shareObj.put(key, state);
                if (this.activity.currentH5View != null) {
                    this.activity.currentH5View.loadUrl("javascript:syncPageContent('wxShareResult','" + shareObj.toString() + "')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
