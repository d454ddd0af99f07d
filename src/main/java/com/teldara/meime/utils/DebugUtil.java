package com.teldara.meime.utils;

import android.util.Log;

import com.teldara.meime.constants.AppConstants;

public class DebugUtil {

	private static final String TAG = "meime";

	public static void error(String msg) {
		if (AppConstants.DEBUG) {
			Log.e(TAG, msg);
		}
	}

	public static void error(String msg, Throwable tr) {
		if (AppConstants.DEBUG) {
			Log.e(TAG, msg, tr);
		}
	}
}
