/*
 * Reuses WXEntryActivity's intent handling but replaces its onResp, so login and share responses
 * are dropped here and only payment responses are broadcast, carrying errCode as the result and
 * the app id.
 */
package paipaile.sokuba.zj.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.common.Constants;

/**
 * WeChat calls this screen back after a payment; it passes the result on as a
 * Constants.ACTION_WX_PAY broadcast ("result" 0 = paid) and closes. It takes WeChat's intent
 * like WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(Constants.ACTION_WX_PAY);
			intent.putExtra("result", resp.errCode);
			intent.putExtra("appid", Constants.getWxAppId(this));
			sendBroadcast(intent);
		}
		finish();
	}
}
