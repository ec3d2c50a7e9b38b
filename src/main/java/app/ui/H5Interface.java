/*
 * Exposes native actions to JavaScript in the web page of a MyH5Activity. Each
 * @JavascriptInterface method returns data directly, writes shared fields on the activity, starts
 * an activity or broadcast, or packs its arguments into a Message for the activity's handler,
 * which then does the UI work. The fields it shares with the activity are keyBackFunc,
 * keyBackDlFunc, pendingPath, loadFinished and paused, and the activity reads them later on back
 * presses, image results and page loads. Share, login and pay calls pass activity.toString() to
 * their managers; openNewWin gives child pages the same string as their receFlag.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.common.Constants;
import app.qqshare.QqShareManager;
import app.wechat.WxApiManager;

import org.json.JSONException;
import org.json.JSONObject;

import paipaile.sokuba.zj.TycApplication;

/**
 * js调用本地函数接口
 */
class H5Interface {
	/**
	 * The activity whose fields and handler every bridge call uses; it is set once at
	 * construction.
	 */
	final MyH5Activity activity;
	
	H5Interface(MyH5Activity activity) {
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void doMyDlsometh(String function)
	{
		// Empty names are dropped; otherwise the function string goes to the handler as message
		// 40.
		if (!TextUtils.isEmpty(function)) {
			Message msg = new Message();
	    	msg.what = 40;
	    	msg.obj = function;
	    	activity.handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void setRefreshing(boolean state)
	{
		Message msg = new Message();
    	msg.what = 200;
    	// The flag travels in arg1 as 1 for true and 0 for false.
    	msg.arg1 = state ? 1 : 0;
    	activity.handler.sendMessage(msg);
	}
	
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public String getAppInfo()
	{
		String product = Build.PRODUCT, 
			model = Build.MODEL, 
			device = Build.DEVICE, 
			manufacturer = Build.MANUFACTURER;
		JSONObject jObject = new JSONObject();
		try {
			// the device identifiers go to the app's own pages only
			if (activity.h5View.isAppPage()) {
				jObject.put("androidID", TycApplication.androidId);
				jObject.put("imei", TycApplication.imei);
				jObject.put("imsi", TycApplication.imsi);
			}
			
			jObject.put("product", product);
			jObject.put("model", model);
			jObject.put("device", device);
			jObject.put("manufacturer", manufacturer);
			jObject.put("channel", TycApplication.channel);
			jObject.put("vnname", TycApplication.versionName);
			jObject.put("vncode", TycApplication.versionCode);
			
			jObject.put("pkg", TycApplication.packageName);
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}
	
	//设置返回键要执行的函数
	@JavascriptInterface
	public void setKeybackFunc(String function)
	{
		activity.keyBackFunc = function;
		// The handler gets message 1 whenever the new function is null or its text lacks
		// "keyback"; a name such as "keybackHome()" is stored without a message.
		if (null == function || !function.contains("keyback")) {
			activity.handler.sendEmptyMessage(1);
		}
	}
	
	//设置退出时要执行的函数
	@JavascriptInterface
	public void setKeybackDlFunc(String function)
	{
		activity.keyBackDlFunc = function;
		if (null == function || !function.contains("keyback")) {
			activity.handler.sendEmptyMessage(1);
		}
	}
	
	//清空所有返回键函数
	@JavascriptInterface
	public void clearKeybackFunc()
	{
		// After this, a back press with no new function set simply finishes the activity (see
		// doMyBack).
		activity.keyBackFunc = null;
		activity.keyBackDlFunc = null;
	}
	
	@JavascriptInterface
	public void openLocal(String data)
	{
		if (!TextUtils.isEmpty(data)) {
			Message msg = new Message();
	    	msg.what = 100;
	    	msg.obj = data;
	    	activity.handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public String getFailingUrl()
	{
		return activity.failingUrl;
	}
	
	@JavascriptInterface
	public void closeMyPage(String method)
	{
		if (!TextUtils.isEmpty(method)) {
			Intent intent = new Intent();
			intent.setAction(Constants.ACTION_CALL_JS);
			// receFlag is the string the opener put in this page's intent (openNewWin uses its own
			// toString()), so receivers can tell which page should run method.
			intent.putExtra("receFlag", activity.receFlag);
			intent.putExtra("method", method);
			activity.sendBroadcast(intent);
		}
		// The page closes whether or not a method was given.
		activity.finish();
	}
	
	@JavascriptInterface
	public void updateHeaderTitle(String title)
	{
		if (!TextUtils.isEmpty(title)) {
			Message msg = new Message();
			msg.what = 103;
			msg.obj = title;
			activity.handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void updateHeaderBtn(String data)
	{
		if (!TextUtils.isEmpty(data)) {
			Message msg = new Message();
	    	msg.what = 101;
        	// arg1 2 marks this form; the two-argument overload leaves arg1 at 0 for the same code
        	// 101.
        	msg.arg1 = 2;
	    	msg.obj = data;
	    	activity.handler.sendMessage(msg);
		} else {
			// An empty data string hides the button via code 102.
			activity.handler.sendEmptyMessage(102);
		}
	}
	
	@JavascriptInterface
	public void updateHeaderBtn(boolean isShow, String title) {
		if (isShow && !TextUtils.isEmpty(title)) {
			Message msg = new Message();
	    	msg.what = 101;
	    	msg.obj = title;
	    	activity.handler.sendMessage(msg);
		} else if(!isShow) {
			activity.handler.sendEmptyMessage(102);
		}
	}
	
	@JavascriptInterface
	public void sendSms(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jObject = new JSONObject(data);
				// optString turns missing keys into empty strings, so a missing tel yields the
				// bare URI "smsto:".
				String tel = jObject.optString("tel"), content = jObject.optString("content");
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + tel));
				intent.putExtra("sms_body", content);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@JavascriptInterface
	public void closePageLoading(boolean finished)
	{
		// Only the first call with finished true latches loadFinished and enables the view's JS
		// sync, and calls after that are ignored. Calls with false keep passing through as message
		// 500 with arg1 0.
		if (!activity.loadFinished) {
			if (finished) {
				activity.loadFinished = true;
				activity.h5View.jsSyncEnabled = true;
			}
			Message msg = new Message();
			msg.what = 500;
			msg.arg1 = finished ? 1 : 0;
			activity.handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void openNewWin(String data)
	{
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				String url = json.optString("url");
				boolean showHeader = json.optBoolean("showHeader");
				// optBoolean also defaults showHeader to false; pullDownEnabled and isOut are
				// passed on unchanged.
				boolean pullDownEnabled = json.optBoolean("pullDownEnabled", false);
				boolean isOut = json.optBoolean("isOut", false);
				
				if (!TextUtils.isEmpty(url)) {
					boolean isOutApp = json.optBoolean("isOutApp", false);
					// isOutApp hands the URL to whatever app handles ACTION_VIEW instead of
					// opening a new MyH5Activity.
					if (isOutApp) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(activity, MyH5Activity.class);
						intent.putExtra("url", url);
						intent.putExtra("showHeader", showHeader);
						// The child gets this activity's toString() as receFlag and sends it back
						// in closeMyPage's broadcast.
						intent.putExtra("receFlag", activity.toString());
						intent.putExtra("title", json.optString("title", ""));
						intent.putExtra("pullDownEnabled", pullDownEnabled);
						intent.putExtra("isOut", isOut);
						activity.startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void selectFromAlbumFunc(String tempName, int imgNum, boolean isClip) 
	{
		// pendingPath must be set before the picker starts, because uploadImages in the activity
		// checks it when the result comes back.
		activity.pendingPath = tempName;
		
		// In onActivityResult, 101 routes the result to cropping and 201 to direct upload.
		int requestCode = isClip ? 101 : 201;
		try {
			Intent intent = new Intent(activity, JhAlbumActivity.class);
			intent.putExtra("imgNum", imgNum);
			intent.putExtra("requestCode", requestCode);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void qqShare(String params)
	{
		if (!TextUtils.isEmpty(params)) {
			int retCode = QqShareManager.getInstance().share(activity, activity.toString(), params);
			// Only a return of 0 posts code 71 with arg1 2; wxShare uses arg1 1 for the same code.
			if (retCode == 0) {
				Message msg = new Message();
				msg.what = 71;
				msg.arg1 = 2;
				activity.handler.sendMessage(msg);
			}
		}
	}
	
	@JavascriptInterface
	public void wxInit(String appId)
	{
		WxApiManager.initialize(appId);
	}
	
	@JavascriptInterface
	public void wxShare(String params)
	{
		if (!TextUtils.isEmpty(params)) {
			int retCode = WxApiManager.getInstance().shareMessage(activity, activity.toString(), params);
			if (retCode == 0) {
				Message msg = new Message();
				msg.what = 71;
				msg.arg1 = 1;
				activity.handler.sendMessage(msg);
			}
		}
	}
	
	@JavascriptInterface
	public void wxLogin(String params)
	{
		int retCode = WxApiManager.getInstance().sendAuth(params, activity.toString());
		// Any return other than 1 is reported through code 61, together with the original params.
		if (retCode != 1) {
			Message msg = new Message();
			msg.what = 61;
			msg.arg1 = retCode;
			msg.obj = params;
			activity.handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void wxPay(String params)
	{
		// A false return posts code 71 with arg1 1; on true the activity is marked paused and code
		// 12 is sent.
		if (!WxApiManager.getInstance().pay(params, activity.toString())) {
			Message msg = new Message();
			msg.what = 71;
			msg.arg1 = 1;
			activity.handler.sendMessage(msg);
		} else {
			activity.paused = true;
			activity.handler.sendEmptyMessage(12);
		}
	}
	
	@JavascriptInterface
	public void aliPay(String orderInfo)
	{
		// The payment runs on its own thread, so the bridge call returns at once.
		new Thread(new PayRunnable(activity, orderInfo)).start();
	}
	
	@JavascriptInterface
	public String getEffectId()
	{
		// Never returns null: an empty or missing id becomes "".
		return !TextUtils.isEmpty(TycApplication.effectId) ? TycApplication.effectId : "";
	}
	
	@JavascriptInterface
	public void showReportDialog()
	{
		activity.handler.sendEmptyMessage(201);
	}
	
	//多选
	@JavascriptInterface
	public void selectFromAlbum(String tempName, int imgNum, boolean isClip) 
	{
		// Cropping handles one image, so any requested count is forced to 1.
		if (isClip) {
			imgNum = 1;
		}
		selectFromAlbumFunc(tempName, imgNum, isClip);
	}
	
	//拍照
	@JavascriptInterface
	public void selectFromCamera(String tempName, boolean isClip) 
	{
		activity.pendingPath = tempName;
		
		// Once the camera returns, 102 leads to cropping and 202 to direct upload;
		// CameraLaunchTask starts the camera from a posted task.
		int requestCode = isClip ? 102 : 202;
		new Handler().post(new CameraLaunchTask(this, requestCode));
	}
	
	@JavascriptInterface
	public void checkVersion(String data) {
		Message msg = new Message();
    	// Unlike most calls here, data is forwarded even when it is null or empty.
    	msg.what = 300;
		msg.obj = data;
    	activity.handler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void redirectToHome(String data) {
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		// If a MainActivity already exists in the task, CLEAR_TOP finishes every activity above
		// it, including this page.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isRedirect", true);
		intent.putExtra("data", data);
		activity.startActivity(intent);
	}
}
