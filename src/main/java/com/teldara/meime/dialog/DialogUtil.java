/*
 * Shows the tag dialog after a delay, building it with TagsDialog.Builder on the given layout when
 * the posted Runnable runs; any exception in building or showing is printed and dropped.
 */
package com.teldara.meime.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

/**
 * ui工具类
 *
 */
public class DialogUtil {
	/**
	 * 延迟显示标签对话框
	 */
	public static void showTagsDialog(final Activity activity, int delayMillis,
			final LinearLayout llTag) {

		new DialogHandler(activity).postDelayed(new Runnable() {
			public void run() {
				try {
					TagsDialog.Builder builder = new TagsDialog.Builder(
							activity);
					TagsDialog dialog = builder.create(llTag);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delayMillis);
	}

	/**
	 * Bound to the main looper, so the Runnable runs on the UI thread even when the call comes
	 * from another thread.
	 */
	private static class DialogHandler extends Handler {
		public DialogHandler(Context context) {
			super(context.getMainLooper());
		}
	}

}
