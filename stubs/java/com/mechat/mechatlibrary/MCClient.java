// Stand-in for the MeChat customer-chat SDK, which no registry serves: only the members this app
// calls; logs that a conversation was asked for instead of opening the chat screen.
package com.mechat.mechatlibrary;

import android.util.Log;

public class MCClient {

	private static MCClient instance;

	public static MCClient getInstance() {
		if (instance == null) {
			instance = new MCClient();
		}
		return instance;
	}

	/** Logs the request with the user info last set through MCUserConfig. */
	public void startMCConversationActivity(MCOnlineConfig config) {
		Log.i("MCClient", "conversation asked for, user info " + MCUserConfig.lastUserInfo
				+ ", extra " + MCUserConfig.lastUserInfoExtra);
	}
}
