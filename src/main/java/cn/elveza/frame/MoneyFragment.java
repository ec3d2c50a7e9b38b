/*
 * Shows the money tab: after the base class sets up the web view, it sets page type 2 and loads
 * the money path.
 */
package cn.elveza.frame;

import android.os.Bundle;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.TycApplication;

import app.ui.MainActivity;

public final class MoneyFragment extends TyBaseFragment {
	public MoneyFragment() {}
	public MoneyFragment(MainActivity activity) {
		super(activity);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.pageType = 2;
		String url = "http://" + AesDecryptor.decryptDefault() + "/pai/"+ "home/money"+"?channel="+TycApplication.channel+"&vncode="+TycApplication.versionCode;
		this.webView.loadPage(url, false);
	}
}
