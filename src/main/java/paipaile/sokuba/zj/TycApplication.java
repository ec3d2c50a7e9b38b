/*
 * Collects process-wide facts into static fields once, in onCreate: the application context,
 * package name, label, version, the UMENG_CHANNEL meta-data value, the Android ID and, where the
 * platform allows, IMEI and IMSI. It then samples the network type and registers NetworkReceiver
 * for connectivity changes. The receiver keeps networkState current and tells the front activity
 * through netStateChanged.
 */
package paipaile.sokuba.zj;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.common.ActivityHolder;
import app.common.NetworkUtils;
import app.ui.BaseActivity;

/**
 * The application: device, app and screen facts shared by the screens, and the network state,
 * kept current by a connectivity receiver that tells the activity in front.
 */
public class TycApplication extends Application {
	/**
	 * Empty until onCreate runs; each stays empty when the platform gives no value.
	 */
	public static String androidId = "";
	public static String imei = "";
	public static String imsi = "";

	public static String appName = "";
	public static String packageName = "";
	public static String versionName = "";
	public static int versionCode;
	public static String channel = "";

	public static int screenWidth;
	public static int screenHeight;
	public static int screenDensityDpi;
	public static int statusBarHeight;

	public static String effectId = "";
	/** set by StartActivity; the other screens close the app when it is false */
	public static boolean started;
	/** the camera's photo file name, in Constants.PHOTO_DIR; each shot replaces the last */
	public static String tempPhotoName = "tyc_photo.jpg";
	/** NetworkUtils.getNetworkType: 0 = none, 4 = Wi-Fi */
	public static int networkState;

	private static Context appContext;

	/**
	 * Null until onCreate has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	public static void exit() {
		ActivityHolder.getInstance().exit(0);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		packageName = getPackageName();
		appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		// If either lookup throws NameNotFoundException the rest of the block is skipped, so
		// fields not yet set keep their earlier values ("" and 0 at first).
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		androidId = id == null ? "" : id;
		// If getDeviceId throws, neither id changes; if only getSubscriberId throws, imei is
		// already set and imsi keeps its old value.
		try {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = emptyIfNull(telephony.getDeviceId());
			imsi = emptyIfNull(telephony.getSubscriberId());
		} catch (Exception e) {
			// the platform refuses device ids to ordinary apps
		}
		// Sampled here so networkState is valid before the first broadcast arrives.
		networkState = NetworkUtils.getNetworkType(this);
		registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	static final class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Updated before the callback so netStateChanged reads the new type; with no activity
			// in front, only the field changes.
			networkState = NetworkUtils.getNetworkType(context);
			BaseActivity front = ActivityHolder.getFront();
			if (front != null) {
				front.netStateChanged();
			}
		}
	}
}
