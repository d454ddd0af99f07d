package com.teldara.meime.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldara.meime.MainApp;

/**
 * Kind of the current network, for callers that pace themselves by it.
 */
public class NetStateManager {

	public enum NetState {
		WIFI,
		/** Any other state: a mobile network or none. */
		NOT_WIFI
	}

	public static NetState getCurrNetState() {
		ConnectivityManager cm = (ConnectivityManager) MainApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.WIFI;
		}
		return NetState.NOT_WIFI;
	}
}
