/*
 * Hands WeChat's callback intent, on create or as a new intent, to the SDK with the app id from
 * Constants. The SDK then calls onReq or onResp, and both close the screen. Requests from WeChat
 * are not acted on.
 */
package paipaile.sokuba.zj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.Constants;

/**
 * WeChat calls this screen back after a login or a share; it passes the answer on as a broadcast
 * (Constants.ACTION_WX_LOGIN / ACTION_WX_SHARE) and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constants.getWxAppId(this)).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets getIntent below return the new callback instead of the
		// one the screen was first started with.
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, Constants.getWxAppId(this)).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = null;
		// Only login and share responses are broadcast; any other response type leaves intent
		// null, so nothing is sent but the screen still finishes.
		if (resp instanceof SendAuth.Resp) {
			intent = new Intent(Constants.ACTION_WX_LOGIN);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		} else if (resp instanceof SendMessageToWX.Resp) {
			intent = new Intent(Constants.ACTION_WX_SHARE);
			intent.putExtra("code", resp.errStr == null ? "" : resp.errStr);
			intent.putExtra("type", 1);
		}
		if (intent != null) {
			intent.putExtra("errCode", resp.errCode);
			intent.putExtra("appid", Constants.getWxAppId(this));
			sendBroadcast(intent);
		}
		finish();
	}
}
