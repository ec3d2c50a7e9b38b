/*
 * Callbacks that H5WebViewClient sends when a page finishes loading or fails.
 */
package cn.elveza.view;

/**
 * 网页交互监听
 */
public interface H5ViewListener {
    void onPageLoaded();
    void onLoadError(String failingUrl);
}
