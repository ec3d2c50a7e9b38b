/*
 * Shows the activity tab: after the base class wires up the web view, it sets page type 1 and
 * loads the activity path.
 */
package cn.elveza.frame;

import android.os.Bundle;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.TycApplication;

import app.ui.MainActivity;

public final class ActivityFragment extends TyBaseFragment {
	
	public ActivityFragment(){}
	public ActivityFragment(MainActivity activity) {
		super(activity);
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.pageType = 1;
		String url = "http://" + AesDecryptor.decryptDefault() + "/pai/"+ "home/activity"+"?channel="+TycApplication.channel+"&vncode="+TycApplication.versionCode;
		this.webView.loadPage(url, true);
	}
	
}
