/*
 * Shows the customer tab: after the base class sets up the web view, it sets page type 3 and loads
 * the customer path.
 */
package cn.elveza.frame;

import android.os.Bundle;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.TycApplication;

import app.ui.MainActivity;

public final class CustomerFragment extends TyBaseFragment {
	public CustomerFragment(){}
	public CustomerFragment(MainActivity activity) {
		super(activity);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.pageType = 3;
		String url = "http://" + AesDecryptor.decryptDefault() + "/pai/"+ "home/customer"+"?channel="+TycApplication.channel+"&vncode="+TycApplication.versionCode;
		this.webView.loadPage(url, false);
	}
}
