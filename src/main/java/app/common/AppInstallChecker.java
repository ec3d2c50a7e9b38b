/*
 * Looks up installed packages and runs the update check. The check runs on a new worker thread: it
 * fetches the latest version from the backend, compares it with TycApplication.versionCode, and
 * posts an UpdateDialog to the main thread on the activity ActivityHolder last saw resumed. The
 * listener is always called on the worker thread, whatever the outcome.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import app.dialog.UpdateDialog;
import app.ui.BaseActivity;
import paipaile.sokuba.zj.TycApplication;

/**
 * Installed-package look-ups and the check for a newer version of this app.
 */
public final class AppInstallChecker {

	/** what getInstalledVersion gives for a package that is not installed */
	public static final int NOT_INSTALLED = -999;

	/** @return the last path segment of the url, without query or fragment */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		String path = url.split("[?#]", 2)[0];
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** @return the installed versionCode of pkg, or NOT_INSTALLED when it is not installed */
	public static int getInstalledVersion(Context context, String pkg) {
		if (TextUtils.isEmpty(pkg)) {
			return NOT_INSTALLED;
		}
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that case is mapped to the sentinel value.
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return NOT_INSTALLED;
		}
	}

	public static boolean isInstalled(String pkg) {
		return getInstalledVersion(TycApplication.getAppContext(), pkg) != NOT_INSTALLED;
	}

	/**
	 * Asks the backend for the latest version on a worker thread and offers the update dialog
	 * when a newer one exists. An automatic check (manual false) skips a version the user put off.
	 *
	 * @param listener told the outcome; may be null
	 */
	public static void checkVersion(final boolean manual, boolean unused, final VersionCheckListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// HttpClient.get returns "" on any failure, which JSONObject rejects. Network
				// errors therefore land in the catch and report (false, 0).
				String answer = HttpClient.get("http://" + AesDecryptor.decryptDefault()
						+ "/pai/home/check_version?vncode=" + TycApplication.versionCode
						+ "&channel=" + TycApplication.channel + "&pkg=" + TycApplication.packageName);
				final JSONObject json;
				try {
					json = new JSONObject(answer);
				} catch (Exception e) {
					if (listener != null) {
						listener.onChecked(false, 0);
					}
					return;
				}
				// optInt gives 0 when the key is missing, so a reply without "versionCode" counts
				// as no update. Example: backend 12, installed 12 reports (true, 0); backend 13
				// goes on to the dialog.
				final int versionCode = json.optInt("versionCode");
				if (versionCode <= TycApplication.versionCode) {
					if (listener != null) {
						listener.onChecked(true, 0);
					}
					return;
				}
				// Only an automatic check honours the version the user put off, and only when it
				// equals exactly the version just offered. A manual check always shows the dialog.
				boolean putOff = !manual
						&& VersionRemindStore.getRemindedVersion(TycApplication.getAppContext()) == versionCode;
				if (!putOff) {
					// The dialog must be built on the main thread, so it is posted to the main
					// looper instead of being created here.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// the front activity is read here: the answer can come before MainActivity's onResume
							BaseActivity front = ActivityHolder.getFront();
							if (front == null) {
								return;
							}
							new UpdateDialog(front).show(json.optInt("forceUpdate"), json.optString("title"),
									json.optString("content"), json.optString("leftBtn"),
									json.optString("rightBtn"), json.optString("apkUrl"), versionCode);
						}
					});
				}
				// Reports (true, 1) even when the dialog was suppressed as put off. It can also
				// arrive before the posted dialog appears.
				if (listener != null) {
					listener.onChecked(true, 1);
				}
			}
		}).start();
	}
}
