/*
 * Hosts a WebView inside a SwipeRefreshLayout, creating it on the first loadPage call with
 * H5WebViewClient and H5DownloadListener bound back to this view, while H5RefreshListener routes
 * pull-to-refresh into refresh(). H5WebViewClient writes pageLoaded, reads listener and clears the
 * refresh spinner, so these fields are shared within the package. setJsInterface and
 * setH5ViewListener should be called before loadPage, because the bridge is attached only when the
 * WebView is built. destroyWebView tears the WebView down, and a later loadPage builds a new one.
 */
package cn.elveza.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.common.AesDecryptor;

import paipaile.sokuba.zj.R;
import paipaile.sokuba.zj.TycApplication;

/**
 * 内置html网页的控件
 *
 */
@SuppressWarnings("deprecation")
public class H5View extends SwipeRefreshLayout {
    /**
     * Null until loadPage, and null again after destroyWebView; while it is null, loadUrl, refresh
     * and getPageUrl do nothing.
     */
    private WebView webView;
    /**
     * 是否已启用下拉刷新功能
     */
    private boolean enableRefresh;

    /**
     * 用于实现手势分发控制下拉刷新
     */
    private float downX;
    private float downY;
    /**
     * Distance in pixels a finger must travel before a move counts as a horizontal drag in
     * onInterceptTouchEvent.
     */
    private final int touchSlop;
    /**
     * Set once the current gesture is judged a horizontal drag, and kept until UP or CANCEL so no
     * later move of that gesture is intercepted.
     */
    private boolean dragStarted;
    /**
     * Last non-empty URL passed to loadPage; refresh reloads it and isAppPage checks it, whereas
     * getPageUrl reports the WebView's current URL, which can differ after navigation.
     */
    private String pageUrl;
    /**
     * When true, refresh and syncNetworkState call JavaScript functions in the page instead of
     * reloading it.
     */
    public boolean jsSyncEnabled;
    /**
     * Reset by loadPage and set by H5WebViewClient.onPageFinished.
     */
    boolean pageLoaded;

    public H5View(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setOnRefreshListener(new H5RefreshListener(this));
        enableRefresh = false;
        // Pull-to-refresh stays off until loadPage turns it on.
        setEnabled(enableRefresh);
    }

    /**
     * Builds and configures the WebView only if none exists, so repeated loadPage calls reuse it;
     * it is built with the application context.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private synchronized void createWebView() {
        if (webView == null) {
            webView = new WebView(TycApplication.getAppContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // for transparent background
            webView.setBackgroundColor(getResources().getColor(R.color.transparent));
            webView.requestFocus();
            webView.setWebViewClient(new H5WebViewClient(this));
            webView.setDownloadListener(new H5DownloadListener(this));

            WebSettings settings = webView.getSettings();
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            // 设置支持Javascript
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 加载图片
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
            settings.setAllowFileAccess(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            // 缓存加速
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            // enable database
            settings.setDatabaseEnabled(true);
            // enable HTML5 app caches
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "/webcache");

            // The bridge is read only here, so a jsInterface set after the WebView exists is not
            // exposed to the page until the WebView is destroyed and rebuilt.
            if (jsInterface != null) {
                webView.addJavascriptInterface(jsInterface, "androidApi");
            }

            // Index 0 places the WebView first among the layout's children.
            this.addView(webView, 0);
            // the colours need the refresh target, so they are set once the WebView is in place
            setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        }
    }

    public final void destroyWebView() {
        if (webView != null) {
            try {
                webView.stopLoading();
                // Loading an empty document before destroy stops any script or media the page is
                // still running.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                // 还需要先删除父容器中的webview，然后再销毁自己
                this.removeAllViews();
                webView.removeAllViews();
                webView.destroy();
                // Clearing the reference lets the next loadPage build a fresh WebView; if a step
                // above throws, the exception is only printed and the reference is kept.
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadUrl(final String u) {
        if (webView != null && !TextUtils.isEmpty(u)) {
            webView.loadUrl(u);
        }
    }

    /**
     * 加载页面
     * @param u 页面url
     * @param enableRefresh 是否开启下拉刷新功能
     */
    public final void loadPage(final String u, final boolean enableRefresh) {
        // The flag is stored and applied before the WebView is built, so refresh is enabled or
        // disabled even when the URL is empty.
        this.enableRefresh = enableRefresh;
        setRefreshing(false);
        setEnabled(enableRefresh);
        createWebView();
        if (webView != null && !TextUtils.isEmpty(u)) {
            pageUrl = u;
            // Cleared before the load starts so pageLoaded reads false until onPageFinished
            // reports this page.
            pageLoaded = false;
            webView.loadUrl(u);
        }
    }

    public final void refresh() {
        if (webView != null) {
            // Neither path starts the spinner; H5WebViewClient.onPageFinished stops it after a
            // reload, and setRefreshing(int) lets a caller stop it otherwise.
            if (jsSyncEnabled) {
                // 刷新的js方法
                loadUrl("javascript:syncPageContent('onRefresh')");
            } else if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadUrl(pageUrl);
            }
        }
    }

    /**
     * With jsSyncEnabled, the state is passed to the page: networkState 1 gives
     * "javascript:syncNetworkState(1)". Otherwise any positive state reloads the page, and zero or
     * below does nothing.
     */
    public final void syncNetworkState() {
        if (jsSyncEnabled) {
            try {
                // 网络连接的js方法
                final String s = "javascript:syncNetworkState(" + TycApplication.networkState + ")";
                loadUrl(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (TycApplication.networkState > 0) {
                this.refresh();
            }
        }
    }

    private Object jsInterface;

    /**
     * Takes effect only if called before the WebView is created by loadPage.
     */
    public void setJsInterface(Object jsInterface) {
        this.jsInterface = jsInterface;
    }

    public Object getJsInterface() {
        return jsInterface;
    }

    /**
     * The WebView's current URL after redirects and navigation, not the pageUrl field.
     */
    public String getPageUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    /** Whether the page this view was given is on the app's own server. */
    public final boolean isAppPage() {
        return isAppUrl(pageUrl);
    }

    /** Whether the url is on the app's own server: only such pages are loaded here, with the bridge. */
    static boolean isAppUrl(String u) {
        return u != null && TextUtils.equals(Uri.parse(u).getAuthority(), AesDecryptor.decryptDefault());
    }

    /**
     * 网页交互监听
     */
    H5ViewListener listener;

    /**
     * Keeps horizontal swipes away from the refresh layout so the WebView can scroll sideways,
     * while vertical pulls still reach SwipeRefreshLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded and still passed to super, so the refresh layout can
                // track a later vertical pull.
                downX = event.getX();
                downY = event.getY();
                dragStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag has been detected, the rest of the gesture goes straight
                // to the WebView.
                if (this.dragStarted) {
                    return false;
                }
                final float x = event.getX();
                final float y = event.getY();
                final float absX = Math.abs(x - this.downX);
                final float absY = Math.abs(y - this.downY);
                // With touchSlop 16, a move of dx=20 and dy=5 counts as horizontal and is not
                // intercepted, while dx=10 and dy=30 falls through to SwipeRefreshLayout.
                if (absX > this.touchSlop && absX > absY) {
                    this.dragStarted = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.dragStarted = false;
            default:
                break;
        }

        // UP and CANCEL have reset dragStarted before reaching here, so the next gesture starts
        // fresh.
        return super.onInterceptTouchEvent(event);
    }

    public void setH5ViewListener(H5ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only 1 shows the spinner; 0 or any other value hides it.
     */
    public void setRefreshing(int state) {
        setRefreshing(state == 1);
    }
}
