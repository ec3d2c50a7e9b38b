/*
 * Lets LoadingHelper ask its owner to load the page again when the failure panel's button is
 * pressed.
 */
package loader.ali.tool;

public interface ReloadCallback {
	/**
	 * 重新加载的回调方法
	 */
	public void tryReload();
}
