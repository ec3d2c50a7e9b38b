/*
 * Shared constants: folder names relative to external storage, broadcast action names, and a small
 * SharedPreferences store that keeps the WeChat app id between the page and the callback
 * activities.
 */
package app.common;

import android.content.Context;

/**
 * Folders under external storage and broadcast actions shared by the app's screens.
 */
public final class Constants {
	/** the camera writes its photo here and the result handlers read it */
	public static final String PHOTO_DIR = "tyc/photo";
	public static final String CLIP_PIC_DIR = "tyc/clip";
	public static final String DOWNLOAD_DIR = "tyc/download";
	public static final String SHARE_IMAGE_DIR = "tyc/share";

	/** runs the extra "method" in the page of the activity named by "receFlag" */
	public static final String ACTION_CALL_JS = "paipaile.sokuba.zj.ACTION_CALL_JS";
	public static final String ACTION_WX_LOGIN = "paipaile.sokuba.zj.ACTION_WX_LOGIN";
	public static final String ACTION_WX_PAY = "paipaile.sokuba.zj.ACTION_WX_PAY";
	public static final String ACTION_WX_SHARE = "paipaile.sokuba.zj.ACTION_WX_SHARE";

	/**
	 * Both accessors must use this file name and the key "appId" to see the same value.
	 */
	private static final String WX_PREFS = "wx_config";

	/** keeps the WeChat app id for the callback activities, which start without the page */
	public static void setWxAppId(Context context, String appId) {
		// commit writes synchronously, so the id is stored before this returns and a callback
		// activity started right after can read it.
		context.getSharedPreferences(WX_PREFS, Context.MODE_PRIVATE).edit().putString("appId", appId).commit();
	}

	public static String getWxAppId(Context context) {
		// Returns "" when setWxAppId was never called.
		return context.getSharedPreferences(WX_PREFS, Context.MODE_PRIVATE).getString("appId", "");
	}
}
