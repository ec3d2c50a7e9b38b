/*
 * Base class for the web-page tabs. Each instance inflates a layout holding an H5View and a
 * loading overlay, connects the view to a JavaScript bridge and a load listener, and registers the
 * view with MainActivity. Android calls onAttach, onCreateView and onActivityCreated in that
 * order, so mainActivity, webView and loadingHelper exist before a subclass calls super and then
 * loads its URL. H5Interface forwards page calls to MainActivity's H5Delegate. RefreshListener and
 * closePageLoading share the pageLoaded and pageClosed flags to decide when the overlay goes away.
 */
package cn.elveza.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import loader.ali.tool.LoadingHelper;
import loader.ali.tool.ReloadCallback;

import cn.elveza.view.H5View;
import cn.elveza.view.H5ViewListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import paipaile.sokuba.zj.R;

import app.ui.MainActivity;

public class TyBaseFragment extends Fragment implements ReloadCallback {

	public TyBaseFragment() {}
	/**
	 * Stores the given activity at once. onAttach later overwrites it with the activity actually
	 * attached, which is the only source of it when the no-argument constructor is used.
	 */
	@SuppressLint("ValidFragment")
	public TyBaseFragment(MainActivity activity) {
		this.mainActivity = activity;
	}
	
	protected MainActivity mainActivity;
	protected View rootView;
	
	protected H5View webView;
	public final H5View getWebView() {
		return webView;	
	}
	
	/**
	 * The null check covers calls made before onCreateView has created the view.
	 */
	public final void setRefreshing(int state) {
		if (webView != null)
			webView.setRefreshing(state);
	}
	
	protected LoadingHelper loadingHelper;
	
	/**
	 * Passing true fades the overlay out; passing false shows its failure panel. Both act only
	 * while the overlay is still loading.
	 */
	public final void dismissLoading(boolean finished) {
		if (loadingHelper != null)
			loadingHelper.dismissLoading(finished);
	}
	
	/**
	 * Each subclass sets this before loading its page, and it is passed to the delegate so the
	 * tabs can be told apart: 0 home, 1 activity, 2 money, 3 customer, 4 cashback.
	 */
	protected int pageType;
	
	/**
	 * fragment 页面delegate，由 MainActivity 提供
	 */
	WeakReference<H5Delegate> delegateRef;
	
	/**
	 * pageLoaded holds the last load outcome reported by RefreshListener. pageClosed becomes true
	 * once the page calls closePageLoading(true) and then stays true, which stops later overlay
	 * handling from both places.
	 */
	protected boolean pageLoaded;
	protected boolean pageClosed;
	/**
	 * Created with the field, so it already exists when onActivityCreated hands it to the web
	 * view.
	 */
	private H5ViewListener refreshListener = new RefreshListener(this);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If MainActivity has no delegate, delegateRef stays null and every bridge call that needs
		// one does nothing or returns an empty string. The weak reference keeps this fragment from
		// holding the delegate alive.
		H5Delegate hd = mainActivity.getH5Delegate();
		if (hd != null)
			delegateRef = new WeakReference<H5Delegate>(hd);
		// The bridge is registered before any subclass calls loadPage, so the first page load can
		// already reach native code.
		webView.setJsInterface(new H5Interface(this));
		webView.setH5ViewListener(refreshListener);
		mainActivity.setH5View(this.webView);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces any activity passed to the constructor. The cast throws if the host activity is
		// not a MainActivity.
		this.mainActivity = (MainActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every tab uses the same layout. The overlay starts showing here, and its 25 second
		// timeout begins before any URL is loaded.
		rootView = inflater.inflate(R.layout.home_layout, container, false);
		webView = (H5View) rootView.findViewById(R.id.myH5View);
		View loadingPage = rootView.findViewById(R.id.myLoadingPage);
		loadingHelper = new LoadingHelper(loadingPage, this);
		loadingHelper.showLoading();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the overlay without animation. If it is still loading, this also cancels its
		// pending timeout.
		if (loadingHelper != null)
			loadingHelper.hideLoading();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing or hiding a tab is reported to the page as a resume or a pause.
		if (hidden) {
			if (webView != null)
				webView.loadUrl("javascript:syncPageContent('onPause')");
		} else {
			if (webView != null)
				webView.loadUrl("javascript:syncPageContent('onResume')");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A hidden fragment already sent onPause when it was hidden, so lifecycle pause and resume
		// are forwarded only for the visible tab.
		if (!this.isHidden()) {
			if (webView != null)
				webView.loadUrl("javascript:syncPageContent('onPause')");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!this.isHidden()) {
			if (webView != null)
				webView.loadUrl("javascript:syncPageContent('onResume')");
		}
	}

	@Override
	public void tryReload() {
		// Called by the overlay's reload button after the button has restarted the loading
		// display.
		if (webView != null)
			webView.refresh();
	}

	/**
	 * Exposed to the page's JavaScript. Its annotated methods run on the WebView's bridge thread,
	 * not the main thread. Each method reads the weak reference again because it may have been
	 * cleared in the meantime.
	 */
	public static class H5Interface {
		final TyBaseFragment fragment;
		public H5Interface(TyBaseFragment fragment) {
			this.fragment = fragment;
		}

		@JavascriptInterface
		public String getAppInfo() {
			// Returns an empty string when there is no delegate, so the page always receives a
			// string.
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			String str = "";
			if (hd != null)
				str = hd.getAppInfo();
			return str;
		}
		
		@JavascriptInterface
		public void doMyDlsometh(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.doMyDlsometh(jsonStr);
		}

		@JavascriptInterface
		public void wxShare(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.wxShare(jsonStr);
		}
		
		@JavascriptInterface
		public void wxInit(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef.get()
				: null;
			if (hd != null)
				hd.wxInit(jsonStr);
		}
		
		@JavascriptInterface
		public void wxLogin(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.wxLogin(jsonStr);
		}
		
		@JavascriptInterface
		public void selectFromCamera(String uploadUrl, boolean isSelectOne) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.selectFromCamera(uploadUrl, isSelectOne);
		}

		@JavascriptInterface
		public void selectFromAlbum(String uploadUrl, int limit, boolean isSelectOne) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.selectFromAlbum(uploadUrl, limit, isSelectOne);
		}

