/*
 * Maps the active network reported by ConnectivityManager to a small code: not connected, Wi-Fi,
 * or any other kind.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the kind of network the device is connected to.
 */
public final class NetworkUtils {

	/**
	 * @return 0 when not connected, 4 on Wi-Fi, 1 on any other connection
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network. A network that is
		// still connecting also counts as not connected.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 1;
	}
}
