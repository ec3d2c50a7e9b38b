/*
 * Shows the home tab: after the base class sets up the web view, it sets page type 0 and loads the
 * site root.
 */
package cn.elveza.frame;

import android.os.Bundle;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.TycApplication;

import app.ui.MainActivity;

public final class HomeFragment extends TyBaseFragment {

	public HomeFragment(){}
	public HomeFragment(MainActivity activity) {
		super(activity);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.pageType = 0;
		String url = "http://" + AesDecryptor.decryptDefault() + "/pai/"+ "?channel="+TycApplication.channel+"&vncode="+TycApplication.versionCode;
		this.webView.loadPage(url, true);
	}
	
}
