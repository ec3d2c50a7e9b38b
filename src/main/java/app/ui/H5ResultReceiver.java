/*
 * Routes broadcasts from other modules into the page shown by the owning activity by running
 * JavaScript in its h5View. Each broadcast is handled only when it is meant for this activity. A
 * call-JS intent must carry a receFlag that matches, and a WeChat login, pay or share result must
 * match the pending state held by WxApiManager; both checks compare against the activity's
 * toString. WeChat results are packed into a JSONObject and passed to syncPageContent together
 * with a result name. The receiver reads and changes the activity's fields directly.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.common.Constants;
import app.wechat.WxApiManager;

import org.json.JSONObject;

/**
 * 接收其他模块回调的广播
 *
 */
final class H5ResultReceiver extends BroadcastReceiver {

    /**
     * The activity whose h5View runs the scripts; its paused flag and progress bar are also
     * changed from here.
     */
    private final MyH5Activity activity;

    H5ResultReceiver( MyH5Activity activity ) {this.activity=activity;}

    @Override
    public final void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        String receFlag = intent.getStringExtra( "receFlag" );
        // Only this branch compares the action without regard to case; the WeChat branches use
        // exact equals.
        if (action.equalsIgnoreCase( Constants.ACTION_CALL_JS )) {  //H5事件回调
            // Only the activity whose toString matches receFlag runs the script, so several open
            // pages do not all react to one broadcast.
            if(activity.toString().equals( receFlag )){
                try {
                    String method = intent.getStringExtra( "method" );
                    if (activity.h5View != null && !TextUtils.isEmpty( method )) {
                        // The extra is the whole script body, so a method of "foo(1)" runs
                        // "javascript:foo(1)".
                        activity.h5View.loadUrl( "javascript:" + method );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals( Constants.ACTION_WX_LOGIN )) {
            // The result is accepted only if this activity is the one WxApiManager recorded as
            // waiting for it.
            if (activity.toString().equals( WxApiManager.getInstance().getPendingState() ) ) {
                // A missing errCode reads as 0.
                int errCode = intent.getIntExtra( "errCode", 0 );
                String code = intent.getStringExtra( "code" );
                String appId = intent.getStringExtra( "appid" );
                JSONObject data = new JSONObject();
                try {
                    data.put( "errCode", errCode );
                    // A null or empty code is sent as "", so the page always gets a code key.
                    data.put( "code", (TextUtils.isEmpty( code )) ? "" : code );
                    if (!TextUtils.isEmpty( appId )) {
                        data.put( "appid", appId );
                    }
                    if (activity.h5View != null) {
                        // For errCode 0 and code "abc" this runs
                        // syncPageContent('wxLoginResult','{"errCode":0,"code":"abc"}').
                        activity.h5View.loadUrl( "javascript:syncPageContent('" + "wxLoginResult" + "','" + data.toString() + "')" );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals( Constants.ACTION_WX_PAY )) {
            if (activity.toString().equals( WxApiManager.getInstance().getPendingState() ) ) {
                // The wait ends for any matched pay result, before the result value is checked, so
                // a failure also clears paused and the progress bar.
                activity.paused = false;
                activity.closeProgressBar();
                // A missing result reads as -1, which does not count as success.
                int result = intent.getIntExtra( "result", -1 );
                String appId = intent.getStringExtra( "appid" );
                // Only a result of 0 is reported to the page; any other value sends nothing.
                if (result == 0) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put( "result", result );
                        if (!TextUtils.isEmpty( appId )) {
                            data.put( "appid", appId );
                        }
                        if (activity.h5View != null) {
                            activity.h5View.loadUrl( "javascript:syncPageContent('" + "wxPayResult" + "','" + data.toString() + "')" );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (action.equals( Constants.ACTION_WX_SHARE )) {
            if (activity.toString().equals( WxApiManager.getInstance().getPendingState() ) ) {
                int errCode = intent.getIntExtra( "errCode", 0 );
                String code = intent.getStringExtra( "code" );
                String appId = intent.getStringExtra( "appid" );
                // A missing type reads as 1 and is always included in the data.
                int type = intent.getIntExtra( "type", 1 );
                JSONObject data = new JSONObject();
                try {
                    data.put( "errCode", errCode );
                    data.put( "code", (TextUtils.isEmpty( code )) ? "" : code );
                    if (!TextUtils.isEmpty( appId )) {
                        data.put( "appid", appId );
                    }
                    data.put( "type", type );
                    if (activity.h5View != null) {
                        activity.h5View.loadUrl( "javascript:syncPageContent('" + "shareResult" + "','" + data.toString() + "')" );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