		@JavascriptInterface
		public void updateHeaderBtn(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			// Adds this fragment's pageType so the delegate knows which tab's header to change.
			if (hd != null)
				hd.updateHeaderBtn(fragment.pageType, jsonStr);
		}
		
		@JavascriptInterface
		public void updateHeaderTitle(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null) {
				
			}
		}

		@JavascriptInterface
		public void aliPay(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.aliPay(jsonStr);
		}

		@JavascriptInterface
		public void wxPay(String jsonStr) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.wxPay(jsonStr);
		}
		
		@JavascriptInterface
		public void setRefreshing(boolean refreshing) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			// The page sends only the flag; the fragment supplies which tab it concerns.
			if (hd != null)
				hd.setRefreshing(refreshing, fragment.pageType);
		}
		
		@JavascriptInterface
		public void openNewWin(String url) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.openNewWin(url);
		}
		
		@JavascriptInterface
		public void setKeybackDlFunc(String name) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.setKeybackDlFunc(name);
		}

		@JavascriptInterface
		public void clearKeybackFunc() {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.clearKeybackFunc();
		}
		
		@JavascriptInterface
		public void setKeybackFunc(String name) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.setKeybackFunc(name);
		}
		
		@JavascriptInterface
		public void closePageLoading(boolean finished) {
			// Once the page is closed, repeated calls are ignored. Example:
			// closePageLoading(false) leaves pageClosed false and passes (false, pageType) to the
			// delegate. closePageLoading(true) sets pageClosed, turns on the view's jsSyncEnabled
			// and passes (true, pageType). Any later call returns here.
			if (fragment.pageClosed)
				return;
			if (finished) {
				this.fragment.pageClosed = true;
				fragment.webView.jsSyncEnabled = true;
			}
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.closePageLoading(this.fragment.pageClosed, fragment.pageType);
		}
		
		@JavascriptInterface
		public void checkVersion(String str) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.checkVersion(str);
		}
		
		@JavascriptInterface
		public void showReportDialog() {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.showReportDialog();
		}
		
		@JavascriptInterface
		public String getEffectId() {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			// Like getAppInfo, this yields an empty string when no delegate is reachable.
			String str = "";
			if (hd != null)
				str = hd.getEffectId();
			return str;
		}
		
		@JavascriptInterface
		public void openLocal(String pageName) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.openLocal(pageName);
		}

		@JavascriptInterface
		public void sendSms(String json){
			// Null or empty input is ignored. A missing tel or content key becomes an empty string
			// through optString.
			if(!TextUtils.isEmpty(json)){
				try {
					JSONObject jsonArg=new JSONObject(json);
					String toTel=jsonArg.optString("tel");
					String content=jsonArg.optString("content");
					Intent sendIntent=new Intent();
					// ACTION_SENDTO with an smsto URI opens a messaging app with the number and
					// text filled in; this code does not send the message itself.
					sendIntent.setAction(Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse("smsto:"+toTel));
					sendIntent.putExtra("sms_body", content);
					fragment.startActivity(sendIntent);
				} catch (Exception e) {
					// Invalid JSON, or no app able to handle the intent, ends up here, and the
					// call then has no other effect.
					e.printStackTrace();
				} 
			}
		}
		
		@JavascriptInterface
		public void qqShare(String json) {
			H5Delegate hd = fragment.delegateRef != null ? fragment.delegateRef
				.get() : null;
			if (hd != null)
				hd.qqShare(json);
		}
	}
}
