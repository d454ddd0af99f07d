package com.teldara.meime.utils;

import android.content.Context;
import android.widget.Toast;

import com.teldara.meime.activity.BaseActivity;

/**
 * Waiting dialog and toasts for callers that hold only a Context (a BaseActivity for the waiting
 * dialog).
 */
public class UIHelper {

	public static void showWaiting(Context context) {
		((BaseActivity) context).onShowProgressDlg();
	}

	public static void hideWaiting(Context context) {
		((BaseActivity) context).cancelProgressDlg();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
