package com.teldara.meime.utils;

import android.util.Log;

import com.teldara.meime.constants.AppConstants;

/**
 * Logging that is switched by AppConstants.DEBUG.
 */
public class QLog {

	public static void d(String tag, String msg) {
		if (AppConstants.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (AppConstants.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
