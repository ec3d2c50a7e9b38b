/*
 * Shows the cashback tab: after the base class sets up the web view, it sets page type 4 and loads
 * the cashback path.
 */
package cn.elveza.frame;

import android.os.Bundle;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.TycApplication;

import app.ui.MainActivity;

public final class CashbackFragment extends TyBaseFragment {
	public CashbackFragment(){}
	public CashbackFragment(MainActivity activity) {
		super(activity);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.pageType = 4;
		String url = "http://" + AesDecryptor.decryptDefault() + "/pai/"+ "home/mecashback"+"?channel="+TycApplication.channel+"&vncode="+TycApplication.versionCode;
		this.webView.loadPage(url, false);
	}
}
