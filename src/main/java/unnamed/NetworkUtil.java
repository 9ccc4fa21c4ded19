/*
 * Reports whether the active network is connected, using the application context held by
 * PDWApplicationBase. A missing ConnectivityManager or no active network counts as offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallefen.framework.app.PDWApplicationBase;

public class NetworkUtil {

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) PDWApplicationBase.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
