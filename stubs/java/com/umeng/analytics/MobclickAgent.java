// Stand-in for the UMeng analytics SDK, which no registry serves: only the members this app calls;
// logs instead of reporting.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** An activity's session starts. */
	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	/** An activity's session ends. */
	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	/** A page (fragment) becomes visible. */
	public static void onPageStart(String pageName) {
		Log.i(TAG, "onPageStart " + pageName);
	}

	/** A page (fragment) is left. */
	public static void onPageEnd(String pageName) {
		Log.i(TAG, "onPageEnd " + pageName);
	}
}
