// Stand-in for the MeChat customer-chat SDK, which no registry serves: only the member this app
// calls; keeps the last user info so MCClient can log it.
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.Map;

public class MCUserConfig {

	static Map<String, String> lastUserInfo;
	static Map<String, String> lastUserInfoExtra;

	/**
	 * Keeps the user info for the next conversation.
	 * @param listener the app passes null; nothing is reported back
	 */
	public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra,
			Object listener) {
		lastUserInfo = userInfo;
		lastUserInfoExtra = userInfoExtra;
	}
}
