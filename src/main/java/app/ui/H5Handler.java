/*
 * Runs MyH5Activity's UI requests on this handler's thread, chosen by message.what. These cover
 * the progress bar, title, right button, header mask, local pages, the report dialog and warnings.
 * Results go back to the web page through syncPageContent JavaScript calls. The activity is held
 * through a weak reference; once it is cleared, every message is dropped. Code 300 starts a
 * version check whose VersionCheckCallback posts 301, 302 or 11 back to this same handler.
 */
package app.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.common.AppInstallChecker;
import app.common.VersionCheckListener;
import app.payresult.PayResult;
import org.json.JSONException;
import org.json.JSONObject;

final class H5Handler extends Handler{
    WeakReference<MyH5Activity> activityRef;
    
    public H5Handler(WeakReference<MyH5Activity> activityRef) {
		this.activityRef = activityRef;
	}

	public final void handleMessage(Message msg) {
      MyH5Activity activity = activityRef.get();
      if(activity == null)
    	  return;
      switch (msg.what)
      {
      case 12:
        String loadingText = "";
        if (msg.obj != null)
        	loadingText = msg.obj.toString();
        activity.showProgressBar(loadingText, true);
        break;
      case 10:
        String text = "";
        if (msg.obj != null)
        	text = msg.obj.toString();
        activity.showProgressBar(text);
        break;
      case 11:
        activity.closeProgressBar();
        break;
      case 40:
    	  // Unlike 10 and 12, obj is required here; a null obj throws.
    	  activity.startDownload(msg.obj.toString());
        break;
      case 1:
        // The mask is shown while either back-key hook is set, and hidden only when both are
        // empty.
        if ((TextUtils.isEmpty(activity.keyBackDlFunc)) && (TextUtils.isEmpty(activity.keyBackFunc)))
        {
        	activity.hideHeaderMask();
        }
        else {
			activity.showHeaderMask();
		}
        break;
      case 71:
    	  int type = msg.arg1;
        // arg1 2 names QQ; any other value gives the other platform's name.
        String platName = type == 2 ? "QQ" : "微信";
        activity.showWarningInfo("请检查是否已安装" + platName, 1);
        break;
      case 61:
        if (activity.h5View != null)
        {
          // Example: arg1 0 with obj "wx1" sends {"errCode":0,"appid":"wx1"} as the
          // 'wxLoginResult' content; without obj only errCode is sent.
          JSONObject json = new JSONObject();
          try
          {
            json.put("errCode", msg.arg1);
            if (msg.obj != null)
            {
              String appId = msg.obj.toString();
              json.put("appid", appId);
            }
            activity.h5View.loadUrl("javascript:syncPageContent('wxLoginResult','" + json.toString() + "')");
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
          }
        }
        break;
      case 2000:
    	  PayResult payResult = new PayResult((Map) msg.obj);

		String resultStatus = payResult.getResultStatus();
		// Only status "9000" is reported to the page, as result 0; any other status sends nothing.
		if (TextUtils.equals(resultStatus, "9000")) {
			JSONObject result = new JSONObject();
			try {
				result.put("result", 0);
				if (activity.h5View != null)
					activity.h5View.loadUrl("javascript:syncPageContent('aliPayResult','" + result.toString() + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        break;
      case 300:
        String checkingText = "";
        if (msg.obj != null)
        	checkingText = msg.obj.toString();
        activity.showProgressBar(checkingText);
        // The callback reaches the activity through this handler's weak reference, so it also
        // stops acting once the activity is gone.
        VersionCheckListener l = new VersionCheckCallback(this);
        AppInstallChecker.checkVersion(true,false,l);
        break;
      case 301:
    	  activity.closeProgressBar();
        activity.showWarningInfo("您的版本已经是最新的,无需升级", 0);
        break;
      case 302:
    	  activity.closeProgressBar();
        activity.showWarningInfo("版本信息获取失败", 0);
        break;
      case 103:
        String title = msg.obj.toString();
        activity.titleView.setText(title);
        break;
      case 102:
    	  activity.rightButton.setVisibility(View.GONE);
        break;
      case 101:
        String name = "";
        String color = "";
        // With arg1 2, obj is JSON with "name" and optional "color". Otherwise obj is the button
        // text. Malformed JSON leaves the button as it is; an unrecognised colour keeps the old one.
        if (msg.arg1 == 2)
          try
          {
            JSONObject jo = new JSONObject(msg.obj.toString());
            name = jo.optString("name", "");
            color = jo.optString("color", "");
          }
          catch (JSONException e)
          {
        	  e.printStackTrace();
        	  break;
          }
        else
        {
          name = msg.obj.toString();
        }
        // In the plain-text form color stays empty, so the text colour is left unchanged.
        if (!TextUtils.isEmpty(color))
          try
          {
        	activity.rightButton.setTextColor(Color.parseColor(color));
          }
          catch (IllegalArgumentException e)
          {
        	  e.printStackTrace();
          }
        activity.rightButton.setText(name);
        activity.rightButton.setVisibility(View.VISIBLE);
        break;
      case 100:
        String data = msg.obj.toString();
        activity.openLocalPage(data);
        break;
      case 200:
        if (activity.h5View != null)
        {
          // arg1 is passed straight through as the refresh state.
          activity.h5View.setRefreshing(msg.arg1);
        }
        break;
      case 201:
    	  activity.showReportDialog();
    	  break;
      case 500:
        // arg1 1 gives true; any other value gives false.
        activity.hideLoadingPage(msg.arg1 == 1);
        break;
      }
    }
}
